/*
 * Serves the admin configuration UI through the ConfluenceAppServlet base class, which takes all
 * its collaborators from the constructor. The overrides give the templates an empty Velocity
 * context, return no message bundle provider, and turn on dev mode only when the spark.dev.dir
 * system property is set to a non-blank value.
 */
package com.k15t.confluence.congree.ui.admin;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.k15t.spark.base.MessageBundleProvider;
import com.k15t.spark.confluence.ConfluenceAppServlet;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;

public class GlobalConfigSparkServlet extends ConfluenceAppServlet  {

    protected static final String SCROLL_TRANSLATIONS_PLUGIN_KEY = "com.k15t.scroll.scroll-translations";

    public GlobalConfigSparkServlet(LoginUriProvider loginUriProvider, UserManager userManager, TemplateRenderer templateRenderer, LocaleResolver localeResolver, ApplicationProperties applicationProperties, ApplicationContext applicationContext) {
        super(loginUriProvider, userManager, templateRenderer, localeResolver, applicationProperties, applicationContext);
    }

    @Override
    protected Map<String, Object> getVelocityContext(HttpServletRequest req) {
        // A new empty map for each request, so this servlet adds no template values.
        return new HashMap<>();
    }

    @Override
    protected MessageBundleProvider initMessageBundleProvider() {

        getServletConfig().getInitParameter("ng-translate-message-bundle");
        return null;
    }

    @Override
    protected boolean isDevMode() {
        // Any non-blank spark.dev.dir system property turns dev mode on; unset or blank leaves it
        // off.
        return StringUtils.isNotBlank(System.getProperty("spark.dev.dir"));
    }
}
