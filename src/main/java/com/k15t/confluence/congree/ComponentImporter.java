/*
 * Makes the host application's shared services available for injection into this plugin's own
 * Spring components. The class has no methods and is never constructed by the code shown. Each
 * field's @ComponentImport annotation is read by the Atlassian Spring Scanner at build time, and
 * that produces an OSGi service import for the field's type. Other beans in the plugin, such as
 * PageContextManager with its PageManager, ContentPropertyManager and ConfluenceIndexer
 * constructor arguments, can then receive those services. Removing a field here can therefore
 * break wiring elsewhere, even though nothing in this class reads the field.
 */
package com.k15t.confluence.congree;

import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.api.service.content.SpacePropertyService;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.SynchronizationManager;
import com.atlassian.confluence.pages.DraftsTransitionHelper;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.EditorFormatService;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;

/**
 * Only the declared type and the annotations of each field matter here, because the fields hold no
 * values used in this class. Adding an import means adding one more annotated field whose type is
 * the host service wanted.
 */
public class ComponentImporter {

    @ComponentImport
    private I18nResolver i18n;

    @ComponentImport
    private EditorFormatService editorFormatService;

    @ComponentImport
    private EventPublisher eventPublisher;

    @ComponentImport
    private TemplateRenderer renderer;

    @ComponentImport
    private PermissionManager permissionManager;

    @ComponentImport
    private ApplicationProperties applicationProperties;

    /**
     * This field and transactionTemplate import the same service type. This one is package-private
     * rather than private, so removing either field must be checked against its users.
     */
    @ComponentImport
    TransactionTemplate restTransactionTemplate;

    @ComponentImport
    private ContentPropertyManager contentPropertyManager;

    @ComponentImport
    private DraftsTransitionHelper draftsTransitionHelper;

    @ComponentImport
    private PageManager pageManager;

    @ComponentImport
    private SearchManager searchManager;

    @ComponentImport
    private TransactionTemplate transactionTemplate;

    @ComponentImport
    private ConfluenceIndexer confluenceIndexer;

    @ComponentImport
    private XmlEventReaderFactory xmlEventReaderFactory;

    /**
     * The annotation value names the host bean to import, so the binding goes by that name and not
     * by the XmlOutputFactory type alone.
     */
    @ComponentImport("xmlFragmentOutputFactory")
    private XmlOutputFactory xmlFragmentOutputFactory;

    @ComponentImport
    private CacheManager cacheManager;

    @ComponentImport
    SettingsManager settingsManager;

    @ComponentImport
    private SynchronizationManager synchronizationManager;

    @ComponentImport
    private UserAccessor userAccessor;

    @ComponentImport
    private SpacePropertyService spacePropertyService;

    @ComponentImport
    private LoginUriProvider loginUriProvider;

    @ComponentImport
    private UserManager userManager;

    @ComponentImport
    private LocaleResolver localeResolver;

    @ComponentImport
    private PluginSettingsFactory pluginSettingsFactory;

    @ComponentImport
    private FormatSettingsManager formatSettingsManager;

}
