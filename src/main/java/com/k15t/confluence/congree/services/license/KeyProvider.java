package com.k15t.confluence.congree.services.license;

public class KeyProvider {

    /**
     * The vendor's public key that licences are verified with. It is not part of these sources, so
     * there is none to hand over.
     */
    public static String getPublicKey() {
        return null;
    }
}
