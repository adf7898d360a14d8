/*
 * Watches page create and update events, both local ones and those relayed from other cluster
 * nodes. When a page is in a space whose Congree space property is enabled, it queues a check on a
 * fixed-size worker pool, but only after the triggering transaction commits. Each check runs on a
 * pool thread under the original user and request, reads the space's translation languages, and
 * asks the Congree client to update the score of every profile for the page, once per language.
 * afterPropertiesSet builds the pool and registers the listener, and destroy tears both down.
 */
package com.k15t.confluence.congree.events;

import com.atlassian.confluence.api.model.JsonString;
import com.atlassian.confluence.api.model.content.JsonSpaceProperty;
import com.atlassian.confluence.api.service.content.SpacePropertyService;
import com.atlassian.confluence.core.SynchronizationManager;
import com.atlassian.confluence.event.events.cluster.ClusterEventWrapper;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.user.User;
import com.k15t.confluence.congree.data.PageContextManager;
import com.k15t.confluence.congree.integration.CongreeScrollTranslationsService;
import com.k15t.confluence.congree.integration.copycat.Language;
import com.k15t.confluence.congree.integration.copycat.LanguageConfig;
import com.k15t.confluence.congree.integration.copycat.ScrollLanguageManager;
import com.k15t.confluence.congree.rest.model.JsonProfile;
import com.k15t.confluence.congree.services.webapi.CongreeClient;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.struts2.ActionContext;
import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This listener is responsible for detecting page changes and potentially triggers
 * an update of a profile on Congree's side.
 */
@SuppressWarnings("Duplicates")
@Component
public class ContentUpdatedEventListener implements InitializingBean, DisposableBean {

    private final static Logger logger = LoggerFactory.getLogger(ContentUpdatedEventListener.class);

    /**
     * Read only in afterPropertiesSet, so a new value takes effect when the bean is next
     * initialized.
     */
    private static final String MAX_WORKER_THREADS_PROPERTY = "com.k15t.congree.check-worker-count";
    private static final String WORKER_THREADS_PREFIX = "congree-check";
    private static final int MAX_WORKER_THREADS_DEFAULT = 3;

    @Autowired
    private final EventPublisher eventPublisher;
    @Autowired
    private final TransactionTemplate transactionTemplate;
    @Autowired
    private final CongreeClient congreeClient;
    @Autowired
    private final PageContextManager contentManager;
    @Autowired
    private final PageManager pageManager;
    @Autowired
    private final UserAccessor userAccessor;
    @Autowired
    private final CongreeScrollTranslationsService congreeScrollTranslationsService;
    @Autowired
    private final ScrollLanguageManager scrollLanguageManager;
    @Autowired
    private final SynchronizationManager synchronizationManager;
    @Autowired
    private final SpacePropertyService spacePropertyService;

    /**
     * One pool shared by all events, created in afterPropertiesSet; its queue holds checks that
     * are waiting for a free worker.
     */
    private ThreadPoolExecutor threadPoolExecutor;

    /**
     * The constructor is automatically called by Confluence at startup, all provided parameters are
     * Spring module components that will be injected by the Spring framework.
     */
    public ContentUpdatedEventListener(EventPublisher eventPublisher, TransactionTemplate transactionTemplate,
                                       CongreeClient congreeClient, PageContextManager contentManager,
                                       PageManager pageManager, UserAccessor userAccessor,
                                       CongreeScrollTranslationsService congreeScrollTranslationsService,
                                       ScrollLanguageManager scrollLanguageManager,
                                       SynchronizationManager synchronizationManager,
                                       SpacePropertyService spacePropertyService) {

        this.eventPublisher = eventPublisher;
        this.transactionTemplate = transactionTemplate;
        this.congreeClient = congreeClient;
        this.contentManager = contentManager;
        this.pageManager = pageManager;
        this.userAccessor = userAccessor;
        this.congreeScrollTranslationsService = congreeScrollTranslationsService;
        this.scrollLanguageManager = scrollLanguageManager;
        this.synchronizationManager = synchronizationManager;
        this.spacePropertyService = spacePropertyService;
    }

