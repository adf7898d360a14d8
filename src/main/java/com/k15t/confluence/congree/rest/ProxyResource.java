package com.k15t.confluence.congree.rest;

import jakarta.ws.rs.core.Response;

public interface ProxyResource {

    /**
     * The signed-in user's Congree token, for page code that reaches Congree through the proxy.
     */
    Response getToken();

}
