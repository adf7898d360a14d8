/*
 * End-to-end tests that run the host and a local Congree server, then drive the plugin over HTTP
 * as the admin, editor and reviewer users. Setup runs once for all tests: it stores a config with
 * the secret the server accepts, plus English-German language setups for the spaces TR and AUTO,
 * so every test shares that state. The tests cover manual checks and the page listing, profile
 * filtering by language, automatic checks after a save, the config test, and the proxy endpoints,
 * including getting a token again after a wrong secret.
 */
package com.k15t.confluence.congree;

import static com.k15t.confluence.congree.HostHttp.call;
import static com.k15t.confluence.congree.HostHttp.createPage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.k15t.confluence.congree.data.PageContextManager;
import com.k15t.confluence.congree.events.ContentUpdatedEventListener;
import com.k15t.confluence.congree.integration.copycat.DefaultLanguage;
import com.k15t.confluence.congree.integration.copycat.DefaultLanguageConfig;
import com.k15t.confluence.congree.integration.copycat.LanguageConfigDao;
import com.k15t.confluence.congree.services.license.LicenseManager;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.congree.CongreeServer;
import standin.host.Host;

/**
 * The jobs that call Congree, behind the licence check (a licence manager that passes, from test
 * code), with both stand-ins started.
 */
class CongreeJobsTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Two translation macros, one per language, so each language's text can be checked on its own;
     * the manual check scores the German one.
     */
    private static final String TRANSLATED_BODY =
            "<table data-macro-name=\"sv-translation\" data-macro-parameters=\"language=en\"><tr><td><p>This is a really simple text</p></td></tr></table>"
            + "<table data-macro-name=\"sv-translation\" data-macro-parameters=\"language=de\"><tr><td><p>Das ist eigentlich sehr einfacher Text</p></td></tr></table>";

    private static CongreeServer congree;
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        // The server settings come from the stub file, with only the port overridden to 0; the
        // real port is read back through congree.port() when the config is built.
        ObjectNode settings = (ObjectNode) MAPPER.readTree(Files.readString(Path.of("stubs/congree-server.json")));
        settings.put("port", 0);
        congree = new CongreeServer(settings);
        // Registers a primary LicenseManager bean whose validateLicense does nothing. The outer
        // lambda is the bean supplier, and the inner one is the empty method body.
        host = Host.start(0, ctx -> ctx.registerBean("passingLicenseManager", LicenseManager.class, () -> () -> {
        }, bd -> bd.setPrimary(true)));
        // Every later test relies on this stored config; proxyUrlsReachCongreeWithTheUsersToken
        // changes it and ends by storing it again.
        assertEquals(200, call(host, "PUT", "/rest/congree/1.0/config/update", "admin", config("change-me")).statusCode());
        for (String space : List.of("TR", "AUTO")) {
            DefaultLanguageConfig languages = new DefaultLanguageConfig(space, new DefaultLanguage("en"));
            // English is the original and German the second language, and "en" and "de" are the
            // language keys used in the checks and listings below.
            languages.getLanguageCodes().addAll(List.of("en", "de"));
            // Written straight through the DAO into the host's plugin settings bean, not through
            // REST.
            new LanguageConfigDao(host.context().getBean("pluginSettingsFactory", PluginSettingsFactory.class)).store(space, languages);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        congree.stop();
    }

    private static String config(String secret) {
        String url = "http://localhost:" + congree.port();
        // JSON built by hand. All three URLs point at the same server, the CWI URL under /cwi and
        // the token URL at /token; only the secret varies between calls.
        return "{\"restApiUrl\":\"" + url + "\",\"cwiUrl\":\"" + url + "/cwi\",\"accessTokenUrl\":\"" + url + "/token\","
                + "\"thirdPartyIdentifier\":\"confluence\",\"trustCMSSecret\":\"" + secret + "\"}";
    }

    @Test
    void checkPageStoresTheLevelOfItsLanguageAndListsIt() throws Exception {
        String pageId = createPage(host, "TR", "Translated", TRANSLATED_BODY);

        // The language key de selects the German macro's text on the page.
        HttpResponse<String> check = call(host, "PUT", "/rest/congree/1.0/api/check", "editor",
                "{\"profileId\":\"Technical German\",\"pageId\":\"" + pageId + "\",\"languageKey\":\"de\"}");
        assertEquals(200, check.statusCode());
        // "Das ist eigentlich sehr einfacher Text": two of six words are flagged.
        assertEquals(67.0, MAPPER.readTree(check.body()).get("releaseLevel").asDouble());

        // Empty versionIds with languageKeys [de] lists TR's pages with their German context;
        // pages.get(0) is this page because it is the only page created in TR.
        JsonNode pages = MAPPER.readTree(call(host, "PUT", "/rest/congree/1.0/api/space/TR/pages", "editor",
                "{\"versionIds\":[],\"languageKeys\":[\"de\"]}").body());
        // The listing repeats the check's 67.0, four of six words passing, rounded.
        JsonNode german = pages.get(0).get("languages").get("de");
        assertEquals("Translated", german.get("title").asText());
        assertEquals("Technical German", german.get("checkedProfiles").get(0).get("profileId").asText());
        assertEquals(67.0, german.get("checkedProfiles").get(0).get("releaseLevel").asDouble());

        // A blank profile id is refused with 400.
        assertEquals(400, call(host, "PUT", "/rest/congree/1.0/api/check", "editor",
                "{\"profileId\":\"\",\"pageId\":\"" + pageId + "\",\"languageKey\":\"de\"}").statusCode());

        // Words with umlauts reach Congree whole (the tests run with a default charset that is not UTF-8).
        String umlauts = createPage(host, "UMLAUTS", "Umlauts", "<p>Diese \u00dcbersetzung ist sehr sch\u00f6n</p>");
        // UMLAUTS has no stored language setup and the page has no translation macro, so the check
        // sends a null language key. "Diese Übersetzung ist sehr schön" has five words, and 80.0
        // is four of five passing, counted as in the German example.
        assertEquals(80.0, MAPPER.readTree(call(host, "PUT", "/rest/congree/1.0/api/check", "editor",
                "{\"profileId\":\"Technical German\",\"pageId\":\"" + umlauts + "\",\"languageKey\":null}").body()).get("releaseLevel").asDouble());
    }

    @Test
    void profilesMatchTheLanguageOrItsRegionalVariant() throws Exception {
        // Both a plain language (de) and a regional variant (en_US) narrow the list. en_US yields
        // only Technical English, not Marketing English, and without the parameter all three rule
        // sets come back.
        assertEquals("[{\"id\":\"Technical German\"}]", call(host, "GET", "/rest/congree/1.0/api/profiles?language=de", "editor", null).body());
        assertEquals("[{\"id\":\"Technical English\"}]", call(host, "GET", "/rest/congree/1.0/api/profiles?language=en_US", "editor", null).body());
        assertEquals("[{\"id\":\"Technical German\"},{\"id\":\"Technical English\"},{\"id\":\"Marketing English\"}]",
                call(host, "GET", "/rest/congree/1.0/api/profiles", "editor", null).body());
    }

    @Test
    void savingAPageInAnEnabledSpaceChecksEachLanguageAndProfile() throws Exception {
        // Turns on automatic checks for AUTO through the space property before the page exists, so
        // that the page's creation is itself checked.
        call(host, "PUT", "/rest/api/space/AUTO/property/K15tCongreeSpaceInfo", "admin", "{\"value\":{\"enabled\":true}}");
        String pageId = createPage(host, "AUTO", "Automatic", TRANSLATED_BODY);
        // Three levels in all: English has two profiles, as asserted below, which leaves one for
        // German.
        String stored = awaitLevels(pageId, 3, null);

        // This update replaces the whole body; the second wait needs three levels that are each
        // newer than every earlier one, so the first results cannot satisfy it.
        call(host, "PUT", "/rest/api/content/" + pageId, "admin", "{\"body\":{\"storage\":{\"value\":\"<p>Really simple</p>\"}}}");
        stored = awaitLevels(pageId, 3, stored);
        JsonNode english = MAPPER.readTree(stored).get("en").get("checkedProfiles");
        assertEquals(2, english.size());
        // findValue returns the first releaseLevel it finds, so this reads the first English
        // profile's score for "Really simple".
        assertEquals(50.0, english.findValue("releaseLevel").asDouble());

        // A check scheduled for a version that is no longer current does nothing.
        ContentUpdatedEventListener listener = host.context().getBean(ContentUpdatedEventListener.class);
        // listener.new builds an inner-class item tied to this listener. Version 1 is the page's
        // first version, and the update above replaced it.
        listener.new CheckQueueItem(Long.parseLong(pageId), 1, "admin").run();
        assertEquals(stored, storedLevels(pageId));
    }

    private String storedLevels(String pageId) {
        // Reads the page's stored per-language JSON; awaitLevels treats null as nothing stored
        // yet.
        return host.context().getBean(PageContextManager.class).get(host.services().getById(Long.parseLong(pageId)));
    }

    /** Waits until the page has levels for this many profiles, all checked after the previous value was stored. */
    private String awaitLevels(String pageId, int count, String previous) throws Exception {
        // Polls up to 100 times, 100 ms apart, about ten seconds, because the checks finish after
        // the save has returned.
        for (int i = 0; i < 100; i++) {
            String stored = storedLevels(pageId);
            // A value equal to the previous one is skipped at once, so earlier levels never count
            // as new.
            if (stored != null && !stored.equals(previous)) {
                List<JsonNode> levels = MAPPER.readTree(stored).findValues("timeChecked");
                // since is the newest timeChecked in the previous value, or 0 on the first wait.
                // Example: earlier times of 100, 120 and 130 give 130, and a new set passes only
                // if every time in it is above 130.
                long since = previous == null ? 0 : MAPPER.readTree(previous).findValues("timeChecked").stream().mapToLong(JsonNode::asLong).max().getAsLong();
                // Both the count and the times must match, so a value where only two of three
                // profiles have been rechecked keeps the loop waiting.
                if (levels.size() == count && levels.stream().allMatch(time -> time.asLong() > since)) {
                    return stored;
                }
            }
            Thread.sleep(100);
        }
        // The last stored value goes into the message to show how far the checks got.
        throw new AssertionError("No levels stored for page " + pageId + ": " + storedLevels(pageId));
    }

    @Test
    void testConfigFetchesATokenAndCallsTheRuleSets() throws Exception {
        // The right secret gives the body true, and a wrong one gives status 406.
        assertEquals("true", call(host, "PUT", "/rest/congree/1.0/config/test", "admin", config("change-me")).body());
        HttpResponse<String> wrongSecret = call(host, "PUT", "/rest/congree/1.0/config/test", "admin", config("wrong"));
        assertEquals(406, wrongSecret.statusCode());
    }

    @Test
    void proxyUrlsReachCongreeWithTheUsersToken() throws Exception {
        // Congree's token JSON comes back as is and carries access_token.
        assertTrue(MAPPER.readTree(call(host, "GET", "/rest/congree/1.0/proxy/token", "editor", null).body()).has("access_token"));
        // The api proxy forwards to the REST API base, so /rulesets here lists the rule sets.
        assertTrue(call(host, "GET", "/plugins/servlet/congree/api/proxy/rulesets", "editor", null).body().contains("Technical German"));
        // %20 stays encoded in the forwarded URI, so a rule set name with a space reaches Congree
        // whole.
        HttpResponse<String> ruleSet = call(host, "GET", "/plugins/servlet/congree/api/proxy/rulesets/Technical%20German", "editor", null);
        assertEquals("{\"LanguageSettings\":{\"Language\":\"de-DE\"}}", ruleSet.body());
        // The cwi proxy uses the part of the CWI URL before its last "/", the server root, so
        // /cwi/app.js is requested there, and the server's not-found text comes back through the
        // proxy.
        HttpResponse<String> cwi = call(host, "GET", "/plugins/servlet/congree/cwi/proxy/cwi/app.js", "editor", null);
        assertTrue(cwi.body().contains("No resource at /cwi/app.js"), cwi.body());

        // A refused token is not kept: once the secret is right, the same user gets one.
        call(host, "PUT", "/rest/congree/1.0/config/update", "admin", config("wrong"));
        // reviewer has asked for no token before in this class, so this is a fresh request under
        // the wrong secret.
        assertEquals(406, call(host, "GET", "/rest/congree/1.0/proxy/token", "reviewer", null).statusCode());
        // Storing the right secret again also leaves the shared config as setup stored it, for the
        // tests that follow.
        call(host, "PUT", "/rest/congree/1.0/config/update", "admin", config("change-me"));
        assertTrue(MAPPER.readTree(call(host, "GET", "/rest/congree/1.0/proxy/token", "reviewer", null).body()).has("access_token"));
    }
}
