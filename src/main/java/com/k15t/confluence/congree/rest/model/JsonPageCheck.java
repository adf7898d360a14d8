/*
 * Request body that names the profile, page and language of one page check; the language key may
 * be null.
 */
package com.k15t.confluence.congree.rest.model;

public class JsonPageCheck {

    public String profileId;

    public String pageId;

    public String languageKey;
}
