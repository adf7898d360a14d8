/*
 * Serves one administrator-only /connection endpoint that reports whether a URL given as a query
 * parameter is reachable, as judged by connectionTester.
 */
package com.k15t.confluence.congree.rest.impl;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.k15t.confluence.congree.rest.ConnectionResource;
import com.k15t.confluence.congree.services.connection.ConnectionTester;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.springframework.stereotype.Component;

@Component
@Path("/connection")
public class DefaultConnectionResource implements ConnectionResource {

    private final ConnectionTester connectionTester;
    private final PermissionManager permissionManager;

    public DefaultConnectionResource(ConnectionTester connectionTester, PermissionManager permissionManager) {
        this.connectionTester = connectionTester;
        this.permissionManager = permissionManager;
    }

    /**
     * Query parameter names are matched case-sensitively, so the value must arrive as "URL";
     * otherwise url is null and is passed on as such. Non-administrators get 403, and the tester
     * is not called.
     */
    @Override
    @GET
    @Path("/test")
    @Produces({MediaType.APPLICATION_JSON})
    public Response testConnection(@QueryParam("URL") String url) {
        if (isAllowed()) {
            return Response.status(Response.Status.OK)
                    .entity(connectionTester.isUrlAccessible(url))
                    .build();
        } else {
            return Response.status(Response.Status.FORBIDDEN)
                    .entity("MUST be Confluence Administrator to call this operation!")
                    .build();
        }
    }

    /**
     * Resolves the current request's user from the thread-local and asks the permission manager
     * whether that user is a Confluence administrator.
     */
    private boolean isAllowed() {
        return permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
    }
}
