/* Stand-in for the plugin maker's own library class of the same name (it cannot be had here); see README. */
package com.k15t.vsl.base;

import java.util.Optional;

public interface LicenseStore {

    Optional<String> getLicense();

    void storeLicense(String licenseString);

    void removeLicense();
}
