/*
 * Small working replacement of Algolia's Query: the parameters of a search (text, filters, page,
 * hits per page, attributes to highlight).
 */
package com.algolia.search.saas;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Search parameters; an unset parameter is null and takes its default.
 */
public class Query {

    /**
     * Only these five parameters are kept and used by the search. Algolia's Query has many more,
     * such as typo tolerance and facets.
     */
    private String query;
    private String filters;
    private Integer page;
    private Integer hitsPerPage;
    private String[] attributesToHighlight;

    public Query() {
    }

    /**
     * A copy of the other query's parameters.
     */
    public Query(Query other) {
        this.query = other.query;
        this.filters = other.filters;
        this.page = other.page;
        this.hitsPerPage = other.hitsPerPage;
        this.attributesToHighlight = other.attributesToHighlight == null ? null
                : other.attributesToHighlight.clone();
    }

    /**
     * The text searched for.
     */
    public Query setQuery(@Nullable String query) {
        this.query = query;
        return this;
    }

    @Nullable
    public String getQuery() {
        return query;
    }

    /**
     * Facet filters such as "attr: value AND (kind: a OR kind: b)".
     */
    public Query setFilters(@Nullable String filters) {
        this.filters = filters;
        return this;
    }

    @Nullable
    public String getFilters() {
        return filters;
    }

    /**
     * The page of hits to answer, from 0.
     */
    public Query setPage(@Nullable Integer page) {
        this.page = page;
        return this;
    }

    @Nullable
    public Integer getPage() {
        return page;
    }

    public Query setHitsPerPage(@Nullable Integer hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
        return this;
    }

    @Nullable
    public Integer getHitsPerPage() {
        return hitsPerPage;
    }

    /**
     * The attributes whose matches are marked with &lt;em&gt; in the hits' "_highlightResult";
     * null means all.
     */
    public Query setAttributesToHighlight(@Nullable String... attributes) {
        this.attributesToHighlight = attributes;
        return this;
    }

    @Nullable
    public String[] getAttributesToHighlight() {
        return attributesToHighlight;
    }

    /**
     * The parameters as a URL query string, as Algolia echoes them in "params".
     */
    String build() {
        final StringBuilder sb = new StringBuilder();
        append(sb, "query", query);
        append(sb, "filters", filters);
        append(sb, "page", page);
        append(sb, "hitsPerPage", hitsPerPage);
        append(sb, "attributesToHighlight",
                attributesToHighlight == null ? null : String.join(",", attributesToHighlight));
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, @Nullable Object value) {
        if (value == null) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('&');
        }
        try {
            sb.append(name).append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform.
            throw new AssertionError(e);
        }
    }
}
