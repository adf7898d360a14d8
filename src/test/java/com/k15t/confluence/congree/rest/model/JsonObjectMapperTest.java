/*
 * Tests JsonObjectMapper.merge on per-language page context maps that have been through a
 * serialize and deserialize round trip, checking how titles, links and checked profiles combine.
 */
package com.k15t.confluence.congree.rest.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonObjectMapperTest {

    @Test
    void mergeAddsMissingLanguagesAndJoinsProfilesKeepingTheNewestCheck() throws Exception {
        Map<String, JsonLanguagePageContext> target = new HashMap<>();
        target.put("de", new JsonLanguagePageContext("de", "Titel", "/de", List.of(new JsonCongreeCheckedLevel("A", 10, 100))));

        // The stored side goes through a round trip, so merge works on data as it would be read
        // back.
        Map<String, JsonLanguagePageContext> stored = JsonObjectMapper.deserializeLanguagePageContextMap(
                JsonObjectMapper.serializeLanguagePageContextMap(Map.of(
                        "de", new JsonLanguagePageContext("de", null, null,
                                List.of(new JsonCongreeCheckedLevel("A", 50, 200), new JsonCongreeCheckedLevel("B", 70, 50))),
                        "en", new JsonLanguagePageContext("en", "Title", "/en", List.of(new JsonCongreeCheckedLevel("C", 90, 10))))));
        // merge writes into target. de keeps its title and link, since the stored ones are null;
        // profile A takes the stored level 50 because its third value 200 beats 100; B is
        // appended; and the missing en entry is copied over.
        JsonObjectMapper.merge(stored, target);

        JsonLanguagePageContext german = target.get("de");
        assertEquals("Titel", german.getTitle());
        assertEquals("/de", german.getLink());
        assertEquals(2, german.getCheckedProfiles().size());
        // Profile A keeps its first position, and B, which only the stored side had, comes after
        // it.
        assertEquals(50.0, german.getCheckedProfiles().get(0).getReleaseLevel());
        assertEquals("B", german.getCheckedProfiles().get(1).getProfileId());
        assertEquals(90.0, target.get("en").getCheckedProfiles().get(0).getReleaseLevel());

        // An older check does not replace a newer one.
        JsonObjectMapper.merge(new JsonLanguagePageContext("de", null, null, List.of(new JsonCongreeCheckedLevel("A", 5, 150))), target);
        // A's third value, 150, loses to the 200 already held, so its level stays 50 and not 5.
        assertEquals(50.0, german.getCheckedProfiles().get(0).getReleaseLevel());
    }
}
