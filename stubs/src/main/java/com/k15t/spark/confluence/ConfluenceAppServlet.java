/* Stand-in for the plugin maker's own library class of the same name (it cannot be had here); see README. */
package com.k15t.spark.confluence;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.k15t.spark.base.MessageBundleProvider;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * Serves the app in the class path folder named by the init parameter "resource-path" (from the
 * folder in the system property spark.dev.dir when in dev mode): its index.html, rendered as a
 * template. Users who are not signed in are sent to the login URL.
 */
public abstract class ConfluenceAppServlet extends HttpServlet {

    private final LoginUriProvider loginUriProvider;
    private final UserManager userManager;
    private final TemplateRenderer templateRenderer;

    protected ConfluenceAppServlet(LoginUriProvider loginUriProvider, UserManager userManager, TemplateRenderer templateRenderer,
            LocaleResolver localeResolver, ApplicationProperties applicationProperties, ApplicationContext applicationContext) {
        this.loginUriProvider = loginUriProvider;
        this.userManager = userManager;
        this.templateRenderer = templateRenderer;
    }

    @Override
    public void init() throws ServletException {
        initMessageBundleProvider();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (userManager.getRemoteUsername(req) == null) {
            resp.sendRedirect(loginUriProvider.getLoginUri(URI.create(req.getRequestURL().toString())).toString());
            return;
        }
        String index = getServletConfig().getInitParameter("resource-path") + "/index.html";
        Map<String, Object> context = getVelocityContext(req);
        resp.setContentType("text/html;charset=UTF-8");
        if (isDevMode()) {
            String template = Files.readString(Path.of(System.getProperty("spark.dev.dir"), index), StandardCharsets.UTF_8);
            resp.getWriter().write(templateRenderer.renderFragment(template, context));
        } else {
            templateRenderer.render(index, context, resp.getWriter());
        }
    }

    protected abstract Map<String, Object> getVelocityContext(HttpServletRequest req);

    protected abstract MessageBundleProvider initMessageBundleProvider();

    protected abstract boolean isDevMode();
}
