/*
 * Small working replacement of Algolia's Client, for the hosted search: instead of Algolia's
 * servers, its indices search records kept on this side (see Index), so the application id and
 * API key are not used.
 */
package com.algolia.search.saas;

import androidx.annotation.NonNull;

/**
 * Gives the indices of an Algolia application.
 */
public class Client {

    public Client(@NonNull String applicationID, @NonNull String apiKey) {
    }

    public Index getIndex(@NonNull String indexName) {
        return new Index(indexName);
    }
}
