/*
 * Reports and, on request, switches a proxy flag kept in the JVM system property
 * k15t-congree-proxy-disable, which applies to the whole process rather than to one user or
 * request.
 */
package com.k15t.confluence.congree.rest.impl;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.k15t.confluence.congree.rest.SupportResource;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Path("/support")
public class DefaultSupportResource implements SupportResource {

    private static final Logger logger = LoggerFactory.getLogger(DefaultSupportResource.class);

    private final PermissionManager permissionManager;

    public DefaultSupportResource(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    /**
     * The state segment is compared case-insensitively. "enabled" and "disabled" require an
     * administrator and change the property; any other value skips the permission check and only
     * reports the current state.
     */
    @Override
    @GET
    @Path("/proxy/{state}")
    public Response editProxyState(@PathParam("state") String state) {
        if (StringUtils.equalsAnyIgnoreCase(state, "enabled", "disabled")
                && !permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get())) {
            return Response.status(Response.Status.FORBIDDEN)
                    .entity("MUST be Confluence Administrator to call this operation!")
                    .build();
        }
        if (StringUtils.equalsIgnoreCase(state, "enabled")) {
            // Enabling stores an empty string rather than removing the property, and the blank
            // check below reads that as enabled.
            System.setProperty("k15t-congree-proxy-disable", "");
        } else if (StringUtils.equalsIgnoreCase(state, "disabled")){
            System.setProperty("k15t-congree-proxy-disable", "true");
        }

        // An unset or blank property means enabled; any non-blank value, such as "true", means
        // disabled.
        if (StringUtils.isNotBlank(System.getProperty("k15t-congree-proxy-disable"))) {
            return Response.status(Response.Status.OK)
                    .entity("Proxy: disabled")
                    .build();
        } else {
            return Response.status(Response.Status.OK)
                    .entity("Proxy: enabled")
                    .build();
        }
    }
}
