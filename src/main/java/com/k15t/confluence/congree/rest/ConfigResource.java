/*
 * REST contract for reading the integration config, and for testing or saving a new
 * IntegrationConfig.
 */
package com.k15t.confluence.congree.rest;

import com.k15t.confluence.congree.services.config.IntegrationConfig;

import jakarta.ws.rs.core.Response;

public interface ConfigResource {

    Response getConfig();

    Response testNewConfig(IntegrationConfig newConfig);

    Response updateConfig(IntegrationConfig newConfig);

}
