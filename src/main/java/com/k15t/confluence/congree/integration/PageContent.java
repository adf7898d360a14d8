/*
 * Holds one page's content keyed by language key. The original-language content is also stored
 * under the fixed key "default", so it can be read back without knowing its language.
 */
package com.k15t.confluence.congree.integration;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PageContent {

    private Map<String, String> contentPerLanguage = new HashMap<>();

    public Map<String, String> getContentPerLanguage() {
        return contentPerLanguage;
    }

    public void addLanguageContent(LanguageContent languageContent) {
        contentPerLanguage.put(languageContent.getLanguageKey(), languageContent.getContent());
    }

    public void addOriginalLanguageContent(LanguageContent languageContent) {
        if (StringUtils.isNotEmpty(languageContent.getLanguageKey())) {
            contentPerLanguage.put(languageContent.getLanguageKey(), languageContent.getContent());
        }
        // This is written even when the language key is empty. That way getOriginalLanguageContent
        // still works when the original language is unknown. A later call replaces the previous
        // default.
        contentPerLanguage.put("default", languageContent.getContent());
    }

    public String getOriginalLanguageContent() {
        return contentPerLanguage.get("default");
    }

    public String getLanguageContent(String languageKey) {
        return contentPerLanguage.get(languageKey);
    }
}
