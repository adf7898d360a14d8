/*
 * Probes a URL with a single GET through the same HTTP client setup used for Congree calls, and
 * reduces the outcome to yes or no.
 */
package com.k15t.confluence.congree.services.connection;

import com.k15t.confluence.congree.services.webapi.impl.DefaultCongreeClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ConnectionTester {

    private static final Logger logger = LoggerFactory.getLogger(ConnectionTester.class);

    /**
     * Whether the URL answers an HTTP request, whatever its status. A malformed or unreachable URL
     * gives false.
     */
    public boolean isUrlAccessible(String url) {
        try {
            HttpResponse response = DefaultCongreeClient.newHttpClient().execute(new HttpGet(url));
            // The body is drained because only reachability matters; the status code is never
            // looked at.
            EntityUtils.consumeQuietly(response.getEntity());
            return true;
        } catch (Exception e) {
            logger.debug("URL '" + url + "' is not accessible: " + e.getMessage());
            return false;
        }
    }
}
