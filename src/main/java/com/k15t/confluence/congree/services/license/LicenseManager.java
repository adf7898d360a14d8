/*
 * A single check that throws LicenseException when the licence is refused.
 */
package com.k15t.confluence.congree.services.license;

public interface LicenseManager {

    void validateLicense() throws LicenseException;
}
