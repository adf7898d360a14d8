/*
 * Test helper that sends JSON requests to a running Host, signing each one in with HTTP Basic
 * credentials made from the user name and a fixed password. createPage builds on call and always
 * posts as admin. Both methods share one client.
 */
package com.k15t.confluence.congree;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.host.Host;

/**
 * Calls the stand-in host over HTTP, signed in as the given user (null: anonymous).
 */
public class HostHttp {

    /**
     * HttpClient is thread-safe and reusable, so every test sends through this one client.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static HttpResponse<String> call(Host host, String method, String path, String user, String jsonBody) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(host.baseUrl() + path))
                .method(method, jsonBody == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(jsonBody))
                .header("Content-Type", "application/json");
        // A null user sends no Authorization header, so the request reaches the host anonymously;
        // tests use this to expect 400 or a login redirect.
        if (user != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes(StandardCharsets.UTF_8)));
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Saves a page through the host's REST API (publishing its page event) and returns its id. */
    public static String createPage(Host host, String spaceKey, String title, String body) throws Exception {
        // Quotes in the body are escaped so the storage XHTML fits inside a JSON string; the title
        // and space key go in unchanged, so they must not contain quotes.
        String json = "{\"type\":\"page\",\"title\":\"" + title + "\",\"space\":{\"key\":\"" + spaceKey + "\"},"
                + "\"body\":{\"storage\":{\"value\":\"" + body.replace("\"", "\\\"") + "\"}}}";
        String response = call(host, "POST", "/rest/api/content", "admin", json).body();
        // The whole body is replaced by the captured digits of the "id" field; a body with no such
        // field comes back unchanged.
        return response.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
    }
}
