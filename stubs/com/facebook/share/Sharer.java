/*
 * Stand-in for the Facebook SDK's Sharer: what a share dialog returns. Sharing fails here, so no
 * result is made.
 */
package com.facebook.share;

/**
 * Something that shares content.
 */
public interface Sharer {

    /**
     * A successful share and its post id.
     */
    class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
