/*
 * Serves the /config REST endpoints that read, test and store the integration configuration, each
 * limited to Confluence administrators through isAllowed. Testing fetches a test access token for
 * the submitted config and uses it for an authenticated GET against that config's rule-sets URL,
 * reporting success only on HTTP 200. Updating stores the config only when
 * configurationManager.validate returns non-blank text. The test endpoint's error bodies are JSON
 * objects parsed from message text, while the other endpoints send plain strings on rejection.
 */
package com.k15t.confluence.congree.rest.impl;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.k15t.confluence.congree.rest.ConfigResource;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.license.LicenseException;
import com.k15t.confluence.congree.services.token.CongreeTokenManager;
import com.k15t.confluence.congree.services.webapi.CongreeClient;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
@Path("/config")
public class DefaultConfigResource implements ConfigResource {

    private final ConfigurationManager configurationManager;

    private final PermissionManager permissionManager;

    private final CongreeTokenManager congreeTokenManager;

    private final CongreeClient congreeClient;

    /**
     * Shared by all requests; used only to parse message text into a JSON tree so the test
     * endpoint's error bodies are JSON objects rather than bare strings.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    public DefaultConfigResource(ConfigurationManager configurationManager, PermissionManager permissionManager, CongreeTokenManager congreeTokenManager, CongreeClient congreeClient) {
        this.configurationManager = configurationManager;
        this.permissionManager = permissionManager;
        this.congreeTokenManager = congreeTokenManager;
        this.congreeClient = congreeClient;
    }

    /**
     * Returns the stored config for administrators and 403 for everyone else.
     */
    @Override
    @GET
    @Path("/get")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getConfig() {
        if (isAllowed()) {
            return Response.status(Response.Status.OK)
                    .entity(configurationManager.getConfig())
                    .build();
        } else {
            return Response.status(Response.Status.FORBIDDEN)
                    .entity("MUST be Confluence Administrator to call this operation!")
                    .build();
        }
    }

    /**
     * Outcomes: 403 for non-administrators; 406 when no token is obtained, when the GET answers
     * with any status other than 200, or when a LicenseException occurs; 200 with true when the
     * GET answers 200; 500 with no body on an IOException.
     */
    @Override
    @PUT
    @Path("/test")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    public Response testNewConfig(IntegrationConfig config) {
        try {
            if (isAllowed()) {
                try {
                    // Token retrieval is given the submitted config, and the same config supplies
                    // the URL tested below, so settings can be tried before updateConfig is
                    // called.
                    String token = congreeTokenManager.getTestAccessTokenAsString(config);
                    if (token == null) {
                        String json = "{ \"message\" : \"There was a problem retrieving the token\" }";
                        return Response.status(Response.Status.NOT_ACCEPTABLE)
                                .entity(objectMapper.readTree(json))
                                .build();
                    } else {
                        HttpResponse httpResponse = congreeClient.doAuthenticatedGetTest(config.getRuleSetsUrl(), token);
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            return Response.status(Response.Status.OK)
                                    .entity(true)
                                    .build();
                        } else {
                            String json = "{ \"message\" : \"There was a problem authenticating the test request\" }";
                            return Response.status(Response.Status.NOT_ACCEPTABLE)
                                    .entity(objectMapper.readTree(json))
                                    .build();
                        }
                    }
                } catch (LicenseException e) {
                    // The license failure's cause message is placed inside the JSON text before it
                    // is parsed.
                    String json = "{ \"message\" : \"There was a problem processing the Congree license: " + e.getCause().getMessage() + "\" }";
                    return Response.status(Response.Status.NOT_ACCEPTABLE)
                            .entity(objectMapper.readTree(json))
                            .build();
                }
            } else {
                String json = "{ \"message\" : \"MUST be Confluence Administrator to call this operation!\" }";
                return Response.status(Response.Status.FORBIDDEN)
                        .entity(objectMapper.readTree(json))
                        .build();
            }
        } catch (IOException e) {
            // Any IOException raised in the block ends as a 500 with no body.
            return Response.serverError().build();
        }
    }

    /**
     * Stores the config and returns whatever updateConfig yields, but only when validate returns
     * non-blank text for it; blank or null text gives 406 and nothing is stored.
     */
    @Override
    @PUT
    @Path("/update")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    public Response updateConfig(IntegrationConfig config) {
        if (isAllowed()) {
            if (StringUtils.isNotBlank(configurationManager.validate(config))) {
                return Response.status(Response.Status.OK)
                        .entity(configurationManager.updateConfig(config))
                        .build();
            } else {
                return Response.status(Response.Status.NOT_ACCEPTABLE)
                        .entity("Given config is not valid! Please check log for details.")
                        .build();
            }
        } else {
            return Response.status(Response.Status.FORBIDDEN)
                    .entity("MUST be Confluence Administrator to call this operation!")
                    .build();
        }
    }

    /**
     * Checks the user bound to the current request thread with the permission manager; each
     * endpoint here calls this before doing any other work.
     */
    private boolean isAllowed() {
        return permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
    }
}
