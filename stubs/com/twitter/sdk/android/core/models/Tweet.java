/*
 * Stand-in for the Twitter kit's Tweet: a posted tweet. Posting fails here, so none is made.
 */
package com.twitter.sdk.android.core.models;

/**
 * A tweet and its id.
 */
public class Tweet {

    public final String idStr;

    public Tweet(String idStr) {
        this.idStr = idStr;
    }
}
