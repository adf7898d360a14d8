/* Stand-in for the host API type of the same name (the host cannot be had here); see README. */
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettings {

    Object get(String key);

    Object put(String key, Object value);

    Object remove(String key);
}
