/*
 * Loads LanguageConfig objects from plugin settings under a fixed key and caches each hit in a
 * RequestLevelCache. XStream maps the stored class name onto DefaultLanguageConfig, so data stored
 * under that name deserialises into this type.
 */
package com.k15t.confluence.congree.integration.copycat;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.k15t.confluence.congree.commons.AbstractPluginSettingsDaoHelper;
import com.thoughtworks.xstream.XStream;

public class LanguageConfigDao extends AbstractPluginSettingsDaoHelper<LanguageConfig> {

    public static final String BANDANA_KEY = "com.k15t.scroll.versions.services.translations.impl.DefaultScrollTranslationManager";

    private RequestLevelCache<LanguageConfig> cache = new RequestLevelCache<>(ScrollLanguageManager.class.getName() + ".spaceLanguageConfigRequestCache.", LanguageConfig.class);

    public LanguageConfigDao(PluginSettingsFactory pluginSettingsFactory) {
        super(BANDANA_KEY, false, pluginSettingsFactory);
    }

    @Override
    protected LanguageConfig getDefaultValue() {
        // Null means nothing is stored, and callers build their own default.
        return null;
    }

    @Override
    protected void doMapping(XStream xStream) {
        xStream.alias("com.k15t.scroll.versions.model.translation.DefaultLanguageConfig", DefaultLanguageConfig.class);
    }

    @Override
    public LanguageConfig load(String spaceKey) {
        LanguageConfig config = cache.cacheGet(spaceKey);
        // Only non-null results are cached. A space without a config is read from plugin settings
        // again on every load.
        if (config == null) {
            config = super.load(spaceKey);
            if (config != null) {
                cache.cachePut(spaceKey, config);
            }
        }

        return config;
    }
}
