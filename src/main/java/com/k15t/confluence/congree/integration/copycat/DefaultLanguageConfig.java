/*
 * Stores one space's language settings: a set of language codes and the code of the original
 * language. Both are turned into DefaultLanguage objects on each read. getLanguages builds a new
 * list on every call, flags the entry equal to the original, and sorts by display name in the
 * remote user's locale.
 */
package com.k15t.confluence.congree.integration.copycat;

import com.k15t.confluence.congree.commons.Persistable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.LocaleUtils;

@Persistable
public class DefaultLanguageConfig implements LanguageConfig {

    @Persistable
    private String spaceKey;

    @Persistable
    private Set<String> languageCodes = new HashSet<>();

    @Persistable
    private String originalLanguageCode = null;

    public DefaultLanguageConfig(String spaceKey, Language language) {
        this.spaceKey = spaceKey;
        // Without a language, the original defaults to Locale.ENGLISH, whose key is "en".
        this.originalLanguageCode = language != null ? language.getKey() : Locale.ENGLISH.toString();
    }

    public DefaultLanguageConfig(String spaceKey) {
        this(spaceKey, null);
    }

    /**
     * This leaves originalLanguageCode null, so validate throws until the code is set.
     */
    protected DefaultLanguageConfig() {
    }

    @Override
    public String getSpaceKey() {
        return this.spaceKey;
    }

    @Override
    public Language getOriginal() {
        return new DefaultLanguage(LocaleUtils.toLocale(this.originalLanguageCode), true);
    }

    @Override
    public List<Language> getLanguages() {
        // A null set is replaced by an empty one, so this call and later ones see an empty set.
        if (languageCodes == null) {
            languageCodes = new HashSet<>();
        }
        List<Language> languages = new ArrayList<>(languageCodes.size());
        for (String languageKey : languageCodes) {
            DefaultLanguage language = new DefaultLanguage(languageKey);
            // getOriginal parses the code again on every pass. Equality looks only at the locale,
            // so the flag does not influence the match.
            language.setIsOriginal(getOriginal().equals(language));
            languages.add(language);
        }

        Collections.sort(languages, new Comparator<Language>() {
            @Override
            public int compare(Language language, Language language2) {
                // A pair where either display name is null compares as equal. Collections.sort is
                // stable, so such entries keep their order.
                if (language.getDisplayName() != null && language2.getDisplayName() != null) {
                    return language.getDisplayName().compareTo(language2.getDisplayName());
                }
                return 0;
            }
        });
        return languages;
    }

    @Override
    public boolean isDefined() {
        return getLanguageCodes() != null && !getLanguageCodes().isEmpty();
    }

    public Set<String> getLanguageCodes() {
        return languageCodes;
    }

    /**
     * Each stored code is parsed and compared through DefaultLanguage.equals. So "de_DE" matches a
     * stored "de_DE" but not a stored "de". A stored code that cannot be parsed makes this throw.
     */
    public boolean hasLanguage(String languageKey) {
        Language refLanguage = new DefaultLanguage(languageKey, false);
        for (String language : this.languageCodes) {
            Language _language = new DefaultLanguage(language, false);
            if (_language.equals(refLanguage))
                return true;
        }
        return false;
    }

    public void validate() {
        if (this.originalLanguageCode == null) {
            throw new IllegalArgumentException("Original Language must be set");
        }
    }
}
