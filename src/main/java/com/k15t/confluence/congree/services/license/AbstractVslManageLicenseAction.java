package com.k15t.confluence.congree.services.license;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.k15t.vsl.base.SimpleLicenseService;

import org.apache.commons.lang3.StringUtils;

/**
 * The licence page: shows whether the licence is valid and why not, installs a posted licence and
 * removes it when the posted text is empty. Only for Confluence administrators.
 */
public abstract class AbstractVslManageLicenseAction extends ConfluenceActionSupport {

    private final SimpleLicenseService licenseService;
    private String licenseString;

    protected AbstractVslManageLicenseAction(SimpleLicenseService licenseService, FormatSettingsManager formatSettingsManager) {
        this.licenseService = licenseService;
    }

    @Override
    public boolean isPermitted() {
        return permissionManager.isConfluenceAdministrator(getAuthenticatedUser());
    }

    public String execute() {
        return isPermitted() ? "success" : "notpermitted";
    }

    public String update() {
        if (!isPermitted()) {
            return "notpermitted";
        }
        if (StringUtils.isBlank(licenseString)) {
            licenseService.removeLicense();
        } else {
            licenseService.installLicense(licenseString.trim());
        }
        return "success";
    }

    public void setLicenseString(String licenseString) {
        this.licenseString = licenseString;
    }

    public String getLicenseString() {
        return licenseService.getLicense().orElse("");
    }

    /**
     * The reason the licence is refused, null when it is valid.
     */
    public String getLicenseError() {
        try {
            licenseService.validateLicense();
            return null;
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
    }
}
