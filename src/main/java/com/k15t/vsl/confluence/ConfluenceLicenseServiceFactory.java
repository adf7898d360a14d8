/*
 * Builds a licence service that keeps the licence text in plugin settings under the plugin's key,
 * checked at the given instant against the given public key.
 */
package com.k15t.vsl.confluence;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.k15t.vsl.base.SimpleLicenseService;

import java.time.Instant;

public class ConfluenceLicenseServiceFactory {

    public static SimpleLicenseService withPluginSettingsLicenseStore(PluginSettingsFactory pluginSettingsFactory, String pluginKey,
            Instant now, String publicKey) {
        return new SimpleLicenseService(new PluginSettingsBasedLicenseStore(pluginSettingsFactory, pluginKey), now, publicKey);
    }
}
