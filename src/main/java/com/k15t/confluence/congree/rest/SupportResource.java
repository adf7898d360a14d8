package com.k15t.confluence.congree.rest;

import jakarta.ws.rs.core.Response;

public interface SupportResource {

    /**
     * state is a plain String; this interface enforces no format.
     */
    Response editProxyState(String state);

}
