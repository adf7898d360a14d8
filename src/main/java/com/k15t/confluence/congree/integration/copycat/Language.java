/*
 * Read-only view of one language in a space's translation setup, including whether it is the
 * original.
 */
package com.k15t.confluence.congree.integration.copycat;

import java.util.Locale;

public interface Language {

    enum Group {
        All
    }

    Locale getLocale();

    String getDisplayName();

    Group getGroup();

    boolean isOriginal();

    String getKey();
}
