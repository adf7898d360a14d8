/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.core;

public interface ContentPropertyManager {

    String getStringProperty(ContentEntityObject entity, String key);

    void setStringProperty(ContentEntityObject entity, String key, String value);
}
