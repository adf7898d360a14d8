/*
 * Tests how the transformer splits XHTML into per-language content. Each sv-translation table
 * macro with a language parameter becomes that language's content, and what counts as the original
 * depends on whether an original language is given. Input is normalised first with
 * XhtmlUtil.enforceValidXhtml, and results are compared after strip cuts away the surrounding
 * markup.
 */
package com.k15t.confluence.congree.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.host.FragmentOutputFactory;
import standin.host.HostServices;

class ExtractTranslationEditorContentTransformerTest {

    /**
     * Two translation macros, English and German, normalised once and shared by both tests.
     */
    private static final String CONTENT = XhtmlUtil.enforceValidXhtml(
            "<table data-macro-name=\"sv-translation\" data-macro-parameters=\"language=en\"><tr><td><p>English</p></td></tr></table>"
            + "<table data-macro-name=\"sv-translation\" data-macro-parameters=\"language=de\"><tr><td><p>Deutsch</p></td></tr></table>");

    private final ExtractTranslationEditorContentTransformer transformer =
            new ExtractTranslationEditorContentTransformer(new HostServices("i18n"), new FragmentOutputFactory());

    @Test
    void splitsTranslationMacrosByLanguage() {
        PageContent withOriginal = new PageContent();
        // With en as the original language, the English macro's content is both the original
        // content and the en content.
        transformer.transform(withOriginal, CONTENT, "en");
        assertEquals("<p>English</p>", strip(withOriginal.getOriginalLanguageContent()));
        assertEquals("<p>English</p>", strip(withOriginal.getLanguageContent("en")));
        assertEquals("<p>Deutsch</p>", strip(withOriginal.getLanguageContent("de")));

        PageContent withoutOriginal = new PageContent();
        // With no original language, the original content keeps the text of both macros, while de
        // still gets its own part.
        transformer.transform(withoutOriginal, CONTENT, null);
        assertTrue(withoutOriginal.getOriginalLanguageContent().contains("English"));
        assertTrue(withoutOriginal.getOriginalLanguageContent().contains("Deutsch"));
        assertEquals("<p>Deutsch</p>", strip(withoutOriginal.getLanguageContent("de")));
    }

    @Test
    void contentWithoutMacrosIsTheOriginal() {
        PageContent content = new PageContent();
        transformer.transform(content, XhtmlUtil.enforceValidXhtml("<p>Plain</p>"), "en");
        // Plain content with no macros is kept whole as the en content.
        assertTrue(content.getLanguageContent("en").contains("<p>Plain</p>"));
        assertEquals(2, content.getContentPerLanguage().size(), "stored under its language and as default, nothing else");
    }

    /** The part of the normalised fragment inside its body's div. */
    private static String strip(String xhtml) {
        // (?s) lets the dot span newlines. For a fragment with one div, only the text between
        // <div> and </div> is kept; a string with no div comes back unchanged.
        return xhtml.replaceAll("(?s).*<div>(.*)</div>.*", "$1");
    }
}
