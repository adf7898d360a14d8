/*
 * Reads and writes the single global IntegrationConfig through a DAO that this class creates
 * itself. It validates a config by checking its required fields and then serialising it to JSON.
 */
package com.k15t.confluence.congree.services.config;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.k15t.confluence.congree.utils.CongreeMappingUtils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Keeps the configuration in the global plugin settings.
 */
@Component
public class DefaultConfigurationManager implements ConfigurationManager {

    private static final Logger logger = LoggerFactory.getLogger(DefaultConfigurationManager.class);

    private final IntegrationConfigDao configDao;

    public DefaultConfigurationManager(PluginSettingsFactory pluginSettingsFactory) {
        // The DAO is built here rather than injected, so it is always bound to the fixed settings
        // key of IntegrationConfigDao.
        this.configDao = new IntegrationConfigDao(pluginSettingsFactory);
    }

    @Override
    public IntegrationConfig getConfig() {
        return configDao.loadFromGlobalContext();
    }

    @Override
    public String validate(IntegrationConfig config) {
        if (config == null || !config.isValid()) {
            logger.error("Config is not valid: all of REST API URL, CWI URL, access token URL, third-party identifier and TrustCMS "
                    + "secret must be set.");
            return "";
        }
        try {
            // Even a valid config can fail to serialise; that case is reported in the same way as
            // an invalid one, with an empty string.
            return CongreeMappingUtils.serialize(config);
        } catch (IOException e) {
            logger.error("Unable to serialize config: " + e.getMessage(), e);
            return "";
        }
    }

    @Override
    public IntegrationConfig updateConfig(IntegrationConfig config) {
        configDao.storeToGlobalContext(config);
        // Reads back from storage instead of returning the argument, so the caller gets what the
        // store gives back, not the object it passed in.
        return getConfig();
    }
}
