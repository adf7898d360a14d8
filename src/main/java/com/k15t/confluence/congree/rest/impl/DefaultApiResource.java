/*
 * Serves the /api REST endpoints: a page listing for a space, a score check for one page and a
 * profile lookup by language. The listing runs a Confluence content search, then turns each hit
 * into a JsonPage whose per-language entries are built from indexed fields and merged with a
 * context map stored in the index. The check and profile calls delegate to congreeClient, the
 * check inside a SAL transaction. Every endpoint logs any exception and answers 400 with the
 * exception's message.
 */
package com.k15t.confluence.congree.rest.impl;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.TermQuery;
import com.atlassian.confluence.search.v2.sort.ModifiedSort;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.k15t.confluence.congree.rest.ApiResource;
import com.k15t.confluence.congree.rest.RestValidationHelper;
import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.rest.model.JsonLanguagePageContext;
import com.k15t.confluence.congree.rest.model.JsonObjectMapper;
import com.k15t.confluence.congree.rest.model.JsonPage;
import com.k15t.confluence.congree.rest.model.JsonPageCheck;
import com.k15t.confluence.congree.rest.model.JsonProfile;
import com.k15t.confluence.congree.rest.model.JsonTableInitialData;
import com.k15t.confluence.congree.services.webapi.CongreeClient;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/api")
public class DefaultApiResource implements ApiResource {

    private static final Logger logger = LoggerFactory.getLogger(DefaultApiResource.class);

    @Autowired
    private final SearchManager searchManager;

    @Autowired
    private final CongreeClient congreeClient;

    @Autowired
    private final TransactionTemplate transactionTemplate;

    @Autowired
    private final RestValidationHelper restValidationHelper;

    public DefaultApiResource(SearchManager searchManager, CongreeClient congreeClient, TransactionTemplate transactionTemplate, RestValidationHelper restValidationHelper) {
        this.searchManager = searchManager;
        this.congreeClient = congreeClient;
        this.transactionTemplate = transactionTemplate;
        this.restValidationHelper = restValidationHelper;
    }

    /**
     * Requires a logged-in user and a non-empty space key before searching. Both checks run
     * through restValidationHelper and signal failure by throwing, so a failed check lands in the
     * catch below as a 400. The request body supplies the version and language lists that shape
     * the search and the returned entries.
     */
    @Override
    @PUT
    @Path("/space/{spacekey}/pages")
    @Consumes({ MediaType.APPLICATION_JSON })
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getPages(@PathParam("spacekey") String spaceKey, JsonTableInitialData tableInitialData) {
        try {
            restValidationHelper.checkIsAuthenticatedUser();
            restValidationHelper.checkNonEmpty("spacekey", spaceKey);
            // A null tableInitialData or versionIds raises a NullPointerException here or in
            // doLuceneSearch, and a null languageKeys does so once there is at least one hit; each
            // case ends as a 400.
            List<JsonPage> result = doLuceneSearch(spaceKey, tableInitialData.versionIds, tableInitialData.languageKeys);

            return Response.status(Response.Status.OK)
                    .entity(result)
                    .build();
        } catch (Exception e) {
            // Catching Exception also covers runtime failures such as the UncheckedIOException
            // thrown per hit in doLuceneSearch, so one unreadable stored context fails the whole
            // listing with 400.
            logger.error(e.getMessage(), e);
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(e.getMessage())
                    .build();
        }
    }