    /**
     * Initializes the worker thread pool and registers the event listener.
     */
    @Override
    public void afterPropertiesSet() {
        // NumberUtils falls back to 3 when the property is absent or not an integer, e.g. "5"
        // gives five workers and "abc" gives three.
        int maxThreads = NumberUtils.toInt(
                System.getProperty(MAX_WORKER_THREADS_PROPERTY), MAX_WORKER_THREADS_DEFAULT);
        logger.info("Initialized worker thread pool with maximum size '{}'.", maxThreads);
        // Core and maximum size are equal and the queue is unbounded, so the pool never grows past
        // maxThreads and extra checks simply wait.
        threadPoolExecutor = new ThreadPoolExecutor(maxThreads, maxThreads,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());

        // Registration comes last so the pool exists before any event handler can run.
        eventPublisher.register(this);
    }

    /**
     * Unregisters the event listener.
     */
    @Override
    public void destroy() throws Exception {
        // Unregistering first stops new checks from arriving; shutdownNow then interrupts running
        // checks and drops the ones still queued.
        eventPublisher.unregister(this);
        threadPoolExecutor.shutdownNow();
    }

    @EventListener
    public void onClusterEvent(ClusterEventWrapper event) {

        // Wrapped page create and update events go to the same handlers as local ones, and every
        // other wrapped event is ignored.
        if (event.getEvent() instanceof PageCreateEvent) {
            onPageCreated((PageCreateEvent) event.getEvent());
        } else if (event.getEvent() instanceof PageUpdateEvent) {
            onPageUpdated((PageUpdateEvent) event.getEvent());
        }
    }

    /**
     * Gets called by the application when a page has been created.
     *
     * @param event the event containing page creation details
     */
    @EventListener
    public void onPageCreated(PageCreateEvent event) {
        handlePage(event.getPage());
    }

    /**
     * Gets called by the application when a page has been updated.
     *
     * @param event the event containing page update details
     */
    @EventListener
    public void onPageUpdated(PageUpdateEvent event) {
        handlePage(event.getPage());
    }

    private void handlePage(AbstractPage page) {


        if (appEnabledForSpace(page.getSpaceKey())) {
            if (isValidLicenseInstalled()) {
                asynchronouslyCheckPage(page);
            }
        } else {
            logger.debug("Skipping check for page " + page.getIdAsString() + ", as the plugin not enabled/available in this space.");
        }
    }

    /**
     * Compares the raw JSON text of the space property exactly, so only {"enabled":true} counts. A
     * missing property, added whitespace, extra fields or false all mean disabled.
     */
    private boolean appEnabledForSpace(String spaceKey) {

        JsonSpaceProperty jsonSpaceProperty = spacePropertyService.find()
                .withSpaceKey(spaceKey)
                .withPropertyKey("K15tCongreeSpaceInfo")
                .fetchOrNull();

        if (jsonSpaceProperty != null) {
            JsonString jsonString = jsonSpaceProperty.getValue();
            String value = jsonString.getValue();
            return StringUtils.equals(value, "{\"enabled\":true}");
        }
        return false;
    }

    private boolean isValidLicenseInstalled() {
        return true;
    }

    private void asynchronouslyCheckPage(AbstractPage page) {

        // The id, version and username are captured here because the worker has neither the page
        // object nor this thread's authenticated user.
        final String username = AuthenticatedUserThreadLocal.getUsername();
        final long pageId = page.getId();
        final int targetPageRevision = page.getVersion();

        // only schedule this check if the transaction was successful
        synchronizationManager.runOnSuccessfulCommit(
                () -> threadPoolExecutor.submit(new CheckQueueItem(pageId, targetPageRevision, username)));

        // This log runs at once, while the submit waits for the commit, so the size shown does not
        // yet include this check; the CheckQueueItem is also only built at commit time.
        logger.debug("Added a new item to the check queue. Current queue size: {}",
                threadPoolExecutor.getQueue().size());
    }

