/*
 * Fetches OAuth2 password-grant tokens per user from the configured access token URL and caches
 * the parsed JSON response in a cluster cache keyed by the user's lower name. getAccessToken asks
 * the cache for the current thread's user; on a miss the loader only proceeds when the key equals
 * that same user, validates the license, posts the form and returns the JSON or throws
 * CacheNullElementException. getTestAccessTokenAsString calls the fetch directly with a
 * caller-supplied config, so its token is never cached. Entries expire 15 minutes after their last
 * access.
 */
package com.k15t.confluence.congree.services.token.impl;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.k15t.confluence.congree.integration.CacheNullElementException;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.license.LicenseException;
import com.k15t.confluence.congree.services.license.LicenseManager;
import com.k15t.confluence.congree.services.token.CongreeTokenManager;
import com.k15t.confluence.congree.services.webapi.impl.DefaultCongreeClient;

import jakarta.annotation.Nonnull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultCongreeTokenManager implements CongreeTokenManager {

    private final static Logger logger = LoggerFactory.getLogger(DefaultCongreeTokenManager.class);

    private final CacheManager cacheManager;
    private final ConfigurationManager configurationManager;
    private final LicenseManager licenseManager;

    private static final String CACHE_KEY_OAUTHUSERTOKEN = "com.k15t.congree.oauthusertoken.cache";
    /**
     * Built once in the constructor and never replaced; one entry per user lower name, holding the
     * whole token response.
     */
    private Cache<String, JsonNode> oauthUserTokenCache;

    public DefaultCongreeTokenManager(CacheManager cacheManager,
		    ConfigurationManager configurationManager,
		    LicenseManager licenseManager) {

	this.cacheManager = cacheManager;
	this.configurationManager = configurationManager;
	this.licenseManager = licenseManager;

	// Because the cache has a loader, a miss in get() runs load(); the settings make it a remote
	// cache that replicates by invalidation, so other nodes drop their copy instead of receiving
	// the token.
	this.oauthUserTokenCache = this.cacheManager.getCache(CACHE_KEY_OAUTHUSERTOKEN,
			new CacheLoader<String, JsonNode>() {
			    @Nonnull
			    public JsonNode load(@Nonnull String userLowerName) {
				// The key must be non-blank and equal to the current thread's user, so a load only
				// ever fetches for whoever is calling; with no logged-in user both sides are
				// "anonymous", which passes and is sent as the username.
				if (!StringUtils.isBlank(userLowerName) && StringUtils
						.equals(userLowerName, getAuthenticatedUserLowerName())) {
				    logger.debug("Attempting to load oauth token for user: " + userLowerName);

				    IntegrationConfig config = configurationManager.getConfig();

				    JsonNode oauthToken;
				    try {
					oauthToken = _getOAuthToken(config, userLowerName);
				    } catch (LicenseException e) {
					// A license failure is thrown as the same exception type as a failed login, so
					// callers of get() receive no LicenseException.
					throw new CacheNullElementException();
				    }

				    if (oauthToken != null) {
					return oauthToken;
				    } else {
					// Throwing instead of returning null means no value is stored for this user,
					// so the next get() tries the endpoint again.
					throw new CacheNullElementException(
							"Unable to retrieve oauth token for user: " + userLowerName);
				    }
				} else {
				    throw new CacheNullElementException("oauth token can't be loaded for another user.");
				}
			    }
			},
			new CacheSettingsBuilder().remote()
					.replicateViaInvalidation()
					.expireAfterAccess(15, TimeUnit.MINUTES)
					.build());
    }

    /**
     * Validates the license before any network call. An answer other than 200 gives null, so no
     * error body is taken for a token. IOExceptions become RuntimeExceptions.
     */
    private JsonNode _getOAuthToken(IntegrationConfig config, String userLowerName) throws LicenseException {

	this.licenseManager.validateLicense();

	try {

	    HttpClient client = DefaultCongreeClient.newHttpClient();
	    HttpPost request = new HttpPost(config.getAccessTokenUrl());
	    request.setHeader("Accept", "application/json");

	    // Fixed client id, scope and password grant with the "trustcms" auth type; the user's
	    // lower name is the username and the shared secret from the config is the password.
	    List<NameValuePair> params = new ArrayList<>();
	    params.add(new BasicNameValuePair("client_id", "CongreeWebAPI"));
	    params.add(new BasicNameValuePair("scope", "webApi"));
	    params.add(new BasicNameValuePair("grant_type", "password"));
	    params.add(new BasicNameValuePair("congree_auth_type", "trustcms"));
	    params.add(new BasicNameValuePair("username", userLowerName));
	    params.add(new BasicNameValuePair("password", config.getTrustCMSSecret()));
	    params.add(new BasicNameValuePair("third_party_identifier", config.getThirdPartyIdentifier()));
	    request.setEntity(new UrlEncodedFormEntity(params));

	    logger.debug("Before executing POST request to '" + config.getAccessTokenUrl()
			    + "' – to retrieve OAuth2 bearer token.");

	    HttpResponse response = client.execute(request);

	    logger.debug(
			    "Trying to authenticate user '" + userLowerName + "' – retrieving OAuth2 bearer token.");

	    // The body is read in full before the status is checked, so the stream is consumed on both
	    // success and error.
	    String result = IOUtils.toString(response.getEntity().getContent(), StandardCharsets.UTF_8);

	    logger.debug("Executed authentication");
	    logger.debug("Authentication returned status code: '" + response.getStatusLine().getStatusCode() + "'");
	    logger.debug("Authentication returned status reason: '" + response.getStatusLine().getReasonPhrase() + "'");
	    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
		return null;
	    }

	    ObjectMapper objectMapper = new ObjectMapper();
	    // The whole response object is returned and cached, not only its access_token field.
	    return objectMapper.readTree(result);

	} catch (IOException e) {
	    throw new RuntimeException(e);
	}

    }

    /**
     * Falls back to "anonymous" when no user is bound to the thread, so the cache key and the
     * loader's comparison use the same value.
     */
    private String getAuthenticatedUserLowerName() {
	ConfluenceUser user = AuthenticatedUserThreadLocal.get();
	return (user != null ? user.getLowerName() : "anonymous");
    }

    @Override
    public JsonNode getAccessToken() {
	// A miss runs the loader for this user; its failures reach the caller as exceptions, not as a
	// null result.
	return this.oauthUserTokenCache.get(getAuthenticatedUserLowerName());
    }

    @Override
    public String getAccessTokenAsString() {
	JsonNode jsonNode = getAccessToken();
	// Returns null when the response has no "access_token" field.
	JsonNode accessTokenNode = jsonNode.get("access_token");
	if (accessTokenNode != null) {
	    // asText also turns a non-text node into its string form, for example a numeric token.
	    return accessTokenNode.asText();
	}
	return null;
    }

    @Override
    public String getTestAccessTokenAsString(IntegrationConfig config) throws LicenseException {
	// Uses the passed config instead of the stored one and skips the cache, so every call hits the
	// endpoint; a non-200 answer or a missing access_token gives null, while a LicenseException
	// goes to the caller.
	JsonNode jsonNode = _getOAuthToken(config, getAuthenticatedUserLowerName());
	if (jsonNode != null) {
	    JsonNode accessTokenNode = jsonNode.get("access_token");
	    if (accessTokenNode != null) {
		return accessTokenNode.asText();
	    }
	}
	return null;
    }

}
