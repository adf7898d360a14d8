/*
 * Read-only view of a space's language setup: the original language and a list of languages.
 */
package com.k15t.confluence.congree.integration.copycat;

import java.util.List;

public interface LanguageConfig {

    String getSpaceKey();

    Language getOriginal();

    List<Language> getLanguages();

    boolean isDefined();
}
