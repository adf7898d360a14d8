/*
 * REST contract for testing a connection to a given URL.
 */
package com.k15t.confluence.congree.rest;

import jakarta.ws.rs.core.Response;

public interface ConnectionResource {

    Response testConnection(String url);

}
