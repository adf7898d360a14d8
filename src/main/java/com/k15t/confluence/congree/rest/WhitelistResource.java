package com.k15t.confluence.congree.rest;

import jakarta.ws.rs.core.Response;

public interface WhitelistResource {

    Response get();

    /**
     * spaceKeys is a plain String; this interface enforces no format.
     */
    Response test(String spaceKeys);

    Response update(String whitelist);
}
