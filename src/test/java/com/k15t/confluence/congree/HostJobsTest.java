/*
 * Integration tests that start one Host before all tests and stop it after them, then drive the
 * app's REST endpoints through HostHttp as admin, editor or anonymous. They check status codes and
 * bodies for page listing, configuration, the connection test, the proxy switch, the whitelist and
 * the refusals when no licence is installed. Some tests seed or inspect state through beans taken
 * from host.context(), such as PageContextManager and WhitelistManager. All tests share the host,
 * so configuration, whitelist and proxy mode written by one test stay for the next.
 */
package com.k15t.confluence.congree;

import static com.k15t.confluence.congree.HostHttp.call;
import static com.k15t.confluence.congree.HostHttp.createPage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.k15t.confluence.congree.data.PageContextManager;
import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.services.whitelist.WhitelistManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.Host;

/**
 * The jobs that need no Congree server, over HTTP through the stand-in host as it starts: with no
 * licence installed.
 */
class HostJobsTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * A complete configuration with all five fields; its URLs use the same localhost port 1
     * address that testsWhetherAUrlIsReachable expects to report false.
     */
    private static final String CONFIG = "{\"restApiUrl\":\"http://localhost:1/api\",\"cwiUrl\":\"http://localhost:1/cwi\","
            + "\"accessTokenUrl\":\"http://localhost:1/token\",\"thirdPartyIdentifier\":\"confluence\",\"trustCMSSecret\":\"secret\"}";

    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        // The start callback adds nothing to the context, so tests see the host's defaults.
        host = Host.start(0, ctx -> {
        });
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    void listsTheSpacesPagesNewestFirstWithTheirStoredResults() throws Exception {
        String older = createPage(host, "LIST", "Older", "<p>One</p>");
        // A short pause gives the two pages different creation times, so the newest-first order
        // checked below follows from creation time.
        Thread.sleep(5);
        String newer = createPage(host, "LIST", "Newer", "<p>Two</p>");
        // A checked level is stored for the older page directly through the bean, so the listing
        // has a stored result to return without any check being run.
        host.context().getBean(PageContextManager.class).update(older, null, new JsonCongreeCheckedLevel("Rules", 80, 1));

        // The request sends empty versionIds and languageKeys lists. The response is an array with
        // one entry per page, with its per-language data under languages, keyed here by "default".
        JsonNode pages = MAPPER.readTree(call(host, "PUT", "/rest/congree/1.0/api/space/LIST/pages", "editor",
                "{\"versionIds\":[],\"languageKeys\":[]}").body());
        assertEquals(newer, pages.get(0).get("id").asText());
        // The newer page has no stored check, yet its checkedProfiles array is present and empty;
        // calling size() on a missing node would fail.
        assertEquals(0, pages.get(0).get("languages").get("default").get("checkedProfiles").size());
        JsonNode olderPage = pages.get(1).get("languages").get("default");
        assertEquals("Older", olderPage.get("title").asText());
        // The stored 80 comes back as a JSON number and is read as a double.
        assertEquals(80.0, olderPage.get("checkedProfiles").get(0).get("releaseLevel").asDouble());

        // An anonymous caller gets 400, not 401 or 403.
        assertEquals(400, call(host, "PUT", "/rest/congree/1.0/api/space/LIST/pages", null, "{\"versionIds\":[],\"languageKeys\":[]}").statusCode());
        // A blank space key, sent as an encoded space, is refused with 400 as well.
        assertEquals(400, call(host, "PUT", "/rest/congree/1.0/api/space/%20/pages", "editor", "{\"versionIds\":[],\"languageKeys\":[]}").statusCode());
    }

    @Test
    void administratorsReadAndSaveTheConfiguration() throws Exception {
        assertEquals(200, call(host, "PUT", "/rest/congree/1.0/config/update", "admin", CONFIG).statusCode());
        // Both sides are compared as JSON trees, so key order and spacing don't matter; the trust
        // secret is returned to administrators as well.
        assertEquals(MAPPER.readTree(CONFIG), MAPPER.readTree(call(host, "GET", "/rest/congree/1.0/config/get", "admin", null).body()));

        // A configuration holding only restApiUrl fails validation with 406, and nothing is saved.
        assertEquals(406, call(host, "PUT", "/rest/congree/1.0/config/update", "admin", "{\"restApiUrl\":\"http://localhost:1/api\"}").statusCode());
        // Editors get 403 both for reading and for saving.
        assertEquals(403, call(host, "GET", "/rest/congree/1.0/config/get", "editor", null).statusCode());
        assertEquals(403, call(host, "PUT", "/rest/congree/1.0/config/update", "editor", CONFIG).statusCode());
    }

    @Test
    void testsWhetherAUrlIsReachable() throws Exception {
        // The host's own login page serves as a URL that can be reached; it is URL-encoded because
        // it travels in the URL query parameter.
        String reachable = URLEncoder.encode(host.baseUrl() + "/login.action", StandardCharsets.UTF_8);
        assertEquals("true", call(host, "GET", "/rest/congree/1.0/connection/test?URL=" + reachable, "admin", null).body());
        // An unreachable address and a string that is not a URL both give the body false, not an
        // error status.
        assertEquals("false", call(host, "GET", "/rest/congree/1.0/connection/test?URL=http%3A%2F%2Flocalhost%3A1%2F", "admin", null).body());
        assertEquals("false", call(host, "GET", "/rest/congree/1.0/connection/test?URL=no-url", "admin", null).body());
    }

    @Test
    void switchesTheProxy() throws Exception {
        // Each disabled or enabled path sets the mode and returns it as text, while state only
        // reports it. Order matters: state is read after disabled, and enabled is set last, so the
        // proxy stays enabled for the rest of the class.
        assertEquals("Proxy: disabled", call(host, "GET", "/rest/congree/1.0/support/proxy/disabled", "admin", null).body());
        assertEquals("Proxy: disabled", call(host, "GET", "/rest/congree/1.0/support/proxy/state", "admin", null).body());
        assertEquals("Proxy: enabled", call(host, "GET", "/rest/congree/1.0/support/proxy/enabled", "admin", null).body());
        // Editors may read the proxy state but not change it.
        assertEquals(403, call(host, "GET", "/rest/congree/1.0/support/proxy/disabled", "editor", null).statusCode());
        assertEquals("Proxy: enabled", call(host, "GET", "/rest/congree/1.0/support/proxy/state", "editor", null).body());
    }

    @Test
    void administratorsSaveTheWhitelistThatDecidesTheSpaces() throws Exception {
        // The whitelist travels as a JSON string, and the update echoes the saved value exactly.
        assertEquals("\"DOC, ab\"", call(host, "PUT", "/rest/congree/1.0/whitelist/update", "admin", "\"DOC, ab\"").body());
        assertEquals("\"DOC, ab\"", call(host, "GET", "/rest/congree/1.0/whitelist/get", "admin", null).body());
        assertEquals(403, call(host, "PUT", "/rest/congree/1.0/whitelist/update", "editor", "\"X\"").statusCode());

        WhitelistManager whitelist = host.context().getBean(WhitelistManager.class);
        // Matching ignores case and the space after the comma, so ab allows AB.
        assertTrue(whitelist.isAllowedForSpace("AB"));
        assertFalse(whitelist.isAllowedForSpace("OTHER"));
        // An empty whitelist allows every space again, which also lifts this test's restriction
        // for the other tests sharing the host.
        call(host, "PUT", "/rest/congree/1.0/whitelist/update", "admin", "\"\"");
        assertTrue(whitelist.isAllowedForSpace("OTHER"));
    }

    @Test
    void withoutALicenceTheTokenJobsAreRefused() throws Exception {
        // Testing the configuration and fetching a proxy token both answer 406 without a licence,
        // and the body carries the licence message.
        HttpResponse<String> test = call(host, "PUT", "/rest/congree/1.0/config/test", "admin", CONFIG);
        assertEquals(406, test.statusCode());
        assertTrue(test.body().contains("No license installed."), test.body());
        assertEquals(406, call(host, "GET", "/rest/congree/1.0/proxy/token", "editor", null).statusCode());

        // The automatic check of a saved page is refused too, and says so in the log.
        PrintStream err = System.err;
        // System.err is captured in a buffer so that the check's failure message, logged after the
        // save returns, can be waited for; autoflush makes each printed line reach the buffer at
        // once.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        String failed = "";
        try {
            // Marks the REFUSED space as enabled through its space-info property, so that saving a
            // page there starts the automatic check.
            call(host, "PUT", "/rest/api/space/REFUSED/property/K15tCongreeSpaceInfo", "admin", "{\"value\":{\"enabled\":true}}");
            // The expected log line names the new page's id, which is known only after createPage
            // returns.
            failed = "Congree check of page " + createPage(host, "REFUSED", "Refused", "<p>Text</p>") + " failed";
            // Polls up to 50 times at 100 ms, about five seconds, because the message appears some
            // time after the save.
            for (int i = 0; i < 50 && !log.toString(StandardCharsets.UTF_8).contains(failed); i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restored in finally so that a failing call cannot leave System.err captured for
            // later tests.
            System.setErr(err);
        }
        // The captured log is passed as the failure message, so a failing run shows what was
        // logged instead.
        assertTrue(log.toString(StandardCharsets.UTF_8).contains(failed), log.toString(StandardCharsets.UTF_8));
    }
}
