/*
 * Keeps one space-key whitelist for the whole instance as a serialized string in global plugin
 * settings, and decides from it whether the app may be used in a space. Writes go through update,
 * which runs validate (serialize, rejecting null) before storing and then returns get's read-back.
 * get deserializes the stored value and falls back to "[]". getWhiteList turns that string into a
 * key list, and exists and contains build on it. isAllowedForSpace grants access in three cases:
 * the space property marks the app enabled, no real whitelist is set, or the key is listed.
 */
package com.k15t.confluence.congree.services.whitelist.impl;

import com.atlassian.confluence.api.model.JsonString;
import com.atlassian.confluence.api.model.content.JsonSpaceProperty;
import com.atlassian.confluence.api.service.content.SpacePropertyService;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.k15t.confluence.congree.services.license.LicenseException;
import com.k15t.confluence.congree.services.license.LicenseManager;
import com.k15t.confluence.congree.services.whitelist.WhitelistManager;
import com.k15t.confluence.congree.utils.CongreeMappingUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultWhitelistManager implements WhitelistManager {

    private static final Logger logger = LoggerFactory.getLogger(DefaultWhitelistManager.class);

    /**
     * Settings key for the serialized whitelist string; update writes it and get reads it.
     */
    private static final String BANDANA_KEY_CONFIG = "com.k15t.confluence.congree.whitelist";

    @Autowired
    LicenseManager licenseManager;

    @Autowired
    private SpacePropertyService spacePropertyService;

    private final PluginSettings pluginSettings;

    public DefaultWhitelistManager(PluginSettingsFactory pluginSettingsFactory) {
        // Global settings mean the same whitelist applies to every space.
        this.pluginSettings = pluginSettingsFactory.createGlobalSettings();
    }

    @Override
    public String get() {
        try {
            // A failed license check is only logged; the stored whitelist is still returned.
            licenseManager.validateLicense();
        } catch (LicenseException e) {
            logger.error(e.getMessage());
        }

        Object object = pluginSettings.get(BANDANA_KEY_CONFIG);

        // Nothing stored (null), a non-string value or a blank string all give "[]".
        if (object instanceof String value && StringUtils.isNotBlank(value)) {
            try {
                return CongreeMappingUtils.deserialize(value, String.class);
            } catch (IOException e) {
                logger.error("Unable to deserialize JSON from Bandana '" + value + "': " + e.getMessage(), e);
                return "[]";
            }
        } else {
            return "[]";
        }
    }

    @Override
    public String update(String spaceKeys) {
        // Throws IllegalArgumentException on null or unserializable input, so nothing is stored in
        // that case.
        String value = validate(spaceKeys);
        pluginSettings.put(BANDANA_KEY_CONFIG, value);
        // Returning get's read-back gives callers exactly what later reads will see.
        return get();
    }

    @Override
    public String validate(String spaceKeys) {
        if (spaceKeys == null) {
            throw new IllegalArgumentException("whitelist MUST be specified!");
        }

        try {
            return CongreeMappingUtils.serialize(spaceKeys);
        } catch (IOException e) {
            logger.error("Unable to serialize config: " + e.getMessage(), e);
            throw new IllegalArgumentException("provided whitelist is not valid");
        }
    }

    @Override
    public List<String> getWhiteList() {
        // Removes one leading and one trailing double quote, then all whitespace, then splits on
        // commas; for example "ABC, def" becomes ABC,def and then [ABC, def], while the "[]"
        // fallback becomes the single entry "[]".
        String stringWhiteList = get().replaceAll("^\"|\"$", "");
        String[] spaceKeys = StringUtils.deleteWhitespace(stringWhiteList).split(",");

        return Arrays.asList(spaceKeys);
    }

    @Override
    public boolean isAllowedForSpace(String spaceKey) {
        // The space property is checked first; exists and contains each read the settings again
        // through get.
        return appAlreadyEnabledForSpace(spaceKey) || !exists() || (exists() && contains(spaceKey));
    }

    private boolean appAlreadyEnabledForSpace(String spaceKey) {
        // fetchOrNull gives null when the space has no such property, which counts as not enabled.
        JsonSpaceProperty jsonSpaceProperty = spacePropertyService.find()
                .withSpaceKey(spaceKey)
                .withPropertyKey("K15tCongreeSpaceInfo")
                .fetchOrNull();

        if (jsonSpaceProperty != null) {
            JsonString jsonString = jsonSpaceProperty.getValue();
            String value = jsonString.getValue();
            // Exact string match, so the same JSON with spaces or other fields counts as not
            // enabled.
            return StringUtils.equals(value, "{\"enabled\":true}");
        }
        return false;
    }

    private boolean exists() {
        List<String> whitelist = getWhiteList();
        // if there is only an initial value then it is as if there is no whitelist
        if (whitelist.size() == 1 && (StringUtils.isEmpty(whitelist.get(0)) ||
                whitelist.get(0).equals("[]"))) {
            return false;
        }

        return !whitelist.isEmpty();
    }

    private boolean contains(String spaceKey){
        // Matching ignores case, so "abc" matches a listed "ABC".
        return getWhiteList().stream().anyMatch(spaceKey::equalsIgnoreCase);
    }
}
