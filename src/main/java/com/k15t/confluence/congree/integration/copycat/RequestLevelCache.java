package com.k15t.confluence.congree.integration.copycat;

import com.atlassian.confluence.web.context.StaticHttpContext;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Keeps values for the length of one HTTP request, as attributes of the active request. Without an
 * active request nothing is cached.
 */
public class RequestLevelCache<T> {

    private final String keyPrefix;
    private final Class<T> type;

    public RequestLevelCache(String keyPrefix, Class<T> type) {
        this.keyPrefix = keyPrefix;
        this.type = type;
    }

    public T cacheGet(String key) {
        HttpServletRequest request = new StaticHttpContext().getActiveRequest();
        Object value = request != null ? request.getAttribute(keyPrefix + key) : null;
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public void cachePut(String key, T value) {
        HttpServletRequest request = new StaticHttpContext().getActiveRequest();
        if (request != null) {
            request.setAttribute(keyPrefix + key, value);
        }
    }
}
