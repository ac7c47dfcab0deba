/*
 * Application object that, in onCreate, sets up logging, Firebase, Branch, Twitter, analytics,
 * drawer images and icon fonts, then builds the Services container and registers for sign-out
 * events. It keeps a static reference to itself, set in onCreate and cleared in onTerminate, so
 * getInstance returns null outside that window. Services is created lazily under a lock and
 * dropped on SignoutEvent, so the next getServices(true) rebuilds it. Activity lifecycle callbacks
 * keep currentActivity pointing at the foreground activity, and Timing splits bracket the startup
 * steps.
 */
package co.fenlafen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import co.fenlafen.android.events.SignoutEvent;
import co.fenlafen.android.log.DebugTree;
import co.fenlafen.android.log.ReleaseTree;
import co.fenlafen.android.service.Analytics;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.service.Timing;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BranchUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.Markdown;
import co.fenlafen.android.util.ViewUtils;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.twitter.sdk.android.core.Twitter;

import io.branch.referral.Branch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class EdgeApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate before anything there calls getInstance, and nulled in onTerminate.
     */
    @SuppressLint("StaticFieldLeak")
    private static EdgeApplication instance;

    /**
     * Null until getServices(true) first runs, and null again after a SignoutEvent.
     */
    private Services services;
    private BranchUtil.BranchInfo branchInfo;
    /**
     * Set on create, start and resume and cleared on pause; stop and destroy leave it unchanged.
     * Example: activity A pauses and the field becomes null; B resumes and the field becomes B.
     */
    private Activity currentActivity;

    public static EdgeApplication getInstance() {
        return instance;
    }

    private Services initServices() {
        Timing.get().addStartupSplit("EdgeApplication.initServices:start");
        // Reads the context through getInstance(), so instance must already be set; onCreate
        // assigns it before calling getServices(true).
        Services services = new Services(getInstance().getApplicationContext(), FirebaseApp.getInstance());
        services.init();
        Timing.get().addStartupSplit("EdgeApplication.initServices:end");
        return services;
    }

    private void setupIconics() {
        Iconics.init(getApplicationContext());
        Iconics.registerFont(new GoogleMaterial());
        Iconics.registerFont(new FontAwesome());
    }

    private void setupResCache() {
        Timing.get().addStartupSplit("EdgeApplication.setupResCache:start");
        Timing.get().addStartupSplit("EdgeApplication.setupResCache:end");
    }

    @Override
    protected void attachBaseContext(Context base) {
        Timing.get().addStartupSplit("EdgeApplication.attachBaseContext:start");
        // MultiDex.install runs after super.attachBaseContext because it needs the base context in
        // place.
        super.attachBaseContext(base);
        MultiDex.install(this);
        Timing.get().addStartupSplit("EdgeApplication.attachBaseContext:end");
    }

    public BranchUtil.BranchInfo getBranchInfo() {
        return branchInfo;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Builds Services once under a lock, and only when isSubscriber is true; with false it never
     * creates one, so it returns null before startup or after sign-out. The inner null check stops
     * two threads that both saw null from each building an instance.
     */
    public Services getServices(boolean isSubscriber) {
        if (services == null && isSubscriber) {
            synchronized (this) {
                if (services == null) {
                    services = initServices();
                }
            }
        }
        return this.services;
    }

    @AddTrace(name = "app.onCreate")
    @Override
    public void onCreate() {
        // Opened here and stopped at the end of onCreate, so this trace spans every step below.
        Trace onCreateTrace = FirebasePerformance.startTrace("app.onCreate");
        super.onCreate();

        Trace startupTrace = FirebasePerformance.getInstance().newTrace("startup");
        startupTrace.start();

        // Planted first so that logging in the rest of the setup goes through the chosen tree.
        Timber.plant(AppUtil.isDebugMode() ? new DebugTree() : new ReleaseTree());

        Timing.get().addStartupSplit("EdgeApplication.onCreate:start");

        instance = this;

        Markdown.init(this);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                currentActivity = null;
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }

        });

        // FirebaseDatabase accepts setPersistenceEnabled only before the instance is used for
        // anything else, so this runs ahead of any database access during startup; other processes
        // skip it.
        if (AppUtil.isMainProcess(getApplicationContext())) {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        }

        // Debug builds turn off crash reporting and turn on Branch logging.
        if (AppUtil.isDebugMode()) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            Branch.enableLogging();
        }

        Twitter.initialize(this);

        Timing.get().addStartupSplit("EdgeApplication.onCreate:A");
        Analytics.init(getApplicationContext());
        Timing.get().addStartupSplit("EdgeApplication.onCreate:B");
        Timing.get().addStartupSplit("EdgeApplication.onCreate:C");
        Branch.getAutoInstance(this);

        // Drawer images load through ViewUtils with the unknown-avatar resource as the fallback.
        // cancel clears any pending Glide request for the view, so a reused view does not show an
        // old image.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {

            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                ViewUtils.loadImage(imageView, uri.toString(), IconsUtils.getIcUnknownAvatar());
            }

            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                // Images tagged ACCOUNT_HEADER use the five-argument loadImage overload; every
                // other tag, including null, uses the three-argument one.
                if ("ACCOUNT_HEADER".equals(tag)) {
                    ViewUtils.loadImage(imageView, uri.toString(), IconsUtils.getIcUnknownAvatar(), null, false);
                } else {
                    ViewUtils.loadImage(imageView, uri.toString(), IconsUtils.getIcUnknownAvatar());
                }
            }

            @Override
            public void cancel(ImageView imageView) {
                Glide.with(imageView).clear(imageView);
            }

            @Override
            public Drawable placeholder(Context ctx) {
                return ContextCompat.getDrawable(ctx, IconsUtils.getIcUnknownAvatar());
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                return ContextCompat.getDrawable(ctx, IconsUtils.getIcUnknownAvatar());
            }

        });

        setupIconics();
        setupResCache();

        // Registration routes posted SignoutEvents to onSignout; EventBus rejects registering a
        // class that has no Subscribe methods.
        EventBus.getDefault().register(this);

        // Initialize all the services required for the application to work
        getServices(true);

        Timing.get().addStartupSplit("EdgeApplication.onCreate:end");

        startupTrace.stop();
        onCreateTrace.stop();
    }

    @Subscribe
    public void onSignout(SignoutEvent event) {
        this.services = null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Services.get().cleanup();
        instance = null;
    }

    public void setBranchInfo(BranchUtil.BranchInfo info) {
        branchInfo = info;
    }
}
