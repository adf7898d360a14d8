/*
 * Tests which spaces DefaultWhitelistManager allows. Its space property service and licence
 * manager are set by reflection to one HostServices object and a lambda licence manager that
 * throws nothing.
 */
package com.k15t.confluence.congree.services.whitelist;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.k15t.confluence.congree.services.whitelist.impl.DefaultWhitelistManager;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import standin.host.HostServices;

class DefaultWhitelistManagerTest {

    private final HostServices host = new HostServices("i18n");
    private final DefaultWhitelistManager whitelist = new DefaultWhitelistManager(host);

    DefaultWhitelistManagerTest() {
        // The same HostServices object serves as both settings and space properties, so
        // setSpaceProperty below is seen by the manager.
        ReflectionTestUtils.setField(whitelist, "spacePropertyService", host);
        ReflectionTestUtils.setField(whitelist, "licenseManager", (com.k15t.confluence.congree.services.license.LicenseManager) () -> {
        });
    }

    @Test
    void decidesWhichSpacesMayUseTheApp() {
        assertTrue(whitelist.isAllowedForSpace("ANY"), "no whitelist: every space");

        // The quotes and the spaces around each entry are stripped, so this JSON string yields DOC
        // and ab.
        whitelist.update("\" DOC , ab \"");
        assertTrue(whitelist.isAllowedForSpace("DOC"));
        assertTrue(whitelist.isAllowedForSpace("AB"), "case is ignored");
        assertFalse(whitelist.isAllowedForSpace("OTHER"));

        // A space off the whitelist is still allowed when its space-info property holds exactly
        // {"enabled":true}.
        host.setSpaceProperty("OTHER", "K15tCongreeSpaceInfo", "{\"enabled\":true}");
        assertTrue(whitelist.isAllowedForSpace("OTHER"), "already enabled");
        host.setSpaceProperty("OTHER", "K15tCongreeSpaceInfo", "{\"enabled\": true}");
        assertFalse(whitelist.isAllowedForSpace("OTHER"), "only the exact stored text counts");
    }
}
