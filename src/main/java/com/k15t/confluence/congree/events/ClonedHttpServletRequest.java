/*
 * Snapshots a live servlet request into a Spring mock request, so later code can still read it.
 * The constructor copies each part in turn, and nothing links back to the original request.
 */
package com.k15t.confluence.congree.events;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * A copy of a request that stays usable after the request has ended: URL parts, headers,
 * parameters, attributes and locale. A null request gives an empty copy.
 */
public class ClonedHttpServletRequest extends MockHttpServletRequest {

    public ClonedHttpServletRequest(HttpServletRequest request) {
        if (request == null) {
            return;
        }
        setMethod(request.getMethod());
        setScheme(request.getScheme());
        setServerName(request.getServerName());
        setServerPort(request.getServerPort());
        setContextPath(request.getContextPath());
        setServletPath(request.getServletPath());
        setPathInfo(request.getPathInfo());
        setRequestURI(request.getRequestURI());
        setQueryString(request.getQueryString());
        setRemoteUser(request.getRemoteUser());
        // Collections.list turns each Enumeration into a list; the locales keep the request's
        // preference order.
        setPreferredLocales(Collections.list(request.getLocales()));
        // A header can carry several values, and addHeader appends rather than replaces, so every
        // value of a repeated header is kept in order.
        for (String name : Collections.list(request.getHeaderNames())) {
            for (String value : Collections.list(request.getHeaders(name))) {
                addHeader(name, value);
            }
        }
        // The parameter map holds value arrays, so multi-valued parameters keep all their values.
        setParameters(request.getParameterMap());
        for (String name : Collections.list(request.getAttributeNames())) {
            setAttribute(name, request.getAttribute(name));
        }
    }
}
