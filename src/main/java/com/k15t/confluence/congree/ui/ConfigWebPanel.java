/*
 * Renders HTML meta tags that tell the page's client code the app name, the version, whether the
 * license and the integration config are valid, and where to send its calls. getHtml builds the
 * whole string, and writeHtml only writes that result. Connection tags appear only when the config
 * is valid. A system property then chooses one of two sets of URLs: the configured host URLs as
 * stored, or proxy paths under the Confluence canonical base URL. A system context tag follows,
 * plus a space context tag when the render context has a space key.
 */
package com.k15t.confluence.congree.ui;

import com.atlassian.plugin.web.api.model.WebPanel;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.message.I18nResolver;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.license.LicenseException;
import com.k15t.confluence.congree.services.license.LicenseManager;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ConfigWebPanel implements WebPanel {

    private final LicenseManager congreeLicenseManager;
    private final ConfigurationManager configurationManager;
    private final I18nResolver i18n;
    private final ApplicationProperties applicationProperties;

    protected ConfigWebPanel(final LicenseManager congreeLicenseManager,
                             final ConfigurationManager configurationManager,
                             final I18nResolver i18n,
                             final ApplicationProperties applicationProperties) {
        this.congreeLicenseManager = congreeLicenseManager;
        this.configurationManager = configurationManager;
        this.i18n = i18n;
        this.applicationProperties = applicationProperties;
    }

    public String getHtml(Map<String, Object> context) {
        // Starts as licensed; only a LicenseException from validation turns it off.
        boolean isLicensed = true;
        try {
            congreeLicenseManager.validateLicense();
        } catch (LicenseException e) {
            isLicensed = false;
        }

        IntegrationConfig integrationConfig = configurationManager.getConfig();
        // A missing config counts as not configured, which also leaves out every URL tag below.
        boolean isConfigured = false;
        if (integrationConfig != null) {
            isConfigured = integrationConfig.isValid();
        }

        StringBuffer result = new StringBuffer();
        result.append("<meta name=\"k15t-congree-name\" content=\"" + i18n.getText("app-name") + "\">\n");
        result.append("<meta name=\"k15t-congree-version\" content=\"" + i18n.getText("app-version") + "\">\n");
        result.append("<meta name=\"k15t-congree-is-licensed\" content=\"" + isLicensed + "\">\n");
        result.append("<meta name=\"k15t-congree-is-configured\" content=\"" + isConfigured + "\">\n");
        // True only when both the license and the config check pass.
        result.append("<meta name=\"k15t-congree-can-use\" content=\"" + (isLicensed && isConfigured) + "\">\n");

        if (isConfigured) {
            // The comparison ignores case, so "TRUE" also turns on direct mode; an unset or other
            // value uses the proxy branch.
            if (StringUtils.equalsIgnoreCase(System.getProperty("k15t-congree-proxy-disable"), "true")) {
                //add integration config values for direct access to the configured hosts
                result.append("<meta name=\"k15t-congree-proxy-disable\" content=\"true\">\n");
                // Direct mode puts the configured values on the page as stored, including the
                // identifier and the trust value.
                result.append("<meta name=\"k15t-congree-server-url\" content=\"" + integrationConfig.getRestApiUrl() + "\">\n");
                result.append("<meta name=\"k15t-congree-cwi-url\" content=\"" + integrationConfig.getCwiUrl() + "\">\n");
                result.append("<meta name=\"k15t-congree-access-token-url\" content=\"" + integrationConfig.getAccessTokenUrl() + "\">\n");
                result.append("<meta name=\"k15t-congree-third-party-identifier\" content=\"" + integrationConfig.getThirdPartyIdentifier() + "\">\n");
                result.append("<meta name=\"k15t-congree-trust-cms-secret\" content=\"" + integrationConfig.getTrustCMSSecret() + "\">\n");
            } else {
                // add proxy servlet URLs for calls towards the configured hosts
                result.append("<meta name=\"k15t-congree-server-url\" content=\"" + applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/plugins/servlet/congree/api/proxy" + "\">\n");
                // Only the last path segment of the configured CWI URL is kept: for a URL ending
                // in "/editor" the tag points to base +
                // "/plugins/servlet/congree/cwi/proxy/editor", and a URL with no slash leaves the
                // segment empty.
                result.append("<meta name=\"k15t-congree-cwi-url\" content=\"" + applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/plugins/servlet/congree/cwi/proxy/" + StringUtils.substringAfterLast(integrationConfig.getCwiUrl(), "/") + "\">\n");
                // Token requests go to this app's REST endpoint, not to the configured token URL.
                result.append("<meta name=\"k15t-congree-access-token-url\" content=\"" + applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/rest/congree/1.0/proxy/token" + "\">\n");
                result.append("<meta name=\"k15t-congree-third-party-identifier\" content=\"" + integrationConfig.getThirdPartyIdentifier() + "\">\n");
            }

            // The system context is always sent once the config is valid; the space context is
            // added as a second tag.
            result.append("<meta name=\"k15t-congree-context\" content=\"system:Confluence\" \\>\n");

            // Outside a space the render context has no "spacekey" entry, so only the system
            // context is sent.
            Object spaceKey = context.get("spacekey");
            if (spaceKey != null) {
                result.append("<meta name=\"k15t-congree-context\" content=\"space:" + spaceKey.toString() + "\" \\>\n");
            }
        }

        return result.toString();
    }

    public void writeHtml(Writer writer, Map<String, Object> context) throws IOException {
        // Output is identical to getHtml for the same context.
        writer.write(getHtml(context));
    }
}
