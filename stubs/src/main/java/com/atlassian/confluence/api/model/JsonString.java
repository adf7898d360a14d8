/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.api.model;

public class JsonString {

    private final String value;

    public JsonString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
