package com.k15t.confluence.congree.services.config;

public interface ConfigurationManager {

    /**
     * The stored configuration, null when none is stored.
     */
    IntegrationConfig getConfig();

    /**
     * The config as JSON when it is valid; blank, with the reason logged, when it is not.
     */
    String validate(IntegrationConfig config);

    IntegrationConfig updateConfig(IntegrationConfig config);
}
