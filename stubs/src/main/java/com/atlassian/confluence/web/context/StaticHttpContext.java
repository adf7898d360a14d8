/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.web.context;

import jakarta.servlet.http.HttpServletRequest;

/** The request the host is serving on the current thread, null outside a request. */
public class StaticHttpContext {

    private static final ThreadLocal<HttpServletRequest> ACTIVE_REQUEST = new ThreadLocal<>();

    /** Called by the host around each request it serves. */
    public static void setActiveRequest(HttpServletRequest request) {
        ACTIVE_REQUEST.set(request);
    }

    public HttpServletRequest getActiveRequest() {
        return ACTIVE_REQUEST.get();
    }
}
