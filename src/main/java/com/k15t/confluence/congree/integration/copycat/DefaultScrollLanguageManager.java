/*
 * A Spring component that serves per-space language configs from plugin settings. The DAO is only
 * created in afterPropertiesSet, so getLanguageConfig works only after Spring has initialised the
 * bean. A space with nothing stored gets a new DefaultLanguageConfig with English as the original
 * language and an empty language set.
 */
package com.k15t.confluence.congree.integration.copycat;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultScrollLanguageManager implements ScrollLanguageManager, InitializingBean {

    private final static Logger logger = LoggerFactory.getLogger(DefaultScrollLanguageManager.class);

    @Autowired
    private final PluginSettingsFactory pluginSettingsFactory;
    private LanguageConfigDao languageDao = null;

    public DefaultScrollLanguageManager(PluginSettingsFactory pluginSettingsFactory) {
        this.pluginSettingsFactory = pluginSettingsFactory;
    }

    public void afterPropertiesSet() {
        this.languageDao = new LanguageConfigDao(pluginSettingsFactory);
    }

    @Override
    public LanguageConfig getLanguageConfig(String spaceKey) {
        // The cast expects the stored config to be a DefaultLanguageConfig; any other
        // LanguageConfig type fails with ClassCastException.
        DefaultLanguageConfig config = (DefaultLanguageConfig) languageDao.load(spaceKey);
        if (config == null) {
            // The fallback is neither saved nor cached, so each call for such a space builds a
            // fresh one.
            config = new DefaultLanguageConfig(spaceKey);
        }
        return config;
    }
}
