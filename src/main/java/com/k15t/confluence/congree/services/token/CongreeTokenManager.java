/*
 * Supplies Congree access tokens as JSON or text, and fetches a test token for a given config,
 * which can fail with a licence refusal.
 */
package com.k15t.confluence.congree.services.token;

import com.fasterxml.jackson.databind.JsonNode;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.license.LicenseException;

public interface CongreeTokenManager {

    JsonNode getAccessToken();

    String getAccessTokenAsString();

    String getTestAccessTokenAsString(IntegrationConfig config) throws LicenseException;
}
