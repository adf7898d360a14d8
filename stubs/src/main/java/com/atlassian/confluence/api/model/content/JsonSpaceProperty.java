/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.JsonString;

public class JsonSpaceProperty {

    private final JsonString value;

    public JsonSpaceProperty(JsonString value) {
        this.value = value;
    }

    public JsonString getValue() {
        return value;
    }
}
