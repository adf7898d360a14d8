/*
 * Represents a language as a Locale, with a flag for whether it is the original language and a
 * Group, which is Group.All when none is given. The string constructors parse keys such as "de_DE"
 * with LocaleUtils, and getKey returns the locale's toString form. Equality compares language,
 * country and a trimmed variant, so the isOriginal flag and the group never affect it.
 */
package com.k15t.confluence.congree.integration.copycat;

import com.k15t.confluence.congree.commons.I18n;

import jakarta.annotation.Nullable;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.Validate;

public class DefaultLanguage implements Language {

    private final Locale locale;
    private boolean isOriginal;
    private final Group group;

    public DefaultLanguage(Locale locale, boolean isOriginal, @Nullable Group group) {
        Validate.notNull(locale);
        // The locale is rebuilt from language, country and variant only, so any script or
        // extensions on the passed Locale are dropped.
        this.locale = new Locale(locale.getLanguage(), locale.getCountry(), locale.getVariant());
        this.isOriginal = isOriginal;
        this.group = group != null ? group : Group.All;
    }

    public DefaultLanguage(Locale locale, boolean isOriginal) {
        this(locale, isOriginal, null);
    }

    public DefaultLanguage(String languageKey, boolean isOriginal) {
        // LocaleUtils.toLocale throws IllegalArgumentException for a malformed key. A null key
        // yields a null Locale, which Validate.notNull rejects.
        this(LocaleUtils.toLocale(languageKey), isOriginal);
    }

    public DefaultLanguage(String languageKey) {
        this(languageKey, false);
    }

    public void setIsOriginal(boolean isOriginal) {
        this.isOriginal = isOriginal;
    }

    @Override
    public Locale getLocale() {
        return this.locale;
    }

    @Override
    public String getDisplayName() {
        return this.locale.getDisplayName(I18n.getRemoteUserLocale());
    }

    @Override
    public Group getGroup() {
        return group;
    }

    @Override
    public boolean isOriginal() {
        return isOriginal;
    }

    @Override
    public String getKey() {
        return this.locale.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultLanguage)) {
            return false;
        }

        DefaultLanguage that = (DefaultLanguage) o;

        if (!locale.getLanguage().equals(that.locale.getLanguage())) {
            return false;
        }
        if (!locale.getCountry().equals(that.locale.getCountry())) {
            return false;
        }
        // Variants are compared after getLocaleVariant trims them, so "POSIX_#x" and "POSIX" count
        // as equal.
        if (!this.getLocaleVariant(locale).equals(this.getLocaleVariant(that.locale))) {
            return false;
        }

        return true;
    }

    /**
     * Returns the variant of the given locale with any '_#' suffix removed.
     */
    private String getLocaleVariant(Locale locale) {
        if (locale.getVariant() == null) {
            return "";
        }

        // Everything from the first "_#" on is cut off, e.g. "abc_#Latn" gives "abc". A variant
        // without "_#" is returned unchanged.
        if (locale.getVariant().indexOf("_#") > -1) {
            return locale.getVariant().substring(0, locale.getVariant().indexOf("_#"));
        }
        return locale.getVariant();
    }

    @Override
    public int hashCode() {
        return locale.hashCode();
    }

    @Override
    public String toString() {
        return "DefaultLanguage{" +
                "locale=" + locale +
                ", isOriginal=" + isOriginal +
                '}';
    }

}
