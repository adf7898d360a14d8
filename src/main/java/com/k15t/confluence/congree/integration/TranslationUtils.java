/*
 * Static helper that spots translation macros by a plain substring test on editor markup.
 */
package com.k15t.confluence.congree.integration;

import org.apache.commons.lang3.StringUtils;

public class TranslationUtils {

    /**
     * Whether editor-format content holds an sv-translation macro.
     */
    public static boolean hasTranslationMacro(String editorFormatContent) {
        // Null content gives false rather than an exception.
        return StringUtils.contains(editorFormatContent, "data-macro-name=\"sv-translation\"");
    }
}
