package com.k15t.confluence.congree.rest.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * Reads, writes and merges the per-language page contexts kept on a page.
 */
public class JsonObjectMapper {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static Map<String, JsonLanguagePageContext> deserializeLanguagePageContextMap(String json) throws IOException {
        return MAPPER.readValue(json, new TypeReference<Map<String, JsonLanguagePageContext>>() {
        });
    }

    public static String serializeLanguagePageContextMap(Map<String, JsonLanguagePageContext> map) throws IOException {
        return MAPPER.writeValueAsString(map);
    }

    /**
     * Adds the source when the target lacks its language; otherwise its checked profiles join the
     * target's entry, whose title and link stay.
     */
    public static void merge(JsonLanguagePageContext source, Map<String, JsonLanguagePageContext> target) {
        JsonLanguagePageContext existing = target.get(source.getLanguageKey());
        if (existing == null) {
            target.put(source.getLanguageKey(), source);
        } else {
            source.getCheckedProfiles().forEach(existing::addCheckedProfile);
        }
    }

    public static void merge(Map<String, JsonLanguagePageContext> source, Map<String, JsonLanguagePageContext> target) {
        source.values().forEach(context -> merge(context, target));
    }
}
