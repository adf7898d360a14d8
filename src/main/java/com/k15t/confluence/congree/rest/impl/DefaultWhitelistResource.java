/*
 * Serves the /whitelist REST endpoints that read, check and store a space-key whitelist through
 * whitelistManager, each limited to Confluence administrators. The request body is taken as the
 * raw string sent. The same validate call backs both the check endpoint, which returns its result,
 * and the update endpoint, which stores the list only when that result is non-blank.
 */
package com.k15t.confluence.congree.rest.impl;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.k15t.confluence.congree.rest.WhitelistResource;
import com.k15t.confluence.congree.services.whitelist.WhitelistManager;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
@Path("/whitelist")
public class DefaultWhitelistResource implements WhitelistResource {

    private final WhitelistManager whitelistManager;

    private final PermissionManager permissionManager;

    /**
     * Shared across requests and used only to turn the fixed 403 message into a JSON object for
     * the test endpoint.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    public DefaultWhitelistResource(WhitelistManager whitelistManager, PermissionManager permissionManager) {
        this.whitelistManager = whitelistManager;
        this.permissionManager = permissionManager;
    }

    /**
     * Returns the current whitelist for administrators and 403 otherwise.
     */
    @Override
    @GET
    @Path("/get")
    @Produces({MediaType.APPLICATION_JSON})
    public Response get() {
        if (isAllowed()) {
            return Response.status(Response.Status.OK)
                    .entity(whitelistManager.get())
                    .build();
        } else {
            return Response.status(Response.Status.FORBIDDEN)
                    .entity("MUST be Confluence Administrator to call this operation!")
                    .build();
        }
    }

    /**
     * Returns the result of validate as is with status 200, whether or not the whitelist passes,
     * so the caller judges the outcome from that body; nothing is stored.
     */
    @Override
    @PUT
    @Path("/test")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    public Response test(String spaceKeys) {
        try {
            if (isAllowed()) {
                return Response.status(Response.Status.OK)
                    .entity(whitelistManager.validate(spaceKeys))
                    .build();
            } else {
                String json = "{ \"message\" : \"MUST be Confluence Administrator to call this operation!\" }";
                return Response.status(Response.Status.FORBIDDEN)
                    .entity(objectMapper.readTree(json))
                    .build();
            }
        } catch (IOException e) {
            // An IOException in this block yields a 500 with no body.
            return Response.serverError().build();
        }
    }

    /**
     * Validates and stores in one request: non-blank text from validate leads to update, whose
     * return value becomes the 200 body, while blank or null text gives 406 without storing.
     */
    @Override
    @PUT
    @Path("/update")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    public Response update(String spaceKeys) {
        if (isAllowed()) {
            if (StringUtils.isNotBlank(whitelistManager.validate(spaceKeys))) {
                return Response.status(Response.Status.OK)
                    .entity(whitelistManager.update(spaceKeys))
                    .build();
            } else {
                return Response.status(Response.Status.NOT_ACCEPTABLE)
                    .entity("Given whitelist is not valid! Please check log for details.")
                    .build();
            }
        } else {
            return Response.status(Response.Status.FORBIDDEN)
                .entity("MUST be Confluence Administrator to call this operation!")
                .build();
        }
    }

    /**
     * Looks up the request thread's user and asks the permission manager whether that user is a
     * Confluence administrator.
     */
    private boolean isAllowed() {
        return permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
    }
}
