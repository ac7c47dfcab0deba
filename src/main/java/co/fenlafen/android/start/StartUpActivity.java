package co.fenlafen.android.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.fenlafen.android.EdgeApplication;
import co.fenlafen.android.R;
import co.fenlafen.android.model.FcmData;
import co.fenlafen.android.model.User;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Analytics;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.service.Timing;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BranchUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.NotificationUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Splash activity shown when the application is started. It resolves the route to open and starts
 * the matching activity.
 *
 * Note that this class also handles deep-links via Branch.
 */
public class StartUpActivity extends BaseActivity {

    /**
     * Receives the result of the Branch session initialization
     */
    private final Branch.BranchReferralInitListener branchReferralInitListener = (jsonObject, error) -> {
        // The start and end splits mark the Branch callback inside the startup timing.
        Timing.get().addStartupSplit("StartUpActivity.onStart.initSession:start");

        if (error == null) {
            try {
                boolean clicked = false;
                if (jsonObject != null) {
                    try {
                        clicked = jsonObject.getBoolean("+clicked_branch_link");
                    } catch (JSONException ex) {
                        // a missing or invalid flag counts as no clicked link
                        clicked = false;
                    }
                }
                if (clicked) {
                    Timber.i("deep link data: %s", jsonObject);
                    onBranchLink(new BranchUtil.BranchInfo(jsonObject));
                } else {
                    onBranchLink(null);
                }
            } catch (Exception ex) {
                Timber.e(ex, "Cannot process Branch session");
                Analytics.log("BranchException: errMessage=" + ex.getMessage());
            }
        } else {
            Timber.e(error.getMessage());
            Analytics.log("BranchException: errCode=[" + error.getErrorCode() + "] errMessage=" + error.getMessage());

            onBranchLink(null);
        }
        Timing.get().addStartupSplit("StartUpActivity.onStart.initSession:end");
    };

    @Override
    protected boolean isUpgradeAllowed() {
        // This returns false, so upgrade handling is not allowed while the splash is showing.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_layout);
        IconsUtils.setupSplash((ImageView) findViewById(R.id.splash_bg), (ImageView) findViewById(R.id.splash_logo),
                (TextView) findViewById(R.id.splash_version));

        // The notification channel is set up in onCreate, so it exists before any route starts.
        NotificationUtils.setupNotificationChannel(this);
    }

    /**
     * Whenever the activity is launched with a new intent, re-initializes the Branch session so that
     * the routing is resolved again for the new intent.
     *
     * @param intent the launching intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so that later getIntent() calls, such as the extras read in
        // onBranchLink, see it and not the first launch intent.
        this.setIntent(intent);

        // re-initialize the Branch session with the new intent
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timing.get().addStartupSplit("StartUpActivity.onStart:start");

        FirebaseAnalytics.getInstance(this);

        // start the Branch session; the result is delivered to branchReferralInitListener
        Branch branch = Branch.getInstance();

        User user = Services.get().getUserService().getMyUser();
        // The identity is set before the session init below, so the session is tied to the current
        // user when one exists.
        if (user != null)
            branch.setIdentity(user.getId());

        Branch.sessionBuilder(this)
                .withCallback(branchReferralInitListener)
                .withData(getIntent() != null ? getIntent().getData() : null)
                .init();

        Timing.get().addStartupSplit("StartUpActivity.onStart:end");
    }

    /**
     * Routes the dynamic link of the launching intent, or the intent extras when there is none. It
     * runs only when Branch reports no link, so one link starts one route.
     */
    private void onNoBranchLink() {
        // wait for the result of an optional dynamic link
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, data -> {
                    Uri deepLink = null;
                    // A launch without a dynamic link can succeed with null data; the intent
                    // extras are routed then.
                    if (data != null)
                        deepLink = data.getLink();

                    if (deepLink != null) {
                        Timber.i("Dynamic link: %s", deepLink);
                        goToRoute(new Router(this).getRouteByAppLink(deepLink, null));
                    } else {
                        handleIntent(getIntent().getExtras());
                    }
                })
                .addOnFailureListener(this, e -> {
                    Timber.w(e, "getDynamicLink:onFailure");
                    handleIntent(getIntent().getExtras());
                });
    }

    /**
     * Starts the given route, or the startup route if none is given. When the user is logged in, the
     * user data is loaded first.
     */
    private void goToRoute(Route route) {
        if (route == null) {
            route = new Router(this).getStartupRoute();
        }

        if (!OpManager.isLoggedIn()) {
            route.startActivity();

            // The splash is finished once the route is started, so back navigation does not return
            // to it.
            finish();
        } else {
            // The lambda below can only capture an effectively final local, and route is
            // reassigned above.
            final Route finalRoute = route;

            // For a logged-in user, the route is started only after the user data request calls
            // back, so the target screen opens with that data loaded.
            Services.get().getUserService().getMyUserData(result -> {
                finalRoute.startActivity();

                finish();
            });
        }
    }

    /**
     * Starts the default startup route.
     */
    private void goToStartupRoute() {
        goToRoute(null);
    }

    /**
     * Routes to the app link carried in the notification extras, or to the startup route if there is none.
     *
     * @param extras the extras of the launching intent
     */
    private void handleIntent(@Nullable Bundle extras) {
        FcmData fcmData = BundleUtil.bundleToObject(extras, FcmData.class);

        Uri appLink = null;
        if (fcmData != null && !TextUtils.isEmpty(fcmData.getAppLink())) {
            try {
                appLink = Uri.parse(fcmData.getAppLink());
            } catch (Exception ex) {
                Timber.e("Cannot parse URI: %s", fcmData.getAppLink());
            }
        }

        // A null appLink, left by missing, empty or unparseable data, goes to the startup route
        // when isAppLink rejects it.
        if (Router.isAppLink(this, appLink)) {
            goToRoute(new Router(this).getRouteByAppLink(appLink, fcmData));
        } else {
            goToStartupRoute();
        }
    }

    /**
     * Routes to the Branch deep-link, or falls back to a dynamic link or the intent extras when
     * there is none.
     *
     * @param branchInfo the deep-link data
     */
    private void onBranchLink(BranchUtil.BranchInfo branchInfo) {
        if (branchInfo != null) {
            // The Branch info is stored on the application and passed to the user service before
            // routing, so both hold it when the route opens.
            EdgeApplication.getInstance().setBranchInfo(branchInfo);

            Services.get().getUserService().addBranchDeepLink(branchInfo.getReferringParams());
            goToRoute(new Router(this).getRouteByDeeplink(branchInfo));
        } else {
            onNoBranchLink();
        }
    }
}
