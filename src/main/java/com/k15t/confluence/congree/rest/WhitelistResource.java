package com.k15t.confluence.congree.rest;

import jakarta.ws.rs.core.Response;

public interface WhitelistResource {

    Response get();

    /**
     * resource is a plain String; this interface enforces no format.
     */
    Response test(String resource);

    Response update(String whitelist);
}
