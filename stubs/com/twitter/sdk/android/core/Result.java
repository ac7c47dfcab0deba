/*
 * Stand-in for the Twitter kit's Result: the data of a successful Twitter call. No call succeeds
 * here, so none is made.
 */
package com.twitter.sdk.android.core;

/**
 * What a successful call returned.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
