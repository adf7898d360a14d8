/*
 * Tests DefaultLicenseManager over a SimpleLicenseService made by its factory bean, whose settings
 * factory is set by reflection to a HostServices object. Validation throws LicenseException, with
 * the service's message as the cause. installLicense writes the string into global settings.
 */
package com.k15t.confluence.congree.services.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.k15t.confluence.congree.services.license.vsl.SimpleLicenseServiceFactoryBean;
import com.k15t.vsl.base.SimpleLicenseService;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import standin.host.HostServices;

class DefaultLicenseManagerTest {

    @Test
    void refusesWithoutAndWithAStoredLicence() {
        HostServices host = new HostServices("i18n");
        SimpleLicenseServiceFactoryBean factory = new SimpleLicenseServiceFactoryBean();
        // The field is set by reflection because no container injects it here.
        ReflectionTestUtils.setField(factory, "pluginSettingsFactory", host);
        SimpleLicenseService service = factory.getObject();
        DefaultLicenseManager licenseManager = new DefaultLicenseManager(service);

        LicenseException none = assertThrows(LicenseException.class, licenseManager::validateLicense);
        assertEquals("No license installed.", none.getCause().getMessage());

        // The string is saved under the app's global settings key, but it fails verification, so
        // validation still throws, now with a different cause.
        service.installLicense("AAAB");
        assertEquals("AAAB", host.createGlobalSettings().get("com.k15t.congree-connector-for-confluence:vsl-license"));
        LicenseException stored = assertThrows(LicenseException.class, licenseManager::validateLicense);
        assertEquals("The installed license cannot be verified.", stored.getCause().getMessage());
    }
}
