/*
 * REST endpoint under /proxy that returns the signed-in user's Congree access token as JSON. The
 * token manager does the work, and this class only maps its outcome to an HTTP response.
 */
package com.k15t.confluence.congree.rest.impl;

import com.k15t.confluence.congree.rest.ProxyResource;
import com.k15t.confluence.congree.services.token.CongreeTokenManager;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Path("/proxy")
public class DefaultProxyResource implements ProxyResource {

    private static final Logger logger = LoggerFactory.getLogger(DefaultProxyResource.class);

    private final CongreeTokenManager congreeTokenManager;

    public DefaultProxyResource(CongreeTokenManager congreeTokenManager) {
        this.congreeTokenManager = congreeTokenManager;
    }

    @Override
    @GET
    @Path("/token")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getToken() {
        try {
            // The token's JSON node is sent as the body as is, so callers read fields such as
            // access_token straight from it.
            return Response.status(Response.Status.OK)
                    .entity(congreeTokenManager.getAccessToken())
                    .build();
        } catch (RuntimeException e) {
            // An unlicensed or unconfigured plugin gets no token.
            logger.error("Unable to retrieve the token: " + e.getMessage());
            // Only RuntimeException is caught, and it becomes a 406 with a fixed text; the
            // exception message goes to the log only, never to the caller.
            return Response.status(Response.Status.NOT_ACCEPTABLE)
                    .entity("There was a problem retrieving the token")
                    .build();
        }
    }
}
