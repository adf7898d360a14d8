/*
 * Keeps a single license string in global plugin settings, under a key built from the plugin key,
 * and lets it be read, replaced or removed. Reads return empty when nothing is stored or the
 * stored value is not a string.
 */
package com.k15t.vsl.confluence;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.k15t.vsl.base.LicenseStore;

import java.util.Objects;
import java.util.Optional;

public class PluginSettingsBasedLicenseStore implements LicenseStore {

    private final PluginSettings pluginSettings;
    protected String bandanaKey;

    public PluginSettingsBasedLicenseStore(PluginSettingsFactory pluginSettingsFactory, String pluginKey) {
        this.pluginSettings = Objects.requireNonNull(pluginSettingsFactory).createGlobalSettings();
        // For example, the plugin key "my.plugin" gives "my.plugin:vsl-license", so plugins with
        // different keys do not overwrite each other's license.
        this.bandanaKey = Objects.requireNonNull(pluginKey) + ":vsl-license";
    }

    @Override
    public Optional<String> getLicense() {
        // A non-string stored value, such as a list, becomes Optional.empty() instead of causing a
        // ClassCastException.
        return Optional.ofNullable(this.pluginSettings.get(this.bandanaKey))
                       .filter(String.class::isInstance)
                       .map(String.class::cast);
    }

    @Override
    public void storeLicense(String licenseString) {
        // Null is rejected with a NullPointerException, so clearing the license must go through
        // removeLicense().
        Objects.requireNonNull(licenseString);

        // Overwrites any license already stored under this key.
        this.pluginSettings.put(this.bandanaKey, licenseString);
    }

    @Override
    public void removeLicense() {
        this.pluginSettings.remove(this.bandanaKey);
    }
}
