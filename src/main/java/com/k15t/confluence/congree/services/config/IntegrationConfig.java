/*
 * Holds the five connection settings, each marked Persistable, and derives the Congree endpoint
 * URLs from the REST API base. The derived getters and the validity check carry JsonIgnore, so
 * only the five settings appear in JSON.
 */
package com.k15t.confluence.congree.services.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.k15t.confluence.congree.commons.Persistable;

import org.apache.commons.lang3.StringUtils;

/**
 * The global settings that connect the plugin to the Congree web API.
 */
@Persistable
public class IntegrationConfig {

    @Persistable
    private String restApiUrl;

    @Persistable
    private String cwiUrl;

    @Persistable
    private String accessTokenUrl;

    @Persistable
    private String thirdPartyIdentifier;

    @Persistable
    private String trustCMSSecret;

    public String getRestApiUrl() {
        return restApiUrl;
    }

    public void setRestApiUrl(String restApiUrl) {
        this.restApiUrl = restApiUrl;
    }

    public String getCwiUrl() {
        return cwiUrl;
    }

    public void setCwiUrl(String cwiUrl) {
        this.cwiUrl = cwiUrl;
    }

    public String getAccessTokenUrl() {
        return accessTokenUrl;
    }

    public void setAccessTokenUrl(String accessTokenUrl) {
        this.accessTokenUrl = accessTokenUrl;
    }

    public String getThirdPartyIdentifier() {
        return thirdPartyIdentifier;
    }

    public void setThirdPartyIdentifier(String thirdPartyIdentifier) {
        this.thirdPartyIdentifier = thirdPartyIdentifier;
    }

    public String getTrustCMSSecret() {
        return trustCMSSecret;
    }

    public void setTrustCMSSecret(String trustCMSSecret) {
        this.trustCMSSecret = trustCMSSecret;
    }

    @JsonIgnore
    public String getRuleSetsUrl() {
        return restApiUrl + "/rulesets";
    }

    /**
     * A format string: the rule set name goes into the %s.
     */
    @JsonIgnore
    public String getLanguageUrl() {
        // Example: String.format(getLanguageUrl(), "Technical German") gives
        // <base>/rulesets/Technical German; nothing here encodes the name.
        return restApiUrl + "/rulesets/%s";
    }

    /**
     * A format string: the rule set name goes into the %s.
     */
    @JsonIgnore
    public String getPageCheckUrl() {
        // Filled the same way as the language URL, with String.format and the rule set name.
        return restApiUrl + "/check/%s";
    }

    @JsonIgnore
    public boolean isValid() {
        // isNoneBlank fails on any null, empty or whitespace-only value, so all five settings are
        // required.
        return StringUtils.isNoneBlank(restApiUrl, cwiUrl, accessTokenUrl, thirdPartyIdentifier, trustCMSSecret);
    }
}
