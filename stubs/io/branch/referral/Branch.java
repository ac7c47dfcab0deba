/*
 * Stand-in for Branch (io.branch.referral), the deep-link service: no service is reached. A session
 * reports the link carried in the launching intent's data as clicked when it is on the app's Branch
 * link domain (R.string.branch_link_scheme and branch_link_host), with the link's query parameters
 * as the link data; other data, or none, as no link, as Branch does. Identity, logout and event
 * calls only log.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The Branch instance exists once {@link #getAutoInstance(Context)} has been called.
 */
public class Branch {

    private static Branch instance;
    private static boolean logging;

    private Branch() {
    }

    public static void enableLogging() {
        logging = true;
    }

    @NonNull
    public static synchronized Branch getAutoInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /**
     * @return the instance, or null before {@link #getAutoInstance(Context)}
     */
    @Nullable
    public static synchronized Branch getInstance() {
        return instance;
    }

    public static InitSessionBuilder sessionBuilder(@NonNull Activity activity) {
        return new InitSessionBuilder(activity);
    }

    public void setIdentity(@NonNull String userId) {
        log("setIdentity %s", userId);
    }

    public void logout() {
        log("logout");
    }

    public void userCompletedAction(@NonNull String action, @Nullable JSONObject metadata) {
        log("userCompletedAction %s %s", action, metadata);
    }

    private static void log(String message, Object... args) {
        if (logging) {
            Timber.d("Branch: " + message, args);
        }
    }

    /**
     * Link data for the given link: "+clicked_branch_link" true, "~referring_link" the link and
     * each query parameter; for no link, "+clicked_branch_link" false.
     */
    static JSONObject linkParams(@Nullable Uri link) {
        // Branch's own link data also holds keys such as "+is_first_session", which are absent
        // here.
        final JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", link != null);
            if (link != null) {
                params.put("~referring_link", link.toString());
                if (link.isHierarchical()) {
                    for (String name : link.getQueryParameterNames()) {
                        params.put(name, link.getQueryParameter(name));
                    }
                }
            }
        } catch (JSONException e) {
            // Only thrown for a null key or a non-finite number, neither of which is put here.
            throw new IllegalStateException(e);
        }
        return params;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(@Nullable JSONObject referringParams, @Nullable BranchError error);
    }

    /**
     * Starts a session for an activity; the callback runs on the main thread after the call.
     */
    public static class InitSessionBuilder {

        private final Activity activity;
        private BranchReferralInitListener callback;
        private Uri data;
        private boolean hasData;

        private InitSessionBuilder(Activity activity) {
            this.activity = activity;
        }

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The link to report; without this call, the activity's intent data is used.
         */
        public InitSessionBuilder withData(@Nullable Uri data) {
            this.data = data;
            this.hasData = true;
            return this;
        }

        public void init() {
            final Uri link = hasData ? data
                    : activity.getIntent() != null ? activity.getIntent().getData() : null;
            log("session for %s", link);
            final boolean branchLink = link != null
                    && activity.getString(R.string.branch_link_scheme).equalsIgnoreCase(link.getScheme())
                    && activity.getString(R.string.branch_link_host).equalsIgnoreCase(link.getHost());
            final JSONObject params = linkParams(branchLink ? link : null);
            if (callback != null) {
                final BranchReferralInitListener listener = callback;
                // The error is always null; Branch passes one when its request fails.
                new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(params, null));
            }
        }

        /**
         * Starts the session again, e.g. for the new intent of an activity already running.
         */
        public void reInit() {
            init();
        }
    }
}
