/*
 * Integration tests that fetch the app's HTML screens from one shared Host as admin, editor or
 * anonymous and check the markup of the space tools, whitelist, configuration and licence pages.
 * They also check the meta tags the pages carry for the editor. The tests write shared state
 * (whitelist, configuration, licence and the proxy-disable system property), so what one test
 * writes stays for the next. The property is cleared when the class ends.
 */
package com.k15t.confluence.congree;

import static com.k15t.confluence.congree.HostHttp.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.Host;

/**
 * The screens, over HTTP through the stand-in host as it starts.
 */
class ScreensTest {

    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = Host.start(0, ctx -> {
        });
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        // The proxy-disable switch is a JVM-wide system property set by
        // editorMetaTagsFollowConfigurationAndProxyMode; clearing it stops it from reaching other
        // test classes running in the same JVM.
        System.clearProperty("k15t-congree-proxy-disable");
    }

    @Test
    void spaceToolsOnlyForPermittedUsersInWhitelistedSpaces() throws Exception {
        // Restricts the app to DOC, which puts OTHER off the whitelist below.
        call(host, "PUT", "/rest/congree/1.0/whitelist/update", "admin", "\"DOC\"");
        String page = call(host, "GET", "/plugins/congree/space-tools.action?key=DOC", "admin", null).body();
        assertTrue(page.contains("id=\"congree-space-tools\""), page);
        // The screen links back to itself, carrying the space key.
        assertTrue(page.contains("href=\"/plugins/congree/space-tools.action?key=DOC\""), page);

        String offWhitelist = call(host, "GET", "/plugins/congree/space-tools.action?key=OTHER", "admin", null).body();
        // Off the whitelist, the screen shows the not-permitted marker and has no tab, even for
        // admin.
        assertTrue(offWhitelist.contains("not-permitted"));
        assertFalse(offWhitelist.contains("space-tools-tab"));
        // An editor is refused even in a whitelisted space.
        assertTrue(call(host, "GET", "/plugins/congree/space-tools.action?key=DOC", "editor", null).body().contains("not-permitted"));
    }

    @Test
    void whitelistPageOnlyForAdministrators() throws Exception {
        assertTrue(call(host, "GET", "/plugins/congree/whitelist.action", "admin", null).body().contains("id=\"congree-whitelist\""));
        assertTrue(call(host, "GET", "/plugins/congree/whitelist.action", "editor", null).body().contains("not-permitted"));
    }

    @Test
    void configurationPageForSignedInUsers() throws Exception {
        // Any signed-in user, even an editor, gets the configuration page; only anonymous callers
        // are turned away.
        assertTrue(call(host, "GET", "/plugins/servlet/congree/admin", "editor", null).body().contains("id=\"congree-config\""));
        HttpResponse<String> anonymous = call(host, "GET", "/plugins/servlet/congree/admin", null, null);
        // HttpClient does not follow redirects by default, so the 302 itself is seen.
        assertEquals(302, anonymous.statusCode());
        // The login redirect carries the requested page in os_destination, so the user can return
        // to it.
        assertTrue(anonymous.headers().firstValue("Location").orElseThrow().contains("/login.action?os_destination="));
    }

    @Test
    void licencePageShowsTheRefusalAndKeepsTheLicence() throws Exception {
        assertTrue(call(host, "GET", "/plugins/congree/license.action", "admin", null).body().contains("No license installed."));
        // The licence is sent as a query parameter on a POST with no body. The page shows the
        // verification error and keeps the submitted string in its textarea.
        String installed = call(host, "POST", "/plugins/congree/update-license.action?licenseString=AAAB", "admin", null).body();
        assertTrue(installed.contains("The installed license cannot be verified."), installed);
        assertTrue(installed.contains(">AAAB</textarea>"));
        // Submitting an empty licence string brings back the no-licence message.
        assertTrue(call(host, "POST", "/plugins/congree/update-license.action?licenseString=", "admin", null).body()
                .contains("No license installed."));
        assertTrue(call(host, "GET", "/plugins/congree/license.action", "editor", null).body().contains("not-permitted"));
    }

    @Test
    void editorMetaTagsFollowConfigurationAndProxyMode() throws Exception {
        // No configuration has been saved on this host yet, so the tags report not configured and
        // not licensed, and no server URL is written.
        String unconfigured = call(host, "GET", "/plugins/congree/license.action", "admin", null).body();
        assertTrue(unconfigured.contains("<meta name=\"k15t-congree-is-configured\" content=\"false\">"));
        assertTrue(unconfigured.contains("<meta name=\"k15t-congree-is-licensed\" content=\"false\">"));
        assertFalse(unconfigured.contains("k15t-congree-server-url"));

        call(host, "PUT", "/rest/congree/1.0/config/update", "admin", "{\"restApiUrl\":\"http://congree.test/api\",\"cwiUrl\":"
                + "\"http://congree.test/x/cwi\",\"accessTokenUrl\":\"http://congree.test/token\",\"thirdPartyIdentifier\":\"confluence\","
                + "\"trustCMSSecret\":\"secret\"}");
        // With the proxy on, the server URLs point at the host's own proxy servlets, the key
        // parameter becomes the space context, and the trust secret stays out of the page.
        String proxied = call(host, "GET", "/plugins/congree/whitelist.action?key=DOC", "admin", null).body();
        assertTrue(proxied.contains("<meta name=\"k15t-congree-server-url\" content=\"" + host.baseUrl() + "/plugins/servlet/congree/api/proxy\">"));
        assertTrue(proxied.contains("content=\"" + host.baseUrl() + "/plugins/servlet/congree/cwi/proxy/cwi\""));
        assertTrue(proxied.contains("<meta name=\"k15t-congree-context\" content=\"space:DOC\" \\>"));
        assertFalse(proxied.contains("secret"));

        // The host keeps running, so the next request already sees the property and switches the
        // pages to direct mode.
        System.setProperty("k15t-congree-proxy-disable", "true");
        String direct = call(host, "GET", "/plugins/congree/license.action", "admin", null).body();
        // Direct mode writes the configured server URL and the trust secret into the page; with no
        // key parameter, no space context is written.
        assertTrue(direct.contains("<meta name=\"k15t-congree-server-url\" content=\"http://congree.test/api\">"));
        assertTrue(direct.contains("<meta name=\"k15t-congree-trust-cms-secret\" content=\"secret\">"));
        assertFalse(direct.contains("space:"));
    }
}
