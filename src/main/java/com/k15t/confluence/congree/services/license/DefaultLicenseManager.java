/*
 * Adapts the licence service, which signals a refused licence with IllegalStateException, to the
 * checked LicenseException of the LicenseManager contract.
 */
package com.k15t.confluence.congree.services.license;

import com.k15t.vsl.base.SimpleLicenseService;

import org.springframework.stereotype.Component;

@Component
public class DefaultLicenseManager implements LicenseManager {

    private final SimpleLicenseService licenseService;

    public DefaultLicenseManager(SimpleLicenseService licenseService) {
        this.licenseService = licenseService;
    }

    @Override
    public void validateLicense() throws LicenseException {
        try {
            licenseService.validateLicense();
        } catch (IllegalStateException e) {
            // Keeps the service's message and the original exception as the cause.
            throw new LicenseException(e);
        }
    }
}
