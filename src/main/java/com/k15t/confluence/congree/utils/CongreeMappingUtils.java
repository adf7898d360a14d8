/*
 * Converts objects to and from JSON strings through one shared Jackson ObjectMapper; Jackson's
 * IOException is passed on to callers.
 */
package com.k15t.confluence.congree.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.Nonnull;

import java.io.IOException;

public class CongreeMappingUtils {

    /**
     * One mapper is reused by both methods instead of being built per call.
     */
    private static ObjectMapper MAPPER = new ObjectMapper();

    public static String serialize(@Nonnull Object object) throws IOException {
        return MAPPER.writeValueAsString(object);
    }

    public static <T> T deserialize(@Nonnull String content, Class<T> valueType) throws IOException {
        return MAPPER.readValue(content, valueType);
    }
}
