/*
 * Stores per-page context as a JSON map from language key to JsonLanguagePageContext in the
 * content property "K15tCongreePageContext". get reads the raw JSON for non-draft pages. update
 * resolves a page by its numeric id, reads the existing map or starts an empty one, and merges in
 * an entry holding the new checked profile. It then writes the serialized map back and reindexes
 * the page so PageContextLuceneIndexExtractor sees the new value.
 */
package com.k15t.confluence.congree.data;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.rest.model.JsonLanguagePageContext;
import com.k15t.confluence.congree.rest.model.JsonObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class PageContextManager {

    private final PageManager pageManager;

    private final ContentPropertyManager contentPropertyManager;

    private final ConfluenceIndexer confluenceIndexer;

    public PageContextManager(PageManager pageManager,
                              ContentPropertyManager contentPropertyManager,
                              ConfluenceIndexer confluenceIndexer) {
        this.pageManager = pageManager;
        this.contentPropertyManager = contentPropertyManager;
        this.confluenceIndexer = confluenceIndexer;
    }


    public String get(ContentEntityObject ceo) {
        if (ceo == null || !(ceo instanceof AbstractPage) || ceo.isDraft()) {
            return null;
        }
        return contentPropertyManager.getStringProperty(ceo, "K15tCongreePageContext");
    }

    public void update(String contentIdAsString,
                       String languageKey,
                       JsonCongreeCheckedLevel json) throws IOException {
        // Long.parseLong throws NumberFormatException for a null or non-numeric id, before any
        // lookup is done.
        ContentEntityObject ceo = this.pageManager.getById(Long.parseLong(contentIdAsString));
        // Missing, non-page and draft content is skipped silently, so the caller gets no signal
        // that nothing was stored.
        if (ceo == null || !(ceo instanceof AbstractPage) || ceo.isDraft()) {
            return;
        }
        update(ceo, "K15tCongreePageContext", languageKey, json);
    }

    private void update(ContentEntityObject ceo, String key, String languageKey, JsonCongreeCheckedLevel json) throws IOException {
        // A null or empty language key is stored under "default".
        languageKey = StringUtils.defaultIfEmpty(languageKey, "default");
        String currentValue = contentPropertyManager.getStringProperty(ceo, key);
        Map<String, JsonLanguagePageContext> target = new HashMap<>();
        if (StringUtils.isNotEmpty(currentValue)) {
            target = JsonObjectMapper.deserializeLanguagePageContextMap(currentValue);
        }
        // The new entry carries only the language key and the checked profile. Merging it into
        // target decides how it combines with an existing entry for the same language.
        JsonLanguagePageContext translatedPage = new JsonLanguagePageContext(languageKey, null, null, null);
        translatedPage.addCheckedProfile(json);
        JsonObjectMapper.merge(translatedPage,target);
        contentPropertyManager.setStringProperty(ceo, key, JsonObjectMapper.serializeLanguagePageContextMap(target));
        // Reindexing after the write keeps the search field produced by the extractor in step with
        // the stored property.
        confluenceIndexer.reIndex(ceo);
    }

}