    /**
     * Combines every query in searchQueries with AND: content type page, the given space and, when
     * versionIds is non-empty, an OR of two branches on the indexed page-type and version fields.
     * The query depends only on whether versionIds is empty, not on its entries. Hits come back
     * newest-modified first, and each becomes one JsonPage in that order.
     */
    private List<JsonPage> doLuceneSearch(String spaceKey, List<String> versionIds, List<String> languageKeys) throws InvalidSearchException {
        List<JsonPage> results = new ArrayList<>();

        Set<SearchQuery> searchQueries = new HashSet<>();
        searchQueries.add(new ContentTypeQuery(ContentTypeEnum.PAGE));
        searchQueries.add(new InSpaceQuery(spaceKey));
        if (!versionIds.isEmpty()) {
            Set<SearchQuery> changePageQuery = new HashSet<>();
            // First branch: pages whose scroll-page-type field is "change".
            changePageQuery.add(new TermQuery("com.k15t.scroll.versions.scroll-page-type", "change"));
            Set<SearchQuery> unversionedPageQuery = new HashSet<>();
            // Second branch: "masterPage" pages whose version-id field is "current"; both terms
            // must hold, hence composeAndQuery on this set.
            unversionedPageQuery.add(new TermQuery("com.k15t.scroll.versions.scroll-page-type", "masterPage"));
            unversionedPageQuery.add(new TermQuery("com.k15t.scroll.versions.version-id", "current"));

            searchQueries.add(BooleanQuery.orQuery(BooleanQuery.composeAndQuery(changePageQuery), BooleanQuery.composeAndQuery(unversionedPageQuery)));
        }

        ContentSearch search = new ContentSearch(BooleanQuery.composeAndQuery(searchQueries), new ModifiedSort(SearchSort.Order.DESCENDING));
        SearchResults searchResults = searchManager.search(search);
        for (SearchResult searchResult : searchResults) {
            try {
                final String id = searchResult.getField("content-id");
                final String scrollPageTitle = searchResult.getField("com.k15t.scroll.versions.scroll-page-title");
                // The indexed page title is used when present and non-empty, otherwise the hit's
                // display title; the result is also the fallback title for every language below.
                final String title = StringUtils.isNotEmpty(scrollPageTitle) ? scrollPageTitle : searchResult.getDisplayTitle();
                final String link = searchResult.getUrlPath();
                final Date lastModificationDate = searchResult.getLastModificationDate();
                final String versionId = searchResult.getField("com.k15t.scroll.versions.version-id");

                Map<String, JsonLanguagePageContext> target = new HashMap<>();
                // With languageKeys ["de","en"], a translation field for "de" holding "Seite",
                // none for "en" and title "Page", target becomes {de: ("de","Seite",link,null),
                // en: ("en","Page",link,null)}. An empty list yields one entry under "default".
                if (!languageKeys.isEmpty()) {
                    for (String languageKey : languageKeys) {
                        String translatedTitle = searchResult.getField("com.k15t.scroll.versions.translations.title." + languageKey);
                        String _title = StringUtils.isNotEmpty(translatedTitle) ? translatedTitle : title;
                        JsonLanguagePageContext translatedPage = new JsonLanguagePageContext(languageKey, _title, link, null);
                        target.put(languageKey, translatedPage);
                    }
                } else {
                    JsonLanguagePageContext untranslatedPage = new JsonLanguagePageContext("default", title, link, null);
                    target.put("default", untranslatedPage);
                }

                // A per-language context map, if one is indexed for this page, is deserialized and
                // merged with the entries just built, the stored map passed as source and the new
                // map as target.
                String congreeContext = searchResult.getField("K15tCongreePageContext");
                if (StringUtils.isNotEmpty(congreeContext)) {
                    Map<String, JsonLanguagePageContext> source = JsonObjectMapper.deserializeLanguagePageContextMap(congreeContext);
                    JsonObjectMapper.merge(source, target);
                }

                // The modification date is sent as epoch milliseconds from getTime.
                JsonPage jsonPage = new JsonPage(id, target, versionId, lastModificationDate.getTime());
                results.add(jsonPage);
            } catch (IOException e){
                // Rethrown unchecked, the deserialization error aborts the loop and surfaces in
                // the catch of getPages as a 400, so no partial list is returned.
                throw new UncheckedIOException(e);
            }
        }
        return results;
    }

    /**
     * Runs the score update through transactionTemplate and returns the response built inside the
     * callback. pageId must parse as a long: a null or non-numeric id throws
     * NumberFormatException. A null result from updateScore gives 400 with a message naming the
     * page id.
     */
    @Override
    @PUT
    @Path("/check")
    @Consumes({ MediaType.APPLICATION_JSON })
    @Produces({ MediaType.APPLICATION_JSON })
    public Response checkPage(final JsonPageCheck jsonPageCheck) {
        try {
            return transactionTemplate.execute(new TransactionCallback<Response>() {
                @Override
                public Response doInTransaction() {
                    JsonCongreeCheckedLevel result = congreeClient.updateScore(jsonPageCheck.profileId, Long.parseLong(jsonPageCheck.pageId), jsonPageCheck.languageKey);
                    if (result != null) {
                        return Response.status(Response.Status.OK)
                                .entity(result)
                                .build();
                    } else {
                        return Response.status(Response.Status.BAD_REQUEST)
                                .entity("Cannot perform check for a page with id " + jsonPageCheck.pageId)
                                .build();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure, including an unparseable pageId, is logged and returned as 400 with the
            // exception's message.
            logger.error(e.getMessage(), e);
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(e.getMessage())
                    .build();
        }
    }

    /**
     * Fetches profiles for the language query parameter, which is null when the parameter is
     * absent and is passed on as is. A null list from the client gives 400 with a fixed message;
     * an exception gives 400 with its own message.
     */
    @Override
    @GET
    @Path("/profiles")
    @Produces({ MediaType.APPLICATION_JSON})
    public Response getProfilesForLanguage(@QueryParam("language") String language) throws UnsupportedEncodingException {
        try {
            List<JsonProfile> result = congreeClient.getProfiles(language);
            if (result != null) {
                return Response.status(Response.Status.OK)
                    .entity(result)
                    .build();
            } else {
                return Response.status(Response.Status.BAD_REQUEST)
                    .entity("Cannot perform check for all pages")
                    .build();
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(e.getMessage())
                    .build();
        }
    }
}
