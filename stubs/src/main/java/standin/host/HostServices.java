/*
 * Stand-in for the Confluence host's services (the host cannot be had here); see README. Plain
 * in-memory implementations: pages, content properties, the index and search, plugin settings, space
 * properties, users and permissions, transactions, caches, events, the editor format, i18n and URLs.
 */
package standin.host;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettings;
import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.JsonString;
import com.atlassian.confluence.api.model.content.JsonSpaceProperty;
import com.atlassian.confluence.api.service.content.SpacePropertyService;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.SynchronizationManager;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.DraftsTransitionHelper;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.TermQuery;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.EditorFormatService;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.user.User;

import jakarta.servlet.http.HttpServletRequest;

import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostServices implements PageManager, ContentPropertyManager, ConfluenceIndexer, SearchManager, SpacePropertyService,
        PluginSettingsFactory, UserAccessor, PermissionManager, UserManager, LocaleManager, LocaleResolver, TransactionTemplate,
        SynchronizationManager, CacheManager, EventPublisher, EditorFormatService, XmlEventReaderFactory, ApplicationProperties,
        LoginUriProvider, I18nResolver, SettingsManager, DraftsTransitionHelper, FormatSettingsManager {

    private static final Logger logger = LoggerFactory.getLogger(HostServices.class);
    public static final String ADMIN = "admin";

    private final Map<Long, Page> pages = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1000);
    private final Map<Long, Map<String, String>> contentProperties = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, String>> index = new ConcurrentHashMap<>();
    private final Map<String, PluginSettings> pluginSettings = new ConcurrentHashMap<>();
    private final Map<String, String> spaceProperties = new ConcurrentHashMap<>();
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private final ResourceBundle i18n;
    private String baseUrl;
    /** The plugin's exported index extractors, known once the plugin is up. */
    private Supplier<Collection<Extractor2>> extractors = List::of;

    public HostServices(String i18nBaseName) {
        this.i18n = ResourceBundle.getBundle(i18nBaseName);
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    void setExtractors(Supplier<Collection<Extractor2>> extractors) {
        this.extractors = extractors;
    }

    // --- pages ---

    /** Saves a new page, or a new version of the page with this id; indexes it and publishes the page event. */
    public Page savePage(Long id, String spaceKey, String title, String body) {
        Page page = id != null ? pages.get(id) : new Page();
        if (page == null) {
            return null;
        }
        if (id == null) {
            page.setId(nextId.incrementAndGet());
            page.setSpaceKey(spaceKey);
            pages.put(page.getId(), page);
        } else {
            page.setVersion(page.getVersion() + 1);
        }
        page.setTitle(title != null ? title : page.getTitle());
        page.setBodyAsString(body != null ? body : page.getBodyAsString());
        page.setLastModificationDate(new Date());
        // The page is indexed at once, so a search right after saving finds it; Confluence queues
        // reindexing instead.
        reIndex(page);
        publish(id == null ? new PageCreateEvent(this, page) : new PageUpdateEvent(this, page));
        return page;
    }

    @Override
    public ContentEntityObject getById(long id) {
        return pages.get(id);
    }

    @Override
    public AbstractPage getPage(long id) {
        return pages.get(id);
    }

    @Override
    public AbstractPage getAbstractPage(long id) {
        return pages.get(id);
    }

    @Override
    public String getStringProperty(ContentEntityObject entity, String key) {
        return contentProperties.getOrDefault(entity.getId(), Map.of()).get(key);
    }

    @Override
    public void setStringProperty(ContentEntityObject entity, String key, String value) {
        contentProperties.computeIfAbsent(entity.getId(), id -> new ConcurrentHashMap<>()).put(key, value);
    }

    // --- index and search ---

    @Override
    public void reIndex(ContentEntityObject entity) {
        AbstractPage page = (AbstractPage) entity;
        Map<String, String> document = new HashMap<>();
        document.put("content-id", page.getIdAsString());
        document.put("type", "page");
        document.put("spacekey", page.getSpaceKey());
        document.put("title", page.getTitle());
        document.put("urlPath", "/pages/viewpage.action?pageId=" + page.getId());
        document.put("modified", String.valueOf(page.getLastModificationDate().getTime()));
        for (Extractor2 extractor : extractors.get()) {
            Collection<FieldDescriptor> fields = extractor.extractFields(page);
            if (fields != null) {
                fields.forEach(field -> document.put(field.getName(), field.getValue()));
            }
        }
        index.put(page.getId(), document);
    }

    @Override
    public SearchResults search(ContentSearch search) {
        Comparator<Map<String, String>> byModified = Comparator.comparingLong(document -> Long.parseLong(document.get("modified")));
        // Matches are always ordered by modification date, and only the sort's direction is read.
        // Every match is returned, with no offset or limit applied.
        if (search.getSort() != null && search.getSort().getOrder() == SearchSort.Order.DESCENDING) {
            byModified = byModified.reversed();
        }
        List<SearchResult> results = new ArrayList<>();
        index.values().stream().filter(document -> matches(search.getQuery(), document)).sorted(byModified)
                .forEach(document -> results.add(new IndexedResult(document)));
        return new SearchResults(results);
    }

    private boolean matches(SearchQuery query, Map<String, String> document) {
        if (query instanceof ContentTypeQuery typeQuery) {
            return typeQuery.getContentType().getRepresentation().equals(document.get("type"));
        } else if (query instanceof InSpaceQuery spaceQuery) {
            return spaceQuery.getSpaceKey().equals(document.get("spacekey"));
        } else if (query instanceof TermQuery termQuery) {
            return termQuery.getValue().equals(document.get(termQuery.getFieldName()));
        } else if (query instanceof BooleanQuery booleanQuery) {
            return booleanQuery.getMustQueries().stream().allMatch(q -> matches(q, document))
                    && (booleanQuery.getShouldQueries().isEmpty() || booleanQuery.getShouldQueries().stream().anyMatch(q -> matches(q, document)));
        }
        // Only these four query kinds are understood; any other query throws, though Confluence's
        // search supports many more.
        throw new IllegalArgumentException("Unsupported query " + query);
    }

    private record IndexedResult(Map<String, String> document) implements SearchResult {

        @Override
        public String getField(String name) {
            return document.get(name);
        }

        @Override
        public String getDisplayTitle() {
            return document.get("title");
        }

        @Override
        public String getUrlPath() {
            return document.get("urlPath");
        }

        @Override
        public Date getLastModificationDate() {
            return new Date(Long.parseLong(document.get("modified")));
        }
    }

    // --- settings and space properties ---

    @Override
    public PluginSettings createSettingsForKey(String key) {
        return pluginSettings.computeIfAbsent(key == null ? "" : key, k -> new MapPluginSettings());
    }

    @Override
    public PluginSettings createGlobalSettings() {
        return createSettingsForKey(null);
    }

    private static class MapPluginSettings implements PluginSettings {

        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @Override
        public Object get(String key) {
            return values.get(key);
        }

        @Override
        public Object put(String key, Object value) {
            return values.put(key, value);
        }

        @Override
        public Object remove(String key) {
            return values.remove(key);
        }
    }

    /** Keeps a space property's value, as compact JSON. */
    public void setSpaceProperty(String spaceKey, String propertyKey, String json) {
        spaceProperties.put(spaceKey + "/" + propertyKey, json);
    }

    public String getSpaceProperty(String spaceKey, String propertyKey) {
        return spaceProperties.get(spaceKey + "/" + propertyKey);
    }

    @Override
    public SpacePropertyFinder find(Expansion... expansions) {
        return new SpacePropertyFinder() {
            private String spaceKey;
            private String propertyKey;

            @Override
            public SpacePropertyFinder withSpaceKey(String spaceKey) {
                this.spaceKey = spaceKey;
                return this;
            }

            @Override
            public SpacePropertyFinder withPropertyKey(String key) {
                this.propertyKey = key;
                return this;
            }

            @Override
            public JsonSpaceProperty fetchOrNull() {
                String value = getSpaceProperty(spaceKey, propertyKey);
                return value != null ? new JsonSpaceProperty(new JsonString(value)) : null;
            }
        };
    }

    // --- users and permissions: any name signs in; "admin" administers Confluence and every space ---

    @Override
    public ConfluenceUser getUser(String name) {
        // Any non-null name gives a user, even one never created, unlike Confluence, which returns
        // null for an unknown name.
        return name == null ? null : new HostUser(name);
    }

    private record HostUser(String getName) implements ConfluenceUser {

        @Override
        public String getLowerName() {
            return getName.toLowerCase(Locale.ROOT);
        }
    }

    @Override
    public boolean hasPermission(User user, Permission permission, Object target) {
        // The permission and target are ignored: the user named admin has every permission, and
        // anyone else, or no user at all, has none. Confluence checks permissions for each space.
        return isConfluenceAdministrator(user);
    }

    @Override
    public boolean isConfluenceAdministrator(User user) {
        // Administration goes by the name alone, not by group membership as in Confluence.
        return user != null && ADMIN.equals(user.getName());
    }

    @Override
    public String getRemoteUsername(HttpServletRequest request) {
        return AuthenticatedUserThreadLocal.getUsername();
    }

    @Override
    public Locale getLocale(User user) {
        // Every user gets English here, whatever their own language setting.
        return Locale.ENGLISH;
    }

    // --- transactions, caches, events ---

    @Override
    public <T> T execute(TransactionCallback<T> callback) {
        // No transaction is opened; the callback simply runs on the caller's thread.
        return callback.doInTransaction();
    }

    @Override
    public void runOnSuccessfulCommit(Runnable runnable) {
        // Runs at once, not after the surrounding transaction commits as in Confluence.
        runnable.run();
    }

    @Override
    public <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings) {
        // The settings are ignored and nothing is evicted or expires. Each call also builds a new
        // empty cache, whereas Confluence hands back the existing cache for a name, so two calls
        // with the same name share no entries.
        Map<K, V> values = new ConcurrentHashMap<>();
        return key -> values.computeIfAbsent(key, loader::load);
    }

    @Override
    public void publish(Object event) {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        logger.error("Event listener " + method + " failed", e);
                    }
                }
            }
        }
    }

    @Override
    public void register(Object listener) {
        listeners.add(listener);
    }

    @Override
    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    // --- editor format: the stand-in renderer returns storage format unchanged ---

    @Override
    public String convertStorageToEdit(String storageFormat, DefaultConversionContext context) {
        return storageFormat;
    }

    @Override
    public XMLEventReader createEditorXmlEventReader(Reader reader) throws XMLStreamException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
        return factory.createXMLEventReader(reader);
    }

    // --- URLs and i18n ---

    @Override
    public String getBaseUrl(UrlMode urlMode) {
        // The URL mode is ignored and the same localhost URL is given for every mode; it stays
        // null until Host has started the server.
        return baseUrl;
    }

    @Override
    public URI getLoginUri(URI returnUri) {
        return URI.create(baseUrl + "/login.action?os_destination=" + URLEncoder.encode(returnUri.toString(), StandardCharsets.UTF_8));
    }

    @Override
    public String getText(String key) {
        return i18n.containsKey(key) ? i18n.getString(key) : key;
    }
}
