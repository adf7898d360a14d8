/*
 * Pairs a language key with content in that language; both are set once in the constructor and
 * only read afterwards.
 */
package com.k15t.confluence.congree.integration;

public class LanguageContent {

    private final String languageKey;
    private final String content;

    public LanguageContent(String languageKey, String content) {
        this.languageKey = languageKey;
        this.content = content;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public String getContent() {
        return content;
    }
}
