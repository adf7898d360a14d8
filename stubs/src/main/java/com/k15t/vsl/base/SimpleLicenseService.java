/* Stand-in for the plugin maker's own library class of the same name (it cannot be had here); see README. */
package com.k15t.vsl.base;

import java.time.Instant;
import java.util.Optional;

/**
 * Keeps the licence in its store and refuses every licence: the vendor's verification cannot be
 * had here, so no licence is ever valid.
 */
public class SimpleLicenseService {

    private final LicenseStore licenseStore;

    public SimpleLicenseService(LicenseStore licenseStore, Instant now, String publicKey) {
        this.licenseStore = licenseStore;
    }

    public Optional<String> getLicense() {
        return licenseStore.getLicense();
    }

    public void installLicense(String licenseString) {
        licenseStore.storeLicense(licenseString);
    }

    public void removeLicense() {
        licenseStore.removeLicense();
    }

    /** Throws IllegalStateException with the reason the licence is refused. */
    public void validateLicense() {
        if (licenseStore.getLicense().isEmpty()) {
            throw new IllegalStateException("No license installed.");
        }
        throw new IllegalStateException("The installed license cannot be verified.");
    }
}
