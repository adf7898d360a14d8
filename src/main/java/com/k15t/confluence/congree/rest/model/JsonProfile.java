package com.k15t.confluence.congree.rest.model;

/**
 * A Congree rule set, named by its id.
 */
public class JsonProfile {

    private String id;

    private JsonProfile() {
    }

    public JsonProfile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
