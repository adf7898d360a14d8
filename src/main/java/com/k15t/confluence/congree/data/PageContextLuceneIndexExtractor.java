/*
 * Registers with the search indexer to add each page's stored context JSON as its own index field.
 * extractText contributes no body text. extractFields adds a single stored, analyzed field named
 * "K15tCongreePageContext" only for pages whose property is non-empty. PageContextManager
 * reindexes a page after changing the property, which is what refreshes this field.
 */
package com.k15t.confluence.congree.data;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ExportAsService
public class PageContextLuceneIndexExtractor implements Extractor2 {

    @Autowired
    private PageContextManager congreePageContextManager;

    @Override
    public StringBuilder extractText(Object o) {
        // An empty builder means this extractor adds nothing to the page's full-text content.
        return new StringBuilder(0);
    }

    @Override
    public Collection<FieldDescriptor> extractFields(Object o) {
        if (o instanceof AbstractPage) {
            // get returns null for drafts, so drafts never get this field.
            String extractedText = congreePageContextManager.get((AbstractPage) o);
            if (StringUtils.isNotEmpty(extractedText)) {
                return Collections.singleton(new FieldDescriptor("K15tCongreePageContext", extractedText, FieldDescriptor.Store.YES,
                    FieldDescriptor.Index.ANALYZED));
            }
        }
        // Null, not an empty collection, is returned when there is no field to add.
        return null;
    }

}
