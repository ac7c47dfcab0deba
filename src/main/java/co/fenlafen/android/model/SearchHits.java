/*
 * Public-field holder for one page of search results: the hits as Search.Base entries, with total
 * count, page index, page count, page size, processing time, an exhaustiveness flag, and the query
 * and params strings.
 */
package co.fenlafen.android.model;

import java.util.List;

public class SearchHits {
    public List<Search.Base> hits;
    public int nbHits;
    public int page;
    public int nbPages;
    public int hitsPerPage;
    public int processingTimeMS;
    public boolean exhaustiveNbHits;
    public String query;
    public String params;

    /**
     * Prints every field; hits print through each Base's toString.
     */
    @Override
    public String toString() {
        return "SearchHits(" +
                "hits=" + hits +
                ", nbHits=" + nbHits +
                ", page=" + page +
                ", nbPages=" + nbPages +
                ", hitsPerPage=" + hitsPerPage +
                ", processingTimeMS=" + processingTimeMS +
                ", exhaustiveNbHits=" + exhaustiveNbHits +
                ", query=" + query +
                ", params=" + params +
                ')';
    }
}
