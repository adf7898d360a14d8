/*
 * Supplies the current user's locale and, in test mode, looks up translated text from a
 * ResourceBundle instead of the running application. The test-mode flag, bundle name and bundle
 * are static, so enableTestMode affects every caller in the same class loader from then on. In
 * test mode, getRemoteUserLocale returns English and does not touch the Spring container.
 */
package com.k15t.confluence.congree.commons;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.spring.container.ContainerManager;

import jakarta.annotation.Nullable;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class I18n {

    private static Logger logger = LoggerFactory.getLogger(I18n.class);

    /**
     * There is no method that switches test mode off again; once enabled it stays on for the life
     * of the class.
     */
    private static boolean isTest = false;
    private static String baseName = null;
    private static ResourceBundle testModeBundle;

    public static void enableTestMode() {
        enableTestMode(null);
    }

    public static void enableTestMode(@Nullable String baseName) {
        I18n.isTest = true;
        I18n.baseName = baseName;
        // ResourceBundle.getBundle throws MissingResourceException when the bundle cannot be
        // found. That exception propagates out of enableTestMode.
        I18n.testModeBundle = baseName != null ? ResourceBundle.getBundle(baseName) : null;
    }

    public static Locale getRemoteUserLocale() {
        if (isTest) {
            return Locale.ENGLISH;
        } else {
            // The locale manager is fetched from the container by bean name on every call. The
            // user comes from the current thread's authenticated user.
            LocaleManager localeManager = (LocaleManager) ContainerManager.getComponent("localeManager");
            return localeManager.getLocale(AuthenticatedUserThreadLocal.get());
        }
    }

    private static String getTextInTestMode(String key, Object... args) {
        if (I18n.baseName != null) {
            String formatString = null;
            try {
                formatString = testModeBundle.getString(key);
            } catch (MissingResourceException ignored) {
            }
            // Both a missing key and an empty value return the key itself. A present value is
            // formatted instead: for example, "Hello {0}" with the argument "World" gives "Hello
            // World".
            if (StringUtils.isEmpty(formatString)) {
                return key;
            } else {
                return MessageFormat.format(formatString, args);
            }
        } else {
            logger.warn("The baseName for the I18n class in test mode is not set, can only return the key " + key);
            return key;
        }
    }

}
