/*
 * Stand-in for the Twitter kit's StatusesService: posting a tweet fails with "Twitter is not
 * available", since the service is not reachable.
 */
package com.twitter.sdk.android.core.services;

import androidx.annotation.NonNull;

import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Status updates.
 */
public class StatusesService {

    /**
     * @return a call that fails, on execute as on enqueue
     */
    public Call<Tweet> update(String status, Long inReplyToStatusId, Boolean possiblySensitive,
                              Double latitude, Double longitude, String placeId,
                              Boolean displayCoordinates, Boolean trimUser, String mediaIds) {
        return new UnavailableCall();
    }

    private static final class UnavailableCall implements Call<Tweet> {

        private static final String MESSAGE = "Twitter is not available";

        private boolean executed;
        private boolean canceled;

        @Override
        public Response<Tweet> execute() throws IOException {
            executed = true;
            throw new IOException(MESSAGE);
        }

        @Override
        public void enqueue(@NonNull Callback<Tweet> callback) {
            // Unlike Retrofit's calls, which reject a second execute or enqueue with
            // IllegalStateException and deliver callbacks later, this one can run any number of
            // times and calls onFailure at once on the caller's thread.
            executed = true;
            callback.onFailure(this, new IOException(MESSAGE));
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @NonNull
        @Override
        public Call<Tweet> clone() {
            return new UnavailableCall();
        }

        @NonNull
        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/statuses/update.json").build();
        }

        @NonNull
        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
