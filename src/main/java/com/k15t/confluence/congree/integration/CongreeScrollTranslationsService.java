/*
 * Builds a PageContent for a page by converting its storage body to editor format, forcing the
 * result into valid XHTML, and handing it to the transformer with the space's original language
 * key. The transformer then splits the content by translation macro. Each space's original
 * language is kept in a cluster cache, which loads it from the space's language config on a miss.
 * Callers can ask for the whole PageContent or for one language's text, and can map a two-letter
 * code to its regional form.
 */
package com.k15t.confluence.congree.integration;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.xhtml.api.EditorFormatService;
import com.k15t.confluence.congree.integration.copycat.Language;
import com.k15t.confluence.congree.integration.copycat.LanguageConfig;
import com.k15t.confluence.congree.integration.copycat.ScrollLanguageManager;

import jakarta.annotation.Nonnull;

import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CongreeScrollTranslationsService {
    
    /**
     * Key used for the lookup when the caller passes no language.
     */
    public static final String DEFAULT_LANGUAGE = "default";
    
    private static final Logger logger = LoggerFactory.getLogger(CongreeScrollTranslationsService.class);
    
    private static final String CACHE_KEY_ORIGINALLANGUAGEBYSPACEKEY = "com.k15t.congree.originallanguagebyspacekey.cache";
    
    private final EditorFormatService editorFormatService;
    private final ScrollLanguageManager scrollLanguageManager;
    private final ExtractTranslationEditorContentTransformer transformer;
    private final PageManager pageManager;
    private final CacheManager cacheManager;
    private Cache<String, Language> originalLanguageCache;
    
    @Autowired
    public CongreeScrollTranslationsService(
            EditorFormatService editorFormatService,
            ScrollLanguageManager scrollLanguageManager,
            ExtractTranslationEditorContentTransformer transformer,
            PageManager pageManager,
            CacheManager cacheManager){
        this.editorFormatService = editorFormatService;
        this.scrollLanguageManager = scrollLanguageManager;
        this.transformer = transformer;
        this.pageManager = pageManager;
        this.cacheManager = cacheManager;

        // The loader throws CacheNullElementException for a space whose language config is missing
        // or undefined, and the caller then treats that space as having no original language.
        // Entries are shared across the cluster by invalidation and expire after 4 hours without
        // access.
        originalLanguageCache = this.cacheManager.getCache(
                CACHE_KEY_ORIGINALLANGUAGEBYSPACEKEY,
                new CacheLoader<String, Language>(){

                    @Override
                    public @Nonnull Language load(@Nonnull final String spaceKey) {
                        logger.debug("Attempting to load original language for space with key: " + spaceKey);
                        LanguageConfig languageConfig = scrollLanguageManager.getLanguageConfig(spaceKey);
                        if (null == languageConfig || !languageConfig.isDefined()) {
                            throw new CacheNullElementException("Unable to find LanguageConfig for space with key: " + spaceKey);
                        }

                        return languageConfig.getOriginal();
                    }
                },
                new CacheSettingsBuilder()
                    .remote()
                    .replicateViaInvalidation()
                    .expireAfterAccess(4, TimeUnit.HOURS)
                    .build());
    }
    
    public boolean isTranslationEnabled(String spaceKey) {
        return false;
    }
    
    public PageContent getEditorContent(String pageId) {
        // Long.parseLong throws NumberFormatException for an id that is not numeric.
        return getEditorContent(pageManager.getPage(Long.parseLong(pageId)));
    }
    
    public String getEditorContent(long pageId, String languageKey) {
        PageContent pageContent = getEditorContent(pageManager.getPage(pageId));
        if (pageContent == null) return null;
        
        // A null key selects the default entry, e.g. (42, null) reads the content stored under
        // "default".
        if (languageKey == null) {
            languageKey = DEFAULT_LANGUAGE;
        }
        return pageContent.getLanguageContent(languageKey);
    }
    
    public PageContent getEditorContent(AbstractPage page) {
        
        PageContent pageContent = new PageContent();

        final String editorFormat = getEditorFormat(page);
        
        String clean = XhtmlUtil.enforceValidXhtml(editorFormat);

        Language originalLanguage = null;
        // A missing language config is expected and passes silently, while other cache errors are
        // logged. In both cases a null key is passed on, and the transformer then stores the whole
        // content as original.
        try {
            originalLanguage = originalLanguageCache.get(page.getSpaceKey());
        } catch (CacheNullElementException cne) {
            // no original language known, content is transformed without one
        } catch (Exception e) {
            // logged, content is transformed without an original language
            logger.warn(e.getMessage(), e);
        }

        transformer.transform(
                pageContent,
                clean,
                originalLanguage != null ? originalLanguage.getKey(): null);
        return pageContent;
    }
    
    private String getEditorFormat(AbstractPage page) {
        String editorFormat = "";

        // A null page gives the empty string, and conversion errors are logged and also give the
        // empty string instead of being thrown.
        if(page != null) {
            try {
                editorFormat = editorFormatService
                        .convertStorageToEdit(page.getBodyAsString(), new DefaultConversionContext(page.toPageContext()));
            } catch (XMLStreamException | XhtmlException e) {
                logger.error(e.getMessage(), e);
            }
        }
        
        return editorFormat;
    }

    public String getAlternativeLanguageKey(String language) {
        String alternative;
        
        // Switching on a null string throws NullPointerException, so a code must be passed. For
        // example, "ja" gives "ja-JP", and any unlisted code such as "it" gives the empty string.
        switch (language) {
            case "de":
                alternative = "de-DE";
                break;
            case "en":
                alternative = "en-US";
                break;
            case "fr":
                alternative = "fr-FR";
                break;
            case "es":
                alternative = "es-ES";
                break;
            case "ja":
                alternative = "ja-JP";
                break;
            default:
                alternative = "";
        }
        return alternative;
    }
}
