/*
 * Calls a text-checking web API over HTTP: updateScore sends a page's editor content for a
 * linguistic check and stores the returned release level per page and language, and getProfiles
 * lists the available rulesets, optionally filtered by language. Each authenticated request takes
 * the current user's bearer token from the token manager, builds a fresh HttpClient and reads the
 * body as UTF-8 whatever the status. URLs are read from the integration config on every call, with
 * profile and ruleset names URL-encoded into their format placeholders. IO failures are rethrown
 * unchecked.
 */
package com.k15t.confluence.congree.services.webapi.impl;

import com.atlassian.json.jsonorg.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.k15t.confluence.congree.data.PageContextManager;
import com.k15t.confluence.congree.integration.CongreeScrollTranslationsService;
import com.k15t.confluence.congree.integration.XhtmlUtil;
import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.rest.model.JsonProfile;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.token.CongreeTokenManager;
import com.k15t.confluence.congree.services.webapi.CongreeClient;
import com.k15t.confluence.congree.services.webapi.model.JsonRuleSet;

import jakarta.annotation.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultCongreeClient implements CongreeClient {

    private static final Logger logger = LoggerFactory.getLogger(DefaultCongreeClient.class);

    /**
     * Used both to decode response bodies and to URL-encode profile and ruleset names.
     */
    final String UTF8 = "UTF-8";

    @Autowired
    private final PageContextManager contentManager;

    @Autowired
    private final CongreeScrollTranslationsService congreeScrollTranslationsService;

    @Autowired
    private final CongreeTokenManager congreeTokenManager;

    @Autowired
    private final ConfigurationManager configurationManager;

    public DefaultCongreeClient(PageContextManager contentManager,
		    CongreeScrollTranslationsService congreeScrollTranslationsService,
		    CongreeTokenManager congreeTokenManager, ConfigurationManager configurationManager) {

	this.contentManager = contentManager;
	this.congreeScrollTranslationsService = congreeScrollTranslationsService;
	this.congreeTokenManager = congreeTokenManager;
	this.configurationManager = configurationManager;
    }

    /**
     * Public and static so the token manager builds its clients the same way; useSystemProperties
     * makes proxy and TLS settings follow the JVM system properties.
     */
    public static HttpClient newHttpClient() {
	return HttpClientBuilder.create().useSystemProperties().build();
    }

    private String doAuthenticatedGet(String url) {

	logger.debug("GET " + url);

	try {
	    // The token comes from the per-user cache, so a miss here can trigger a token request
	    // before this GET is sent.
	    String token = congreeTokenManager.getAccessTokenAsString();

	    HttpClient client = newHttpClient();
	    HttpGet request = new HttpGet(url);
	    request.addHeader("Authorization", "bearer " + token);
	    HttpResponse response = client.execute(request);

	    return getResponseContent(response);
	} catch (IOException e) {
	    throw new UncheckedIOException(e);
	}
    }

    @Override
    public HttpResponse doAuthenticatedGetTest(String url, String token) {
	try {
	    HttpClient client = newHttpClient();
	    HttpGet request = new HttpGet(url);
	    request.addHeader("Authorization", "bearer " + token);
	    return client.execute(request);
	} catch (IOException e) {
	    throw new UncheckedIOException(e);
	}
    }

    private String doAuthenticatedPost(String url, JSONObject requestBody) {

	logger.debug("POST " + url);

	try {
	    String token = congreeTokenManager.getAccessTokenAsString();

	    HttpClient client = newHttpClient();
	    HttpPost request = new HttpPost(url);
	    // The JSON object is sent as its string form, with matching Accept and Content-type
	    // headers set below.
	    StringEntity params = new StringEntity(requestBody.toString());
	    request.setEntity(params);
	    request.setHeader("Accept", "application/json");
	    request.setHeader("Content-type", "application/json");
	    request.addHeader("Authorization", "bearer " + token);
	    HttpResponse response = client.execute(request);

	    return getResponseContent(response);
	} catch (IOException e) {
	    throw new UncheckedIOException(e);
	}
    }

    private String getResponseContent(HttpResponse response) {
	try {

	    // The status is only logged, not checked, so an error body is returned like a success and
	    // parsed by the caller.
	    String result = IOUtils.toString(response.getEntity().getContent(), UTF8);

	    logger.debug("Returned status code: '" + response.getStatusLine().getStatusCode() + "'");

	    logger.debug("Returned status reason: '" + response.getStatusLine().getReasonPhrase() + "'");

	    return result;

	} catch (IOException e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * Asks the congree web api for a check on given text
     *
     * @param profileId   the id of the ruleset
     * @param pageId      page to check
     * @param languageKey language of page
     */
    @Override
    public JsonCongreeCheckedLevel updateScore(String profileId, long pageId, @Nullable String languageKey) {

	JsonCongreeCheckedLevel result = new JsonCongreeCheckedLevel();

	// A missing profile may arrive as the literal string "null"; both that and an empty id return
	// null without any request.
	if (StringUtils.isNotEmpty(profileId) && !StringUtils.equals(profileId, "null")) {

	    String content = congreeScrollTranslationsService.getEditorContent(pageId, languageKey);

	    try {
		// Blank content, or an empty paragraph with or without a single line break, compared after
		// the same XHTML normalization, is scored 0 without calling the API.
		if (StringUtils.isBlank(content) || StringUtils
				.equals(content, XhtmlUtil.enforceValidXhtml("<p></p>")) || StringUtils.equals(content,
				XhtmlUtil.enforceValidXhtml("<p><br clear=\"none\"></br></p>"))) {

		    // Stores the zero score right away under the page id as a string, with the current
		    // time in milliseconds.
		    result = new JsonCongreeCheckedLevel(profileId, 0d, System.currentTimeMillis());
		    contentManager.update("" + pageId, languageKey, result);

		    return result;
		}

		JSONObject requestBody = createLinguisticCheckBodyRequest(content);
		String pageCheckUrl = configurationManager.getConfig().getPageCheckUrl();

		// The page check URL is a format string whose placeholder takes the profile id; URLEncoder
		// turns spaces into '+', which is swapped for %20, so "My Rules" becomes "My%20Rules".
		String responseContent = doAuthenticatedPost(
				String.format(pageCheckUrl, URLEncoder.encode(profileId, UTF8).replace("+", "%20")),
				requestBody);

		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode jsonNode = objectMapper.readTree(responseContent);

		// Without a "Reporting" node the result stays the empty default object and nothing is
		// stored; the service's "Message" is logged instead.
		if (jsonNode.get("Reporting") != null) {
		    Double releaseLevel = jsonNode.get("Reporting").get("ReleaseLevel").doubleValue();
		    logger.debug("Returned release Level: '" + releaseLevel + "'");

		    result = new JsonCongreeCheckedLevel(profileId, releaseLevel, System.currentTimeMillis());
		    contentManager.update("" + pageId, languageKey, result);
		} else {
		    logger.error(
				    "Returned error - release level can't be parsed due to:'" + jsonNode.get("Message") + "'");
		}

		return result;
	    } catch (IOException e) {
		throw new UncheckedIOException(e);
	    }
	} else {
	    return null;
	}
    }

    /**
     * Requests only the reporting section, which carries the ReleaseLevel read in updateScore, and
     * turns off term, context-mapping and candidate extraction.
     */
    private JSONObject createLinguisticCheckBodyRequest(String content) {
	JSONObject requestBody = new JSONObject();
	JSONObject options = new JSONObject();
	requestBody.put("Xml", content);
	options.put("IncludeValidTerms", false);
	options.put("IncludeReporting", true);
	options.put("IncludeContextMapping", false);
	options.put("ExtractTermCandidates", false);
	requestBody.put("Options", options);
	return requestBody;
    }

    @Override
    public List<String> updateScore() {
	throw new NotImplementedException("bulk check not yet implemented!");
    }

    @Override
    public List<JsonProfile> getProfiles(@Nullable String language) {

	String rulesetsUrl = configurationManager.getConfig().getRuleSetsUrl();
	String languageUrl = configurationManager.getConfig().getLanguageUrl();

	List<JsonProfile> results = new ArrayList<>();

	// With no language (empty or the string "null"), one GET lists the rulesets and all are
	// returned except "Congree Standard", matched ignoring case.
	if (StringUtils.isEmpty(language) || StringUtils.equals(language, "null")) {

	    try {
		// get rulesets from api
		ObjectMapper objectMapper = new ObjectMapper();

		String rulesetsResponse = doAuthenticatedGet(rulesetsUrl);
		JsonRuleSet ruleSet = objectMapper.readValue(rulesetsResponse, JsonRuleSet.class);

		List<String> rulesets = ruleSet.getAvailableRuleSets();
		for (String ruleset : rulesets) {

		    if (!StringUtils.equalsIgnoreCase(ruleset, "Congree Standard")) {
			results.add(new JsonProfile(ruleset));
			logger.debug("Added ruleset '" + ruleset + "'");
		    }
		}
	    } catch (IOException e) {
		throw new RuntimeException(e);
	    }
	} else {
	    // Underscores become hyphens before comparing with each ruleset's language, so "de_DE" is
	    // compared as "de-DE".
	    language = StringUtils.replace(language, "_", "-");

	    try {
		// get rulesets from api
		ObjectMapper objectMapper = new ObjectMapper();

		String rulesetsResponse = doAuthenticatedGet(rulesetsUrl);
		JsonRuleSet ruleSet = objectMapper.readValue(rulesetsResponse, JsonRuleSet.class);

		List<String> rulesets = ruleSet.getAvailableRuleSets();
		for (String ruleset : rulesets) {

		    // Each ruleset costs one more GET for its language settings, so N rulesets take N+1
		    // requests.
		    String rulesetResponse = doAuthenticatedGet(
				    String.format(languageUrl, URLEncoder.encode(ruleset, UTF8).replace("+", "%20")));
		    JsonNode jsonNode = objectMapper.readTree(rulesetResponse);
		    String rulesetLanguage = jsonNode.get("LanguageSettings").get("Language").textValue();

		    logger.debug("Found rulesetLanguage '" + rulesetLanguage + "'");

		    logger.debug("Found ruleset '" + ruleset + "'");

		    // A ruleset matches if its language equals the requested key or the alternative key
		    // supplied by the translations service.
		    if (StringUtils.equals(language, rulesetLanguage) || StringUtils
				    .equals(congreeScrollTranslationsService.getAlternativeLanguageKey(language),
						    rulesetLanguage)) {

			if (!StringUtils.equalsIgnoreCase(ruleset, "Congree Standard")) {
			    results.add(new JsonProfile(ruleset));
			    logger.debug("Added ruleset '" + ruleset + "'");
			}
		    }
		}
	    } catch (IOException e) {
		throw new RuntimeException(e);
	    }

	}
	// Empty when no ruleset matches or only "Congree Standard" was returned.
	return results;
    }

}
