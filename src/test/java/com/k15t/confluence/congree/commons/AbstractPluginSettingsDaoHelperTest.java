/*
 * Unit tests of two settings-backed stores: the configuration manager, and the space language
 * config DAO with its manager. Both are built on a HostServices object that serves as their
 * settings store. I18n test mode is switched on once for the class, before any test runs.
 */
package com.k15t.confluence.congree.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.k15t.confluence.congree.integration.copycat.DefaultLanguage;
import com.k15t.confluence.congree.integration.copycat.DefaultLanguageConfig;
import com.k15t.confluence.congree.integration.copycat.DefaultScrollLanguageManager;
import com.k15t.confluence.congree.integration.copycat.LanguageConfig;
import com.k15t.confluence.congree.integration.copycat.LanguageConfigDao;
import com.k15t.confluence.congree.services.config.DefaultConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.host.HostServices;

class AbstractPluginSettingsDaoHelperTest {

    /**
     * JUnit creates a new instance for each test method, so each test starts with its own settings
     * object.
     */
    private final HostServices settings = new HostServices("i18n");

    static {
        // Display names are looked up outside a host.
        I18n.enableTestMode();
    }

    @Test
    void storesAndReadsBackTheConfiguration() {
        DefaultConfigurationManager manager = new DefaultConfigurationManager(settings);
        // Nothing is stored yet, so getConfig returns null rather than an empty config.
        assertNull(manager.getConfig());

        IntegrationConfig config = new IntegrationConfig();
        config.setRestApiUrl("http://congree.test/api");
        config.setCwiUrl("http://congree.test/cwi");
        config.setAccessTokenUrl("http://congree.test/token");
        config.setThirdPartyIdentifier("confluence");
        // Without the trust secret, validate returns an empty string; once the secret is set, it
        // returns JSON that includes the secret.
        assertEquals("", manager.validate(config));
        config.setTrustCMSSecret("secret");
        assertTrue(manager.validate(config).contains("\"trustCMSSecret\":\"secret\""));

        IntegrationConfig stored = manager.updateConfig(config);
        // The stored config has the page check URL derived from restApiUrl by appending /check/%s,
        // with %s left as a placeholder.
        assertEquals("http://congree.test/api/check/%s", stored.getPageCheckUrl());
        assertEquals("secret", manager.getConfig().getTrustCMSSecret());
    }

    @Test
    void readsBackTheStoredLanguageConfigOfASpace() {
        DefaultLanguageConfig config = new DefaultLanguageConfig("DOC", new DefaultLanguage("de"));
        // The language code list is filled in place with two codes next to the original language.
        config.getLanguageCodes().addAll(List.of("de", "en_US"));
        new LanguageConfigDao(settings).store("DOC", config);

        DefaultScrollLanguageManager manager = new DefaultScrollLanguageManager(settings);
        // afterPropertiesSet is called by hand, as a container would call it after construction.
        manager.afterPropertiesSet();
        LanguageConfig loaded = manager.getLanguageConfig("DOC");
        assertEquals("de", loaded.getOriginal().getKey());
        // Both stored codes come back as languages, and the config counts as defined.
        assertEquals(2, loaded.getLanguages().size());
        assertTrue(loaded.isDefined());
        // A space with nothing stored gets a config whose original language is en.
        assertEquals("en", manager.getLanguageConfig("NONE").getOriginal().getKey());
    }

    @Test
    void refusesObjectsThatAreNotPersistable() {
        LanguageConfigDao dao = new LanguageConfigDao(settings);
        // A LanguageConfig that only implements the interface, not a DefaultLanguageConfig; store
        // refuses it with IllegalArgumentException.
        LanguageConfig notPersistable = new LanguageConfig() {
            public String getSpaceKey() {
                return "DOC";
            }

            public com.k15t.confluence.congree.integration.copycat.Language getOriginal() {
                return null;
            }

            public List<com.k15t.confluence.congree.integration.copycat.Language> getLanguages() {
                return List.of();
            }

            public boolean isDefined() {
                return false;
            }
        };
        assertThrows(IllegalArgumentException.class, () -> dao.store("DOC", notPersistable));
    }
}
