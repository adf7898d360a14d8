/*
 * JSON shape of one page in a listing: its id, its per-language contexts, a version id and a
 * last-modified time. All values are set once in the constructor and only read through getters.
 */
package com.k15t.confluence.congree.rest.model;

import java.util.Map;

public class JsonPage {

    private String id;
    /**
     * Keyed by language key, such as "de" in the page listing; the constructor stores the map it
     * is given, not a copy.
     */
    private Map<String, JsonLanguagePageContext> languages;
    private String versionId;
    private long lastModified;

    private JsonPage() {
    }

    public JsonPage(String id, Map<String, JsonLanguagePageContext> languages, String versionId, long lastModified) {
        this.id = id;
        this.languages = languages;
        this.versionId = versionId;
        this.lastModified = lastModified;
    }

    public String getId() {
        return id;
    }

    public Map<String, JsonLanguagePageContext> getLanguages() {
        return languages;
    }

    public String getVersionId() {
        return versionId;
    }

    public long getLastModified() {
        return lastModified;
    }
}
