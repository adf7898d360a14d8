/*
 * Calls the Congree web API: scores a page for one profile and an optional language, runs an
 * update that takes no arguments, lists rule sets optionally by language, and sends a
 * token-authenticated test GET.
 */
package com.k15t.confluence.congree.services.webapi;

import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.rest.model.JsonProfile;

import jakarta.annotation.Nullable;

import java.util.List;

import org.apache.http.HttpResponse;

public interface CongreeClient {

    HttpResponse doAuthenticatedGetTest(String url, String token);

    JsonCongreeCheckedLevel updateScore(String profileId, long pageId, @Nullable String languageKey);

    List<String> updateScore();

    List<JsonProfile> getProfiles(@Nullable String language);
}
