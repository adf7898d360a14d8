/*
 * Request body that filters a space's page listing by version ids and language keys; both lists
 * start empty.
 */
package com.k15t.confluence.congree.rest.model;

import java.util.ArrayList;
import java.util.List;

public class JsonTableInitialData {

    public List<String> versionIds = new ArrayList<>();

    public List<String> languageKeys = new ArrayList<>();
}
