/* Stand-in for the host API type of the same name (the host cannot be had here); see README. */
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettingsFactory {

    /** The settings of one key (a space key); a null key gives the global settings. */
    PluginSettings createSettingsForKey(String key);

    PluginSettings createGlobalSettings();
}
