/*
 * Registers a Spring factory that builds the plugin's license service, with the license kept in
 * plugin settings under the fixed plugin key. Spring calls getObject to build the instance,
 * getObjectType to learn its type, and, because isSingleton returns true, reuses the one instance
 * it built.
 */
package com.k15t.confluence.congree.services.license.vsl;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.k15t.confluence.congree.services.license.KeyProvider;
import com.k15t.vsl.base.SimpleLicenseService;
import com.k15t.vsl.confluence.ConfluenceLicenseServiceFactory;

import java.time.Instant;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SimpleLicenseServiceFactoryBean implements FactoryBean<SimpleLicenseService> {

    @Autowired
    private PluginSettingsFactory pluginSettingsFactory;

    @Override
    public SimpleLicenseService getObject() {
        try {
            // Parses a one-element XML document before the service is built, so a dom4j parsing
            // failure stops bean creation with an unchecked exception instead of returning a
            // service.
            DocumentHelper.parseText("<initialize/>");
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }

        // Instant.now() is taken when the bean is created, and as a singleton that instant stays
        // the same for the lifetime of the container.
        return ConfluenceLicenseServiceFactory.withPluginSettingsLicenseStore(
                pluginSettingsFactory,
                "com.k15t.congree-connector-for-confluence",
                Instant.now(),
                KeyProvider.getPublicKey()
        );
    }

    @Override
    public Class<?> getObjectType() {
        return SimpleLicenseService.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
