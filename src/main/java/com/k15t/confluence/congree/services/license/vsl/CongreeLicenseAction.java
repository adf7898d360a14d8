/*
 * Passes the license service and format settings manager straight to the parent license management
 * action and adds no behavior of its own.
 */
package com.k15t.confluence.congree.services.license.vsl;

import com.atlassian.confluence.core.FormatSettingsManager;
import com.k15t.confluence.congree.services.license.AbstractVslManageLicenseAction;
import com.k15t.vsl.base.SimpleLicenseService;

public class CongreeLicenseAction extends AbstractVslManageLicenseAction {

    protected CongreeLicenseAction(SimpleLicenseService licenseService, FormatSettingsManager formatSettingsManager) {
        super(licenseService, formatSettingsManager);
    }
}
