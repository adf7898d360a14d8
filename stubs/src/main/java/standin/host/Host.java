/*
 * Stand-in for the Confluence host (it cannot be had here): the one start class; see README. It does
 * the host's part and no more: one Spring context of the host's services and the plugin's components,
 * the modules of atlassian-plugin.xml created through it, served on localhost with Jetty.
 */
package standin.host;

import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.web.api.model.WebPanel;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.k15t.confluence.congree.ComponentImporter;

import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Path;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Host {

    private final HostServices services;
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    private final Server server;
    private final Map<String, ActionModule> actions = new HashMap<>();
    private final List<WebPanel> headerPanels = new ArrayList<>();
    private final List<WebItem> spaceToolsItems = new ArrayList<>();

    private record ActionModule(Class<?> type, String method, Map<String, String> params, Map<String, String> results) {
    }

    private record WebItem(String label, String link, BaseConfluenceCondition condition) {
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8090"));
        start(port, ctx -> {
        });
        System.out.println("Confluence stand-in with the plugin on http://localhost:" + port);
    }

    /** Starts the host on the port (0: a free one); addBeans may register further beans before the context starts. */
    public static Host start(int port, Consumer<AnnotationConfigApplicationContext> addBeans) throws Exception {
        return new Host(port, addBeans);
    }

    private Host(int port, Consumer<AnnotationConfigApplicationContext> addBeans) throws Exception {
        Element plugin = new SAXReader().read(getClass().getResource("/atlassian-plugin.xml")).getRootElement();
        services = new HostServices(plugin.element("resource").attributeValue("location"));
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);

        // The host's services, named as ComponentImporter imports them.
        TemplateRenderer renderer = new VelocityTemplateRenderer();
        for (Field field : ComponentImporter.class.getDeclaredFields()) {
            ComponentImport componentImport = field.getAnnotation(ComponentImport.class);
            Object service = field.getType() == TemplateRenderer.class ? renderer
                    : field.getType().isInstance(services) ? services : new FragmentOutputFactory();
            registerBean(componentImport.value().isEmpty() ? field.getName() : componentImport.value(), field.getType(), service);
        }
        registerBean("localeManager", HostServices.class, services);
        addBeans.accept(context);
        context.scan("com.k15t.confluence.congree");
        context.refresh();
        ContainerManager.setContext(context);
        services.setExtractors(() -> context.getBeansWithAnnotation(ExportAsService.class).values().stream()
                .filter(Extractor2.class::isInstance).map(Extractor2.class::cast).toList());

        ServletContextHandler handler = new ServletContextHandler("/");
        handler.addFilter(new FilterHolder((Filter) (req, resp, chain) -> {
            HttpServletRequest request = (HttpServletRequest) req;
            AuthenticatedUserThreadLocal.setUser(services.getUser(basicUser(request)));
            StaticHttpContext.setActiveRequest(request);
            try {
                chain.doFilter(req, resp);
            } finally {
                AuthenticatedUserThreadLocal.setUser(null);
                StaticHttpContext.setActiveRequest(null);
            }
        }), "/*", null);
        handler.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig().register(new HostRestResource(services))
                .register(JacksonFeature.class))), "/rest/api/*");
        loadModules(plugin, handler);
        handler.addServlet(new ServletHolder(new ActionServlet()), "*.action");
        server.setHandler(handler);
        server.start();
        services.setBaseUrl("http://localhost:" + connector.getLocalPort());
    }

    private <T> void registerBean(String name, Class<T> type, Object bean) {
        context.registerBean(name, type, () -> type.cast(bean));
    }

    /** HTTP Basic sign-in: any name signs in, whatever the password. */
    private static String basicUser(HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        // Confluence checks the password after the colon, but this stub never reads it. A decoded
        // value with no colon, such as "bob", gives indexOf -1, then Math.max(0, -1) = 0, so the
        // user name is empty and that empty name still signs in.
        return credentials.substring(0, Math.max(0, credentials.indexOf(':')));
    }

    private Object create(String className) throws ClassNotFoundException {
        return context.getAutowireCapableBeanFactory().createBean(Class.forName(className));
    }

    private void loadModules(Element plugin, ServletContextHandler handler) throws Exception {
        for (Element module : plugin.elements()) {
            switch (module.getName()) {
                case "rest" -> {
                    ResourceConfig resources = new ResourceConfig().register(JacksonFeature.class);
                    resources.registerInstances(context.getBeansWithAnnotation(Path.class).values().stream()
                            .filter(bean -> bean.getClass().getPackageName().startsWith(module.elementText("package"))).toArray());
                    handler.addServlet(new ServletHolder(new ServletContainer(resources)),
                            "/rest" + module.attributeValue("path") + "/" + module.attributeValue("version") + "/*");
                }
                case "servlet" -> {
                    ServletHolder holder = new ServletHolder((HttpServlet) create(module.attributeValue("class")));
                    for (Element param : module.elements("init-param")) {
                        holder.setInitParameter(param.elementText("param-name"), param.elementText("param-value"));
                    }
                    handler.addServlet(holder, "/plugins/servlet" + module.elementText("url-pattern"));
                }
                // Every web panel goes into the page head and every web item becomes a space tools
                // tab, whatever location the module names; Confluence places each module by its
                // location.
                case "web-panel" -> headerPanels.add((WebPanel) create(module.attributeValue("class")));
                case "web-item" -> spaceToolsItems.add(new WebItem(services.getText(module.element("label").attributeValue("key")),
                        module.elementText("link"), (BaseConfluenceCondition) create(module.element("condition").attributeValue("class"))));
                case "xwork" -> {
                    for (Element pkg : module.elements("package")) {
                        for (Element action : pkg.elements("action")) {
                            Map<String, String> params = new LinkedHashMap<>();
                            action.elements("param").forEach(param -> params.put(param.attributeValue("name"), param.getText()));
                            Map<String, String> results = new HashMap<>();
                            action.elements("result").forEach(result -> results.put(result.attributeValue("name"), result.getText()));
                            actions.put(pkg.attributeValue("namespace") + "/" + action.attributeValue("name") + ".action",
                                    new ActionModule(Class.forName(action.attributeValue("class")), action.attributeValue("method"),
                                            params, results));
                        }
                    }
                }
                // Any other module kind gets no handling in this stub, so it has no effect here.
                default -> {
                }
            }
        }
    }

    /** Runs the plugin's actions, and the host's sign-in page. */
    private class ActionServlet extends HttpServlet {

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // Signing in here is an HTTP Basic challenge instead of Confluence's login form; once
            // signed in, the page redirects to os_destination, or to the base URL when that
            // parameter is missing.
            if (req.getServletPath().equals("/login.action")) {
                if (AuthenticatedUserThreadLocal.get() == null) {
                    resp.setHeader("WWW-Authenticate", "Basic realm=\"Confluence\"");
                    resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                } else {
                    String destination = req.getParameter("os_destination");
                    resp.sendRedirect(destination != null ? destination : services.getBaseUrl(null));
                }
                return;
            }
            ActionModule module = actions.get(req.getServletPath());
            if (module == null) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            if (AuthenticatedUserThreadLocal.get() == null) {
                String url = req.getRequestURL() + (req.getQueryString() != null ? "?" + req.getQueryString() : "");
                resp.sendRedirect(services.getLoginUri(URI.create(url)).toString());
                return;
            }
            try {
                // Only the action method runs here, with none of the interceptors Confluence wraps
                // around an action. The params from atlassian-plugin.xml and the request are bound
                // by this code, taking only the first value of each request parameter.
                Object action = context.getAutowireCapableBeanFactory().createBean(module.type());
                BeanWrapperImpl properties = new BeanWrapperImpl(action);
                module.params().forEach(properties::setPropertyValue);
                req.getParameterMap().forEach((name, values) -> {
                    if (properties.isWritableProperty(name)) {
                        properties.setPropertyValue(name, values[0]);
                    }
                });
                Method method = module.type().getMethod(module.method());
                PermittedMethods permitted = method.getAnnotation(PermittedMethods.class);
                if (permitted != null && !Arrays.asList(permitted.value()).contains(HttpMethod.valueOf(req.getMethod()))) {
                    resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                    return;
                }
                String result = (String) method.invoke(action);
                StringWriter content = new StringWriter();
                // Every result is rendered as a template named by the result's text, so a result's
                // type, such as a redirect, is never read.
                context.getBean(TemplateRenderer.class).render(module.results().get(result), Map.of("action", action), content);
                resp.setContentType("text/html;charset=UTF-8");
                resp.getWriter().write(page(action, content.toString()));
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }

        /** The host's page around an action's content: the header web panels, and on space pages the space tools tabs. */
        private String page(Object action, String content) {
            String spaceKey = action instanceof AbstractSpaceAction spaceAction ? spaceAction.getSpaceKey() : null;
            Map<String, Object> panelContext = new HashMap<>();
            StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n");
            if (spaceKey != null) {
                panelContext.put("spacekey", spaceKey);
            }
            headerPanels.forEach(panel -> page.append(panel.getHtml(panelContext)));
            page.append("</head>\n<body>\n");
            // Space tools are shown to the space's administrators.
            if (spaceKey != null && services.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.ADMINISTER, new Space(spaceKey))) {
                Map<String, Object> itemContext = Map.of("space", new Space(spaceKey), "spaceKey", spaceKey);
                for (WebItem item : spaceToolsItems) {
                    if (item.condition().shouldDisplay(itemContext)) {
                        String link = context.getBean(TemplateRenderer.class).renderFragment(item.link(), itemContext);
                        page.append("<nav><a class=\"space-tools-tab\" href=\"").append(link).append("\">").append(item.label()).append("</a></nav>\n");
                    }
                }
            }
            return page.append(content).append("\n</body>\n</html>\n").toString();
        }
    }

    public HostServices services() {
        return services;
    }

    public AnnotationConfigApplicationContext context() {
        return context;
    }

    public String baseUrl() {
        return services.getBaseUrl(null);
    }

    public void stop() throws Exception {
        server.stop();
        context.close();
    }
}
