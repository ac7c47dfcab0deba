/*
 * Shares a bounty in the app and on Facebook, Twitter and LinkedIn, and obtains Twitter and
 * LinkedIn tokens through their SDKs. The host activity must pass its activity results to
 * onActivityResult, or the asynchronous SDK callbacks never run. prepareSNTokens is meant to run
 * before postBounty: the Twitter branch of postBounty does nothing without an active session. When
 * LinkedIn reports a missing token, postBounty falls back to prepareSNTokens. Successful shares
 * are saved through the bounty service and counted in analytics. Failures are logged and shown as
 * a toast.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.bounty.PostBountyOption;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.SocialNetwork;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.Analytics;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISession;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import timber.log.Timber;

public class SNAuthManager {

    /**
     * Endpoint that receives the JSON share body built in postBounty.
     */
    private static final String LINKEDIN_SHARE_URL = "https://api.linkedin.com/v1/people/~/shares";

    private final BaseActivity mActivity;
    /**
     * The Facebook share dialog registers its callback here; results reach it only through
     * onActivityResult.
     */
    private final CallbackManager mFbCallbackManager;
    private final TwitterAuthClient mTwitterAuthClient;
    private final LISessionManager mLinkedinSessionManager;

    /**
     * Static, so every instance and caller sees one map, keyed by option. initSNStates fills it,
     * later values overwrite earlier ones, and nothing here removes entries.
     */
    public static final Map<PostBountyOption, UserData.SocialNetworkState> sUserDataPostOptionStates = new HashMap<>();

    public SNAuthManager(BaseActivity activity) {
        mActivity = activity;
        mFbCallbackManager = CallbackManager.Factory.create();
        mTwitterAuthClient = new TwitterAuthClient();
        // The LinkedIn manager is a shared instance obtained from the application context. The
        // Facebook and Twitter clients belong to this instance.
        mLinkedinSessionManager = LISessionManager.getInstance(mActivity.getApplicationContext());
    }

    /**
     * Returns true as soon as any option other than IN_APP appears. For example, [IN_APP, TWITTER]
     * gives true, while an empty list or [IN_APP] gives false.
     */
    public static boolean isLinkRequired(List<PostBountyOption> options) {
        for (PostBountyOption option : options) {
            switch (option) {
                case IN_APP:
                    break;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks only the local session and its token expiry; no request is made.
     */
    private boolean isLinkedInConnected() {
        LISession session = mLinkedinSessionManager.getSession();
        return session != null && session.getAccessToken() != null && !session.getAccessToken().isExpired();
    }

    private boolean isTwitterConnected() {
        Session twitterSession = TwitterCore.getInstance()
                .getSessionManager()
                .getActiveSession();
        // Connected means an active session whose auth token is present and not expired.
        return twitterSession != null && twitterSession.getAuthToken() != null && !twitterSession
                .getAuthToken()
                .isExpired();
    }

    /**
     * A validation failure is handed to AppUtil.handle. The analytics event is still sent
     * afterwards, because it sits outside the try block.
     */
    private void savePosting(@NonNull Bounty bounty, SocialNetwork sn, String snId) {
        try {
            Services.get().getBountyService().savePosting(bounty, sn, snId);
        }
        catch (BaseService.ValidationException e) {
            AppUtil.handle(e);
        }
        Analytics.bountyPosted(bounty.getType(), sn.toString());
    }

    /**
     * Logs with the throwable when one is given, then shows a long toast of the form "title:
     * details".
     */
    private void showError(Exception e, String errMsg, String details) {
        if (e != null) {
            Timber.w(e, "%s: %s", errMsg, details);
        }
        else {
            Timber.w("%s: %s", errMsg, details);
        }
        Salute.error(mActivity, errMsg + ": " + details, Toast.LENGTH_LONG).show();
    }

    /**
     * A null or empty map is ignored. Entries are skipped if their key has no matching option or
     * their value is null.
     */
    public void initSNStates(Map<String, UserData.SocialNetworkState> uds) {
        if (uds != null && !uds.isEmpty()) {
            Timber.d("SNAuthManager initSNStates [%s]", uds);
            for (Map.Entry<String, UserData.SocialNetworkState> snState : uds.entrySet()) {
                PostBountyOption option = PostBountyOption.getByName(snState.getKey());
                if (snState.getValue() != null && option != null) {
                    sUserDataPostOptionStates.put(option, snState.getValue());
                }
            }
        }
    }

    /**
     * The same result is passed to all three SDKs, so whichever one started the flow can finish
     * it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        mLinkedinSessionManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Each selected option is handled on its own, in the order in-app, Facebook, Twitter,
     * LinkedIn. Only the in-app post is synchronous. The other three finish later in callbacks,
     * and a failure in one does not stop the rest. contentUrl is the link that is shared.
     */
    public void postBounty(@NonNull Bounty bounty, List<PostBountyOption> options, String contentUrl) {
        PostBountyOption option = PostBountyOption.IN_APP;
        if (options.contains(option)) {
            try {
                // If the post throws a validation exception, the analytics call below is skipped.
                Services.get().getBountyService().postBounty(bounty);
                Analytics.bountyPosted(bounty.getType(), option.toString());
            }
            catch (BaseService.ValidationException e) {
                AppUtil.handle(e);
            }
        }

        option = PostBountyOption.FACEBOOK;
        if (options.contains(option)) {
            // When the share dialog cannot be shown, the Facebook option is silently skipped.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareDialog shareDialog = new ShareDialog(mActivity);
                shareDialog.registerCallback(mFbCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        String postId = result.getPostId();
                        Timber.i("Facebook share successful: %s", postId);
                        // The returned post id is shown to the user and saved as the Facebook
                        // posting.
                        Salute.info(mActivity, "Facebook share successful: " + postId, Toast.LENGTH_SHORT).show();
                        recordPosting(bounty, SocialNetwork.FACEBOOK, postId);

                    }

                    @Override
                    public void onCancel() {
                        // A cancelled share is only logged; no posting is saved.
                        Timber.i("Facebook share canceled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        reportShareError(error, "Failed to share on Facebook", error.getMessage());
                    }
                });
                ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentUrl))
                        .build();
                shareDialog.show(content);
            }
        }

        option = PostBountyOption.TWITTER;
        if (options.contains(option)) {
            TwitterSession session = TwitterCore.getInstance()
                    .getSessionManager()
                    .getActiveSession();
            // With no active session, nothing is posted and no error is shown.
            if (session != null) {

                TwitterApiClient twitterApiClient = new TwitterApiClient(session);
                // Registers this client for the session with TwitterCore before the request is
                // made.
                TwitterCore.getInstance().addApiClient(session, twitterApiClient);
                StatusesService statusesService = twitterApiClient.getStatusesService();
                // The tweet text is just the content URL; every optional status parameter is null.
                Call<Tweet> tweet = statusesService.update(contentUrl, null, null, null,
                        null, null, null, null, null
                );
                tweet.enqueue(new Callback<Tweet>() {
                    @Override
                    public void success(Result<Tweet> result) {
                        // The tweet's id string is saved as the posting id.
                        String postId = result.data.idStr;
                        recordPosting(bounty, SocialNetwork.TWITTER, postId);
                        Timber.d("Succesfully posted on Twitter: %s", result);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        reportShareError(e, "Failed to post on Twitter", e.getMessage());
                    }
                });
            }
        }

        option = PostBountyOption.LINKEDIN;
        if (options.contains(option)) {
            // Builds the body {"content":{"submitted-url":url},"visibility":{"code":"anyone"}}.
            Map<String, Object> content = new HashMap<>();
            content.put("submitted-url", contentUrl);
            Map<String, Object> visibility = new HashMap<>();
            visibility.put("code", "anyone");
            Map<String, Object> data = new HashMap<>();
            data.put("content", content);
            data.put("visibility", visibility);
            String jsonData = new Gson().toJson(data);
            APIHelper.getInstance(mActivity.getApplicationContext())
                    .postRequest(mActivity, LINKEDIN_SHARE_URL, jsonData, new ApiListener() {
                        @Override
                        public void onApiSuccess(ApiResponse apiResponse) {
                            // optString gives an empty string when updateKey is absent, and that
                            // empty value is still saved.
                            String postId = apiResponse.getResponseDataAsJson().optString("updateKey");
                            recordPosting(bounty, SocialNetwork.LINKEDIN, postId);
                            Timber.d("Successfully posted on Linkedin [%s]", apiResponse);
                        }

                        @Override
                        public void onApiError(LIApiError liApiError) {
                            switch (liApiError.getErrorType()) {
                                case accessTokenIsNotSet:
                                    // Starts LinkedIn authorization with no toggle to reset. The
                                    // failed share is not retried after authorization succeeds.
                                    prepareSNTokens(PostBountyOption.LINKEDIN, null);
                                    break;
                                case apiErrorResponse:
                                case other:
                                    reportShareError(null, "Failed to post on LinkedIn", liApiError.getMessage());
                                    break;
                            }
                        }
                    });
        }
    }

    private void reportShareError(Exception e, String title, String body) {
        showError(e, title, body);
    }

    private void recordPosting(Bounty bounty, SocialNetwork inApp, String postId) {
        savePosting(bounty, inApp, postId);
    }

    /**
     * Facebook and in-app need no token. Twitter and LinkedIn start authorization only when no
     * valid session exists. On success the token is saved through the user service. On failure an
     * error is shown and the optional toggle is switched off.
     */
    public void prepareSNTokens(PostBountyOption option, @Nullable CompoundButton sharingToggle) {
        switch (option) {
            case FACEBOOK:
                break;
            case TWITTER:
                if (!isTwitterConnected()) {
                    mTwitterAuthClient.authorize(mActivity, new Callback<TwitterSession>() {
                        @Override
                        public void success(Result<TwitterSession> result) {
                            // Both the numeric user id, converted to a string, and the token are
                            // sent to the user service.
                            String userId = String.valueOf(result.data.getUserId());
                            String userToken = result.data.getAuthToken().token;
                            Services.get().getUserService().saveSocialToken(SocialNetwork.TWITTER, userId, userToken);
                            Timber.d("TwitterAuthClient authorize success: %s", result);
                        }
                        @Override
                        public void failure(TwitterException e) {
                            reportShareError(e, "Cannot connect to Twitter", e.getMessage());
                            if (sharingToggle != null) {
                                sharingToggle.setChecked(false);
                            }
                        }
                    });
                }
                break;
            case LINKEDIN:
                if (!isLinkedInConnected()) {
                    // Only the share permission is requested.
                    mLinkedinSessionManager.init(mActivity, Scope.build(Scope.W_SHARE), new AuthListener() {
                        @Override
                        public void onAuthSuccess() {
                            // The token is read from the session manager after a successful login.
                            // No LinkedIn user id is available here, so null is saved as the id.
                            String userToken = mLinkedinSessionManager.getSession().getAccessToken().getValue();
                            Services.get().getUserService().saveSocialToken(SocialNetwork.LINKEDIN, null, userToken);
                            Timber.d("Successfully authenticated with Linkedin");
                        }
                        @Override
                        public void onAuthError(LIAuthError authError) {
                            reportShareError(null, "Cannot connect to LinkedIn", authError.toString());
                            if (sharingToggle != null) {
                                sharingToggle.setChecked(false);
                            }
                        }
                    }, true);
                }
                break;
            case IN_APP:
                break;
        }
    }
}
