/*
 * Small working replacement of Algolia's AlgoliaException: why a search failed.
 */
package com.algolia.search.saas;

/**
 * A failed search.
 */
public class AlgoliaException extends Exception {

    public AlgoliaException(String message) {
        super(message);
    }

    public AlgoliaException(String message, Throwable cause) {
        super(message, cause);
    }
}
