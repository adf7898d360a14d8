/*
 * REST contract for three operations: listing a space's pages from initial table data, checking
 * one page, and fetching profiles for a language.
 */
package com.k15t.confluence.congree.rest;

import com.k15t.confluence.congree.rest.model.JsonPageCheck;
import com.k15t.confluence.congree.rest.model.JsonTableInitialData;

import jakarta.ws.rs.core.Response;

import java.io.UnsupportedEncodingException;

public interface ApiResource {

    Response getPages(String spaceKey, JsonTableInitialData initialData);

    Response checkPage(JsonPageCheck pageCheck);

    Response getProfilesForLanguage(String language) throws UnsupportedEncodingException;

}
