/*
 * Stores IntegrationConfig in plugin settings under one fixed key.
 */
package com.k15t.confluence.congree.services.config;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.k15t.confluence.congree.commons.AbstractPluginSettingsDaoHelper;

public class IntegrationConfigDao extends AbstractPluginSettingsDaoHelper<IntegrationConfig> {

    public static final String BANDANA_KEY = "com.k15t.confluence.congree.config";

    public IntegrationConfigDao(PluginSettingsFactory pluginSettingsFactory) {
        super(BANDANA_KEY, false, pluginSettingsFactory);
    }

    @Override
    protected IntegrationConfig getDefaultValue() {
        // There is no default, so a load with nothing stored yields null, which callers such as
        // the proxy servlet treat as unconfigured.
        return null;
    }
}
