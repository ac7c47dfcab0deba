/*
 * Small working replacement of Algolia's CompletionHandler: gets the answer of a search.
 */
package com.algolia.search.saas;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Called on the main thread with the answer, or with the error when the search failed.
 */
public interface CompletionHandler {

    void requestCompleted(@Nullable JSONObject content, @Nullable AlgoliaException error);
}
