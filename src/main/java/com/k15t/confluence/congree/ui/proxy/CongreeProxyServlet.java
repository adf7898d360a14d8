/*
 * Each call first needs a valid stored config and then a token for the current user, and if either
 * fails, the call ends with an error status before anything is sent. The target URL is the chosen
 * base, plus the path after this servlet's mapping, plus the original query string. The method and
 * body go along unchanged, and the body keeps its content type.
 */
package com.k15t.confluence.congree.ui.proxy;

import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.token.CongreeTokenManager;
import com.k15t.confluence.congree.services.webapi.impl.DefaultCongreeClient;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;

/**
 * Passes requests on to the configured REST API (init parameter target "api") or CWI host (target
 * "cwi": the part of the CWI URL before its last "/"), with the signed-in user's token, and returns
 * the answer's status, content type and body.
 */
public class CongreeProxyServlet extends HttpServlet {

    private final ConfigurationManager configurationManager;
    private final CongreeTokenManager congreeTokenManager;

    public CongreeProxyServlet(ConfigurationManager configurationManager, CongreeTokenManager congreeTokenManager) {
        this.configurationManager = configurationManager;
        this.congreeTokenManager = congreeTokenManager;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        IntegrationConfig config = configurationManager.getConfig();
        if (config == null || !config.isValid()) {
            resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Congree is not configured");
            return;
        }
        String token;
        try {
            // The token is fetched fresh on each call; a RuntimeException from the manager becomes
            // a 403.
            token = congreeTokenManager.getAccessTokenAsString();
        } catch (RuntimeException e) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, "There was a problem retrieving the token");
            return;
        }

        String base = StringUtils.equals(getServletConfig().getInitParameter("target"), "cwi")
                ? StringUtils.substringBeforeLast(config.getCwiUrl(), "/") : config.getRestApiUrl();
        // Example: with context /confluence and servlet path /p, the request URI
        // /confluence/p/rulesets and the query a=1 become <base>/rulesets?a=1. getRequestURI is
        // not decoded, so %20 in a name is sent on as %20.
        String url = base + StringUtils.removeStart(req.getRequestURI(), req.getContextPath() + req.getServletPath())
                + (req.getQueryString() != null ? "?" + req.getQueryString() : "");
        // RequestBuilder.create accepts any method name, so PUT, POST and DELETE pass through as
        // well as GET. Only the Authorization header is set; none of the caller's headers are
        // copied.
        RequestBuilder request = RequestBuilder.create(req.getMethod()).setUri(url).addHeader("Authorization", "bearer " + token);
        // A body is forwarded only when the request declares a content type. It is streamed from
        // the servlet input, and ContentType.parse keeps any charset that was given.
        if (req.getContentType() != null) {
            request.setEntity(new InputStreamEntity(req.getInputStream(), ContentType.parse(req.getContentType())));
        }

        // There is no catch here, so an I/O failure toward Congree leaves service as an
        // IOException.
        HttpResponse response = DefaultCongreeClient.newHttpClient().execute(request.build());
        // Congree's status is passed back as is, error statuses included; of its headers, only the
        // content type is copied.
        resp.setStatus(response.getStatusLine().getStatusCode());
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            if (entity.getContentType() != null) {
                resp.setContentType(entity.getContentType().getValue());
            }
            // The body streams straight into the servlet output, and a response without an entity
            // leaves only the status.
            entity.writeTo(resp.getOutputStream());
        }
    }
}
