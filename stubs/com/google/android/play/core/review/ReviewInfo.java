/*
 * Stand-in for Play Core's ReviewInfo: the token of a review flow the review stand-in allows.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {

    ReviewInfo() {
    }
}