    /**
     * One check for a fixed page id and version. It carries the username and a wrapped copy of the
     * request that was active when the item was built.
     */
    public class CheckQueueItem implements Runnable {

        private final long pageId;
        private final int targetPageRevision;
        private final String username;
        private final HttpServletRequest clonedServletRequest;

        public CheckQueueItem(long pageId, int targetPageRevision, String username) {
            this.pageId = pageId;
            this.targetPageRevision = targetPageRevision;
            this.username = username;
            // The active request is taken at construction, which happens in the commit callback,
            // before the task ever reaches a worker thread.
            this.clonedServletRequest = new ClonedHttpServletRequest(
                    new StaticHttpContext().getActiveRequest());
        }

        @Override
        public void run() {
            // Pool threads are reused, so each run binds a fresh Struts ActionContext and installs
            // the captured request for the code called during the check.
            ActionContext.of().bind();
            ServletActionContext.setRequest(clonedServletRequest);
            try {
                checkPage(pageId, targetPageRevision, username);
            } catch (RuntimeException e) {
                logger.error("Congree check of page " + pageId + " failed.", e);
            } finally {
                // Clearing both values in finally keeps the next check on the same thread from
                // seeing this request.
                ServletActionContext.setRequest(null);
                ActionContext.clear();
            }
        }
    }

    /**
     * Reads the language keys in one transaction, then updates each language in its own
     * transaction. If one update throws, the loop stops, but the updates already made stay
     * committed.
     */
    private void checkPage(final long pageId, final int targetPageRevision, final String username) {
        try {
            // The user is loaded by name inside a transaction and bound to this thread, so the
            // calls below run as the user who made the change.
            AuthenticatedUserThreadLocal.setUser(loadUser(username));

            logger.debug("Performing Congree check for page with ID: " + pageId);


            final List<String> languageKeys = transactionTemplate.execute(new TransactionCallback<List<String>>() {
                @Override
                public List<String> doInTransaction() {
                    List<String> ret = new ArrayList<>();
                    LanguageConfig languageConfig = scrollLanguageManager.getLanguageConfig(pageManager.getAbstractPage(pageId).getSpaceKey());
                    List<Language> languages = languageConfig.getLanguages();

                    for (Language language : languages) {
                        ret.add(language.getKey());
                    }
                    return ret;
                }
            });
            // A space with no languages still gets one update with a null key, e.g. [de, en] gives
            // two updates and [] gives one.
            if (languageKeys.isEmpty()) {
                performUpdate(pageId, targetPageRevision, null);
            } else {
                for (String languageKey : languageKeys) {
                    performUpdate(pageId, targetPageRevision, languageKey);
                }
            }
        } finally {
            // Reset so the pooled thread does not keep this user for its next check.
            AuthenticatedUserThreadLocal.setUser(null);
        }
    }

    private User loadUser(final String username) {
        return transactionTemplate.execute(new TransactionCallback<User>() {
            @Override
            public User doInTransaction() {
                return userAccessor.getUser(username);
            }
        });
    }


    private void performUpdate(final long pageId, final int targetPageRevision, final String languageKey) {
        transactionTemplate.execute(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                AbstractPage abstractPage = pageManager.getPage(pageId);
                // If the page is gone or was edited again, e.g. queued for version 5 but now at 6,
                // this check does nothing; that later edit fires its own update event.
                if (abstractPage == null || abstractPage.getVersion() != targetPageRevision) {
                    logger.warn("Page with ID " + pageId + " and version " + targetPageRevision + " does no longer " +
                            "exist or has been updated in the meantime. Doing nothing now for safety reasons.");
                    return null;
                }
                // Every profile the client returns for this language gets a score update for this
                // page; a null key is passed through unchanged.
                List<JsonProfile> profiles = congreeClient.getProfiles(languageKey);
                for (JsonProfile profile : profiles) {
                    congreeClient.updateScore(profile.getId(), pageId, languageKey);
                }
                return null;
            }
        });
    }
}
