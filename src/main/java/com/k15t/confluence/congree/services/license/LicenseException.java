package com.k15t.confluence.congree.services.license;

/**
 * The licence was refused; the cause holds the reason.
 */
public class LicenseException extends Exception {

    public LicenseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
