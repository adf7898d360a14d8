/*
 * Per-language record of a page, for JSON. Additions made through addCheckedProfile, including the
 * constructor's, keep at most one check per profile id.
 */
package com.k15t.confluence.congree.rest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page in one language: its title, link and the latest check per profile.
 */
public class JsonLanguagePageContext {

    private String languageKey;
    private String title;
    private String link;
    private List<JsonCongreeCheckedLevel> checkedProfiles = new ArrayList<>();

    /**
     * The no-argument constructor lets Jackson build the object when it reads JSON.
     */
    private JsonLanguagePageContext() {
    }

    public JsonLanguagePageContext(String languageKey, String title, String link, List<JsonCongreeCheckedLevel> checkedProfiles) {
        this.languageKey = languageKey;
        this.title = title;
        this.link = link;
        // A null list is treated as empty. Each given entry goes through the same rule, so a list
        // that holds two checks of one profile keeps only the newer one.
        if (checkedProfiles != null) {
            checkedProfiles.forEach(this::addCheckedProfile);
        }
    }

    /**
     * Keeps one entry per profile id: a newer check replaces an older one.
     */
    public void addCheckedProfile(JsonCongreeCheckedLevel level) {
        for (int i = 0; i < checkedProfiles.size(); i++) {
            JsonCongreeCheckedLevel existing = checkedProfiles.get(i);
            if (existing.getProfileId().equals(level.getProfileId())) {
                // Ties go to the newcomer. Example: an existing check at time 100 is replaced by a
                // new one at 100 or 150, and a new one at 90 is dropped.
                if (level.getTimeChecked() >= existing.getTimeChecked()) {
                    checkedProfiles.set(i, level);
                }
                return;
            }
        }
        // No entry for this profile yet, so it is appended and the list keeps first-seen order.
        checkedProfiles.add(level);
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public List<JsonCongreeCheckedLevel> getCheckedProfiles() {
        // Returns the list itself, not a copy; JsonObjectMapper.merge reads it to feed each entry
        // to another context's addCheckedProfile.
        return checkedProfiles;
    }
}
