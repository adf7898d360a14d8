/*
 * Looks up the language setup of a space by its key.
 */
package com.k15t.confluence.congree.integration.copycat;

public interface ScrollLanguageManager {

    LanguageConfig getLanguageConfig(String spaceKey);
}
