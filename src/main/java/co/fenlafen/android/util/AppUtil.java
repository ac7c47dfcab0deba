package co.fenlafen.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.BuildConfig;
import co.fenlafen.android.EdgeApplication;
import co.fenlafen.android.R;
import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Device;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.ProductDefaults;
import co.fenlafen.android.model.ProductFlavour;
import co.fenlafen.android.model.SystemInfo;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.Analytics;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.PDFViewActivity;
import co.fenlafen.android.ui.Salute;

import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.ui.auth.AuthUI;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * App-level helpers: build and device settings, sign-out, error reporting, EventBus wiring, media
 * capture, processing and upload, sharing, persisted list filters, auth configuration and a few
 * collection helpers.
 */
public class AppUtil {

    /**
     * System property with the base URL of the backend API, e.g. "http://127.0.0.1:8080/". A test
     * run or a backend stand-in sets it; without it the URL comes from the api_base_url string
     * resource.
     */
    public static final String API_BASE_URL_PROPERTY = "edge.api.base.url";

    private static final String PREF_CLIENT_ID = "app_client_id";
    private static final String PREF_DEVICE_ID = "app_device_id";
    private static final String PREF_LAST_ACTIVITY_UPDATE_AT = "app_last_activity_update_at";
    private static final String PREF_FILTER = "app_filter_";
    private static final String PREF_SPINNER_INDEX = "app_spinner_index_";

    /**
     * How long the "processing" dialog stays up, giving the server time to apply a change before
     * the screen reloads it.
     */
    private static final long PROCESSING_DELAY_MS = 3000;

    /**
     * Longest side of an uploaded picture and of a cover image, in pixels.
     */
    private static final int MAX_IMAGE_SIZE = 1920;
    private static final int MAX_COVER_SIZE = 480;
    private static final int DEFAULT_JPEG_QUALITY = 85;
    private static final String MIME_JPEG = "image/jpeg";

    /**
     * One thread, so media jobs run one at a time in the order they are given. It is never shut
     * down.
     */
    private static final ExecutorService MEDIA_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Condition on one element of a collection.
     */
    public interface Predicate<T> {
        boolean test(T t);
    }

    //////////////////////////////////////// BUILD AND DEVICE ////////////////////////////////////////

    public static boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }

    @NonNull
    public static ProductFlavour getProductFlavour() {
        return ProductFlavour.asEnum(BuildConfig.FLAVOR);
    }

    /**
     * The product namespace the backend keeps the user's records under: the flavour's product
     * name, e.g. "fcwiltz".
     */
    @NonNull
    public static String getProductState() {
        return getProductFlavour().getName();
    }

    /**
     * Base URL of the backend API: the {@link #API_BASE_URL_PROPERTY} system property when set,
     * else the api_base_url resource. A missing trailing slash is added, as Retrofit needs it.
     */
    @NonNull
    public static String getApiBaseUrl(@NonNull Context context) {
        // A blank property counts as unset. E.g. a value ending in "/api" becomes "/api/".
        String url = StringUtils.trimToNull(System.getProperty(API_BASE_URL_PROPERTY));
        if (url == null) {
            url = context.getString(R.string.api_base_url).trim();
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Top-level domain of the app's own links.
     */
    @NonNull
    public static String getTLD(@NonNull Context context) {
        return context.getString(R.string.app_tld);
    }

    @NonNull
    public static String getReleaseVersionNumber(@NonNull Context context) {
        // The empty PackageInfo of a failed lookup has no versionName, so the build's version name
        // is used.
        return StringUtils.defaultIfEmpty(getPackageInfo(context).versionName, BuildConfig.VERSION_NAME);
    }

    /**
     * @return the app's package info, or an empty one when the package manager cannot tell
     */
    @NonNull
    public static PackageInfo getPackageInfo(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Timber.w(e, "Cannot read package info");
            return new PackageInfo();
        }
    }

    /**
     * Base64 SHA-1 hashes of the app's signing certificates, as the social login consoles ask
     * for them.
     */
    @NonNull
    @SuppressWarnings("deprecation")
    public static List<String> getHashKeys(@NonNull Context context) {
        final List<String> keys = new ArrayList<>();
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    // "SHA" is the Java name for SHA-1. A new digest per signature keeps the
                    // hashes apart.
                    final MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    // NO_WRAP keeps each key on one line, with no trailing newline.
                    keys.add(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException | RuntimeException e) {
            Timber.w(e, "Cannot read hash keys");
        }
        return keys;
    }

    /**
     * User agent of the app's own HTTP requests: app id, version, flavour and device.
     */
    @NonNull
    public static String buildAgentString() {
        // Shape: "id/versionName (versionCode; flavour; Android release; manufacturer model)".
        return BuildConfig.APPLICATION_ID + "/" + BuildConfig.VERSION_NAME
                + " (" + BuildConfig.VERSION_CODE + "; " + BuildConfig.FLAVOR
                + "; Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER
                + " " + Build.MODEL + ")";
    }

    /**
     * User agent in the form media players and chat messages use: "AppName/1.2.0 (Linux;Android
     * 10)".
     */
    @NonNull
    public static String getUserAgent(@NonNull Context context) {
        return context.getString(R.string.app_name) + "/" + getReleaseVersionNumber(context)
                + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * The Android ID of the device (a system setting); when the system gives none, an id made once
     * and kept in the preferences.
     */
    @NonNull
    public static String getDeviceId(@NonNull Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // An empty Android ID falls through to the stored one.
        if (StringUtils.isNotEmpty(androidId)) {
            return androidId;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString(PREF_DEVICE_ID, null);
        // Made once and then reused until the app's preferences are cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * Description of this device as the backend keeps it for the user's devices.
     */
    @NonNull
    public static Device buildDevice(@NonNull Context context) {
        final Device device = new Device();
        device.setId(getDeviceId(context));
        device.setPlatform("android");
        device.setPlatformLevel(String.valueOf(Build.VERSION.SDK_INT));
        device.setManufacturer(Build.MANUFACTURER);
        device.setModel(Build.MODEL);
        device.setMarketName(Build.PRODUCT);
        device.setOsVersion(Build.VERSION.RELEASE);
        device.setApiVersion(Build.VERSION.SDK_INT);
        final PackageInfo packageInfo = getPackageInfo(context);
        device.setAppVersion(StringUtils.defaultIfEmpty(packageInfo.versionName, BuildConfig.VERSION_NAME));
        device.setAppVersionCode(BuildConfig.VERSION_CODE);
        device.setLocale(toLanguageTag(Locale.getDefault()));
        final TimeZone timeZone = TimeZone.getDefault();
        device.setTimezoneId(timeZone.getID());
        // Offset in milliseconds at this moment, so summer time is included.
        device.setTimezoneOffset(timeZone.getOffset(System.currentTimeMillis()));
        // The size bits of screenLayout; LARGE and XLARGE both count as tablet.
        device.setTablet((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        device.setRooted(isRooted());
        return device;
    }

    private static boolean isRooted() {
        // Either sign is enough: test-keys in the build tags, or an su binary at one of the paths
        // below.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queue parameters describing this device, as alternating keys and values.
     */
    @NonNull
    public static Object[] getDeviceInfo(@NonNull Context context) {
        // Keys and values alternate, so the length is always even.
        return new Object[]{
                "deviceId", getDeviceId(context),
                "deviceJson", new Gson().toJson(buildDevice(context))};
    }

    @NonNull
    public static String toLanguageTag(@NonNull Locale locale) {
        return locale.toLanguageTag();
    }

    /**
     * ISO country of the device: the SIM's, else the network's, else the locale's, upper-cased.
     */
    @NonNull
    public static String getCountryCode(@NonNull Context context) {
        String country = null;
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // SIM first, then network; firstNonEmpty gives null when both are empty.
            country = StringUtils.firstNonEmpty(tm.getSimCountryIso(), tm.getNetworkCountryIso());
        }
        if (StringUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US avoids locale-specific case rules, such as the Turkish dotted i; e.g. "lu"
        // becomes "LU". An empty locale country gives "".
        return StringUtils.defaultString(country).toUpperCase(Locale.US);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Whether this is the app's main process, not one of its service processes (whose names carry
     * a ":suffix").
     */
    public static boolean isMainProcess(@NonNull Context context) {
        String processName = null;
        // Application.getProcessName exists from API 28; older releases look up the process by
        // pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> processes =
                    am != null ? am.getRunningAppProcesses() : null;
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        // An unknown name counts as the main process.
        return processName == null || processName.equals(context.getPackageName());
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkNotAvailable(@NonNull Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // No active network, or one not connected, both count as unavailable.
        return info == null || !info.isConnected();
    }

    /**
     * @return the android.resource URI of a raw resource, or null when there is no such resource
     */
    @Nullable
    public static Uri getUriFromRawResName(@NonNull Context context, @Nullable String rawResName) {
        if (TextUtils.isEmpty(rawResName)) {
            return null;
        }
        final int resId = context.getResources().getIdentifier(rawResName, "raw", context.getPackageName());
        // getIdentifier returns 0 when there is no such resource.
        if (resId == 0) {
            return null;
        }
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    public static long getLastActivityUpdateAt(@NonNull Context context) {
        // 0 when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_LAST_ACTIVITY_UPDATE_AT, 0L);
    }

    public static void setLastActivityUpdateAt(@NonNull Context context, long timestamp) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(PREF_LAST_ACTIVITY_UPDATE_AT, timestamp).apply();
    }

    /**
     * Opens a notification's target over the parent screens declared for it, so back leads into
     * the app.
     */
    @NonNull
    public static PendingIntent newPendingIntent(@NonNull Context context, @NonNull Class<? extends Activity> target,
            int requestCode, @NonNull Intent intent) {
        // FLAG_UPDATE_CURRENT puts the new extras into an existing PendingIntent with the same
        // request code; FLAG_IMMUTABLE, from API 23 on, keeps the receiver from changing the
        // intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        final PendingIntent pendingIntent = TaskStackBuilder.create(context)
                .addParentStack(target)
                .addNextIntent(intent)
                .getPendingIntent(requestCode, flags);
        // getPendingIntent can return null; the plain PendingIntent then opens the target without
        // its parent screens.
        return pendingIntent != null ? pendingIntent
                : PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    ////////////////////////////////////////// CLIENT AND PIN //////////////////////////////////////////

    /**
     * @return the client id (PIN) the user signed in with, or null
     */
    @Nullable
    public static String getClientId(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_CLIENT_ID, null);
    }

    /**
     * Stores the client id chosen at sign-in; null removes it.
     */
    public static void setClientId(@NonNull Context context, @Nullable String clientId) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // An empty id removes the entry, just as null does.
        if (StringUtils.isEmpty(clientId)) {
            editor.remove(PREF_CLIENT_ID);
        } else {
            editor.putString(PREF_CLIENT_ID, clientId);
        }
        editor.apply();
    }

    /**
     * How the client id (PIN) is asked for at sign-in.
     */
    public enum PinMode {
        /**
         * No client id is used.
         */
        NONE,
        /**
         * The known client id is used without asking; without one the user is asked.
         */
        FORCED,
        /**
         * The user is always asked, the known id filled in.
         */
        PROMPT,
        /**
         * The product's default id is used unless the user asks to enter another.
         */
        DEFAULT_PIN
    }

    /**
     * The sign-in PIN rules of this product.
     */
    @Getter
    @ToString
    @AllArgsConstructor
    public static class PinInfo {
        @NonNull
        private final PinMode mode;
        @NonNull
        private final ProductDefaults.AccessMode accessMode;
        @Nullable
        private final String clientId;
        /**
         * True when the id is fixed by the product, so it cannot have changed on the server.
         */
        private final boolean fixedPin;

        public boolean hasClientId() {
            return StringUtils.isNotEmpty(clientId);
        }
    }

    /**
     * Works out the PIN rules from the product's access mode and its built-in PIN:
     * a product PIN with an access mode that lets the user set one is a default the user may
     * replace; with any other access mode it is forced. Without a product PIN, PIN access always
     * asks, the default mode reuses the id stored at the last sign-in, and the other modes use
     * none.
     */
    @NonNull
    public static PinInfo getPinInfo(@NonNull Context context) {
        final ProductFlavour flavour = getProductFlavour();
        final ProductDefaults.AccessMode accessMode =
                flavour.getProductDefaults().getProductConfig().getAccessMode();
        final String productPin = flavour.getPin();
        final String storedId = getClientId(context);
        if (StringUtils.isNotEmpty(productPin)) {
            // A PIN built into the product is always the client id; only the access mode decides
            // whether the user may replace it.
            return accessMode.isPinSettable()
                    ? new PinInfo(PinMode.DEFAULT_PIN, accessMode, productPin, false)
                    : new PinInfo(PinMode.FORCED, accessMode, productPin, true);
        }
        switch (accessMode) {
            case PIN:
                return new PinInfo(PinMode.PROMPT, accessMode, storedId, false);
            case DEFAULT:
            // An unknown access mode is treated like DEFAULT.
            case UNKNOWN:
                return new PinInfo(PinMode.FORCED, accessMode, storedId, false);
            default:
                // These modes carry no client id, even when one is stored.
                return new PinInfo(PinMode.NONE, accessMode, null, false);
        }
    }

    ///////////////////////////////////////////// AUTH /////////////////////////////////////////////

    @NonNull
    public static AuthUI getAuthUI() {
        // AuthUI is bound to the FirebaseApp the services use, not to the default app.
        return AuthUI.getInstance(Services.get().getFirebaseApp());
    }

    public static boolean isEmailVerified(@Nullable FirebaseUser user) {
        return user != null && user.isEmailVerified();
    }

    public static void sendEmailVerification(@NonNull FragmentActivity activity, @NonNull FirebaseUser user) {
        // The listener is tied to the activity and is dropped once it stops, so a late failure
        // shows no warning.
        user.sendEmailVerification().addOnCompleteListener(activity, task -> {
            if (!task.isSuccessful()) {
                Timber.w(task.getException(), "Cannot send the verification email");
                Salute.warn(activity, R.string.msg_generic_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A sign-in provider is misconfigured when the build lacks the string resource its SDK needs
     * (generated from the project's services configuration).
     */
    private static boolean isMissingString(@NonNull Context context, @NonNull String name) {
        final int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // Missing and empty resources both count as misconfigured.
        return resId == 0 || TextUtils.isEmpty(context.getString(resId));
    }

    public static boolean isGoogleMisconfigured(@NonNull Context context) {
        return isMissingString(context, "default_web_client_id");
    }

    public static boolean isFacebookMisconfigured(@NonNull Context context) {
        return isMissingString(context, "facebook_application_id");
    }

    public static boolean isTwitterMisconfigured(@NonNull Context context) {
        // Both the key and the secret must be present.
        return isMissingString(context, "twitter_consumer_key")
                || isMissingString(context, "twitter_consumer_secret");
    }

    /**
     * Signs the user out and then calls back, whatever the outcome.
     */
    public static void signOut(@NonNull Context context, @Nullable OnDoneListener onDone) {
        // Taken before: the services are dropped on sign out, and rebuilding them for AuthUI
        // while the user is still signed in would start the old user's monitors again.
        final AuthUI authUI = getAuthUI();
        Services.get().signOut(success -> {
            // AuthUI signs out only once the services have; the callback runs either way.
            if (success) {
                authUI.signOut(context);
            } else {
                Salute.warnAsync(context, context.getString(R.string.msg_generic_error), Toast.LENGTH_LONG);
            }
            if (onDone != null) {
                onDone.onDone();
            }
        });
    }

    /////////////////////////////////////////// ERRORS ///////////////////////////////////////////

    /**
     * Reports a rejected operation: it is logged and the reason is shown to the user. Safe on any
     * thread.
     */
    public static void handle(@NonNull BaseService.ValidationException e) {
        Timber.w(e, "Validation failed: %s", e.getMessage());
        Analytics.logBountyValidation(e);
        final EdgeApplication app = EdgeApplication.getInstance();
        if (app != null) {
            // Before the application exists there is no context for a toast; the failure is only
            // logged.
            Salute.warnAsync(app, e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    public static void onFirebaseDataError(@NonNull String message, @Nullable DatabaseError error) {
        onFirebaseDataError(message, error != null ? error.getMessage() : null);
    }

    public static void onFirebaseDataError(@NonNull String message, @Nullable String details) {
        Timber.w("%s: %s", message, details);
        Analytics.log(message + ": " + details);
    }

    /**
     * Logs an unexpected but survivable failure; debug builds also show it.
     */
    public static void handleNonFatalException(@Nullable Context context, @NonNull String message,
            @NonNull Exception e) {
        Timber.e(e, message);
        Analytics.log(e, message);
        // Release builds log and report only; nothing is shown.
        if (isDebugMode() && context != null) {
            Salute.errorAsync(context, message + ": " + e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    ////////////////////////////////////////////// EVENTS //////////////////////////////////////////////

    /**
     * Runs the action when the reason is one of the given members.
     */
    public static void executeIfMemberOf(@NonNull Runnable action, @Nullable SettingsChangeEvent.Reason reason,
            SettingsChangeEvent.Reason... members) {
        // A null reason, or no members, never runs the action.
        if (reason != null && ArrayUtils.contains(members, reason)) {
            action.run();
        }
    }

    /**
     * Registers the fragment on the EventBus until its view is destroyed (when it has one already)
     * or else until it is destroyed. Registering again while registered does nothing.
     */
    public static void subscribeToEventBus(@NonNull Fragment fragment) {
        final EventBus bus = EventBus.getDefault();
        // An earlier registration keeps its own lifecycle observer; none is added for this one.
        if (bus.isRegistered(fragment)) {
            return;
        }
        // getViewLifecycleOwner throws while the fragment has no view, hence the check; with a
        // view, the registration ends at onDestroyView.
        final LifecycleOwner owner = fragment.getView() != null ? fragment.getViewLifecycleOwner() : fragment;
        bus.register(fragment);
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The observer removes itself, so it is not kept past the destroy.
                    source.getLifecycle().removeObserver(this);
                    if (bus.isRegistered(fragment)) {
                        bus.unregister(fragment);
                    }
                }
            }
        });
    }

    /**
     * Hides the main screen's loading overlay once the signed-in user's data (with the company)
     * has arrived.
     */
    public static class InitialStartUpHandler {
        @Nullable
        private final View mLoadingContainer;

        public InitialStartUpHandler(@Nullable View loadingContainer) {
            mLoadingContainer = loadingContainer;
            // Data already there: the overlay is hidden and nothing is registered.
            if (!update()) {
                EventBus.getDefault().register(this);
                if (loadingContainer != null) {
                    // A container that leaves the window stops the handler listening, so it does
                    // not stay on the EventBus.
                    loadingContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            v.removeOnAttachStateChangeListener(this);
                            stopListening();
                        }
                    });
                }
            }
        }

        public static void handleUpdate(@Nullable InitialStartUpHandler handler) {
            if (handler != null && handler.update()) {
                handler.stopListening();
            }
        }

        /**
         * @return true once the data is there and the overlay hidden
         */
        private boolean update() {
            // Null until the signed-in user's data has arrived.
            final boolean ready = Services.get().getUserService().getMyUserDataOpt() != null;
            ViewUtils.setVisibility(ready ? View.GONE : View.VISIBLE, mLoadingContainer);
            return ready;
        }

        private void stopListening() {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        /**
         * Sticky: a UserData posted before the handler registered is delivered on registration, so
         * a post between update() and register() is not missed.
         */
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void on(UserData userData) {
            // Once ready, handleUpdate also unregisters.
            handleUpdate(this);
        }
    }

    ////////////////////////////////////////// COLLECTIONS //////////////////////////////////////////

    public static <T> boolean contains(@Nullable Collection<T> items, @NonNull Predicate<? super T> predicate) {
        if (items != null) {
            for (T item : items) {
                if (predicate.test(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <T> void removeIf(@Nullable Collection<T> items, @NonNull Predicate<? super T> predicate) {
        if (items == null) {
            return;
        }
        // Iterator.remove is used; a collection without removal, such as Arrays.asList, throws
        // UnsupportedOperationException on the first match.
        for (Iterator<T> it = items.iterator(); it.hasNext(); ) {
            if (predicate.test(it.next())) {
                it.remove();
            }
        }
    }

    @NonNull
    public static <T> List<T> filter(@Nullable List<T> items, @NonNull Predicate<? super T> predicate) {
        // Always a new list; the input is left as it is, and null gives an empty list.
        final List<T> result = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                if (predicate.test(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Deep copy through JSON.
     */
    @Nullable
    public static <T> T clone(@Nullable T object, @NonNull Class<T> klass) {
        if (object == null) {
            return null;
        }
        final Gson gson = new Gson();
        // Only what Gson writes survives the round trip: transient fields come back with their
        // default values.
        return gson.fromJson(gson.toJson(object), klass);
    }

    /////////////////////////////////////// PERSISTED LIST FILTERS ///////////////////////////////////////

    private static String listKey(@NonNull Lists.ListDef listDef, @NonNull BaseSettings.MarketMode marketMode) {
        // Shape: "<list id or effective code>_<market mode name>", so each list keeps its filter
        // and sort per market mode.
        return ObjectUtil.firstNonNull(listDef.getId(), listDef.getEffectiveCode()) + "_" + marketMode.name();
    }

    /**
     * @return the filter last saved for the list, or an empty filter
     */
    @NonNull
    public static Filter getPersistedFilter(@NonNull Context context, @NonNull Lists.ListDef listDef,
            @NonNull BaseSettings.MarketMode marketMode) {
        final String json = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_FILTER + listKey(listDef, marketMode), null);
        Filter filter = null;
        if (json != null) {
            try {
                filter = JsonUtils.fromJson(json, Filter.class);
            } catch (RuntimeException e) {
                Timber.w(e, "Dropping unreadable filter %s", json);
            }
        }
        return filter != null ? filter : new Filter();
    }

    public static void persistFilter(@NonNull Context context, @NonNull Lists.ListDef listDef,
            @NonNull BaseSettings.MarketMode marketMode, @NonNull Filter filter) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_FILTER + listKey(listDef, marketMode), JsonUtils.toJson(filter))
                .apply();
    }

    /**
     * @return the sort option last chosen for the list, 0 (the first) by default
     */
    public static int getPersistedSpinnerIndex(@NonNull Context context, @NonNull Lists.ListDef listDef,
            @NonNull BaseSettings.MarketMode marketMode) {
        // The index is stored as chosen; it is not checked against the options a list now has.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_SPINNER_INDEX + listKey(listDef, marketMode), 0);
    }

    public static void persistSpinnerIndex(@NonNull Context context, @NonNull Lists.ListDef listDef,
            @NonNull BaseSettings.MarketMode marketMode, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(PREF_SPINNER_INDEX + listKey(listDef, marketMode), index).apply();
    }

    /////////////////////////////////////////// LINKS AND SHARING ///////////////////////////////////////////

    @NonNull
    public static String getTermsUrl(@NonNull Context context, @Nullable SystemInfo.LegalInfo legalInfo) {
        // An empty string when there is no legal info or no terms link.
        return StringUtils.defaultString(legalInfo != null ? legalInfo.getTermsURL() : null);
    }

    @NonNull
    public static String getPrivacyUrl(@NonNull Context context, @Nullable SystemInfo.LegalInfo legalInfo) {
        return StringUtils.defaultString(legalInfo != null ? legalInfo.getPrivacyURL() : null);
    }

    /**
     * Web pages open in the app's web view; other schemes (app links, mail, phone) do not.
     */
    public static boolean canOpenInWebView(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final String scheme = Uri.parse(url).getScheme();
        // Case does not matter; a URL without a scheme gives false.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Documents on a server (rather than local files) must be downloaded before they are shown.
     */
    public static boolean isServerDocument(@Nullable Uri uri) {
        final String scheme = uri != null ? uri.getScheme() : null;
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * @return the clipboard text when it is a URL, else null
     */
    @Nullable
    public static URL getUrlFromClipboard(@NonNull Context context) {
        final ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = cm != null ? cm.getPrimaryClip() : null;
        // Only the first item of the clip is read.
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        final CharSequence text = clip.getItemAt(0).coerceToText(context);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // Text without a protocol is malformed and gives null.
            return new URL(text.toString().trim());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Address to which the user mails contacts to build mailing lists: "lists+" and the user id
     * at the app's domain.
     */
    @NonNull
    public static String getMyListsEmail(@NonNull Context context) {
        final FirebaseUser user = Services.get().getCurrentUser();
        // With no signed-in user the id part is empty, giving "lists+@" and the domain.
        final String userId = user != null ? user.getUid() : "";
        return "lists+" + userId + "@" + getTLD(context);
    }

    /**
     * Opens the system share sheet. The text and the URL are sent together; either may be null.
     */
    public static void sendShare(@NonNull Context context, @Nullable String subject, @Nullable String text,
            @Nullable String url) {
        // Both given: "text\nurl"; only one given: that one; neither given: an empty body.
        final String body = StringUtils.isEmpty(text) ? StringUtils.defaultString(url)
                : StringUtils.isEmpty(url) ? text : text + "\n" + url;
        final Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, body);
        if (StringUtils.isNotEmpty(subject)) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        final Intent chooser = Intent.createChooser(send, context.getString(R.string.option_share_with));
        // Starting an activity from a context that is not an activity needs a new task; without it
        // startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Shares a bounty through the share sheet, with the subject, text and link made by the server.
     */
    public static void sendShare(@NonNull FragmentActivity activity, @NonNull Bounty bounty) {
        // The progress is hidden both in the callback and when the call throws before making one.
        Tools.showProgress(activity);
        try {
            Services.get().getBountyService().createShareLink(bounty, result -> {
                Tools.hideProgress(activity);
                if (result.hasData()) {
                    final EdgeApiData.ShareLinkResult slr = result.getData();
                    sendShare(activity, slr.getSubject(), slr.getText(), slr.getShareUrl());
                } else {
                    // A result without data shows the warning; the share sheet is not opened.
                    Salute.warn(activity, R.string.share_no_link, Toast.LENGTH_LONG).show();
                }
            });
        } catch (BaseService.ValidationException e) {
            Tools.hideProgress(activity);
            handle(e);
        }
    }

    /**
     * Gets the public link of a bounty; the callback runs only when a link was made.
     */
    public static void fetchBountyLink(@NonNull FragmentActivity activity, @NonNull Bounty bounty,
            @NonNull BaseService.Consumer<String> onLink) {
        Tools.showProgress(activity);
        try {
            Services.get().getBountyService().getBountyLink(bounty, result -> {
                Tools.hideProgress(activity);
                // A missing result and an empty link both count as no link.
                final String link = result.hasData() ? result.getData().getLink() : null;
                if (TextUtils.isEmpty(link)) {
                    Salute.warn(activity, R.string.share_no_link, Toast.LENGTH_LONG).show();
                } else {
                    onLink.accept(link);
                }
            });
        } catch (BaseService.ValidationException e) {
            Tools.hideProgress(activity);
            handle(e);
        }
    }

    /**
     * Invites friends through the share sheet with a link to the user's profile.
     */
    public static void invite(@NonNull FragmentActivity activity) {
        final FirebaseUser user = Services.get().getCurrentUser();
        if (user == null) {
            Salute.warn(activity, R.string.invite_no_link, Toast.LENGTH_LONG).show();
            return;
        }
        sendShare(activity, activity.getString(R.string.lbl_invite_friends), null,
                new AppLinks(activity).getUserProfileLink(user.getUid()));
    }

    /**
     * Asks for a referral code and applies it to the user's account.
     */
    public static void addReferralCode(@NonNull FragmentActivity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.drawer_item_add_refcode)
                .negativeText(android.R.string.cancel)
                .input(activity.getString(R.string.lbl_invite_code), null, (dialog, input) -> {
                    // Blank input is ignored without a request.
                    final String code = StringUtils.trimToNull(input.toString());
                    if (code == null) {
                        return;
                    }
                    Services.get().getUserService().applyReferralCode(code, result -> {
                        if (!result.hasData()) {
                            Salute.warn(activity, R.string.msg_generic_error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        final EdgeApiData.ReferralCodeResult data = result.getData();
                        final boolean accepted = EdgeApiData.ReferralCodeResult.ReferralStatus
                                .asEnum(data.getReferralStatus())
                                == EdgeApiData.ReferralCodeResult.ReferralStatus.ACCEPTED;
                        // The server's message wins; the generic label is used only when it sends
                        // none.
                        final String msg = StringUtils.isNotEmpty(data.getMsg()) ? data.getMsg()
                                : activity.getString(accepted ? R.string.lbl_valid : R.string.lbl_invalid);
                        (accepted ? Salute.info(activity, msg, Toast.LENGTH_LONG)
                                : Salute.warn(activity, msg, Toast.LENGTH_LONG)).show();
                    });
                })
                .show();
    }

    /**
     * Opens the support chat of a company (the app's own support when null), optionally about a
     * bounty or a product, with a first message ready to send.
     */
    public static void openSupportChatFor(@NonNull FragmentActivity activity, @Nullable String companyId,
            @Nullable String bountyId, @Nullable String productId) {
        openSupportChatFor(activity, companyId, bountyId, productId, null);
    }

    public static void openSupportChatFor(@NonNull FragmentActivity activity, @Nullable String companyId,
            @Nullable String bountyId, @Nullable String productId, @Nullable String initialMessage) {
        Tools.showProgress(activity);
        Services.get().getChatService().getPsgChat(companyId, bountyId, productId)
                .addOnCompleteListener(activity, task -> {
                    Tools.hideProgress(activity);
                    // A failed task and a missing room id both show the warning.
                    final String roomId = task.isSuccessful() && task.getResult() != null
                            ? task.getResult().getRoomId() : null;
                    if (TextUtils.isEmpty(roomId)) {
                        Timber.w(task.getException(), "No support room");
                        Salute.warn(activity, R.string.msg_generic_unable_to_perform, Toast.LENGTH_LONG).show();
                    } else {
                        activity.startActivity(ChatActivity.getIntent(activity, roomId, initialMessage));
                    }
                });
    }

    public static void email(@NonNull Activity activity, @Nullable String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        // Uri.fromParts encodes the address, so characters such as '+' reach the mail app intact.
        startOrWarn(activity, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
    }

    public static void dial(@NonNull Activity activity, @Nullable String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        // ACTION_DIAL only opens the dialer with the number, so no call permission is needed.
        startOrWarn(activity, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
    }

    private static void startOrWarn(@NonNull Context context, @NonNull Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No app for %s", intent);
            Salute.warn(context, R.string.msg_generic_unable_to_perform, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens an uploaded resume, which is always a PDF.
     */
    public static void openFile(@NonNull Context context, @Nullable String url) {
        // Resumes are uploaded as PDF, so the type is not guessed.
        openFile(context, url, Attachments.Attachment.AttachmentType.PDF.getDefaultMimeType());
    }

    /**
     * Opens a document: PDFs in the app's viewer, other types in an app that handles them.
     *
     * @param mimeType the type, or null to guess it from the file extension
     */
    public static void openFile(@NonNull Context context, @Nullable String url, @Nullable String mimeType) {
        if (TextUtils.isEmpty(url)) {
            Salute.warn(context, R.string.msg_generic_unable_to_perform, Toast.LENGTH_LONG).show();
            return;
        }
        String type = mimeType;
        if (TextUtils.isEmpty(type)) {
            // A URL without an extension gives an empty one, and then a null type.
            final String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
            type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        // A null type never matches, so such files go to an outside app.
        if ("application/pdf".equalsIgnoreCase(type)) {
            PDFViewActivity.navigate(context, url);
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        if (TextUtils.isEmpty(type)) {
            intent.setData(Uri.parse(url));
        } else {
            intent.setDataAndType(Uri.parse(url), type);
        }
        // Lets the receiving app read a content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startOrWarn(context, intent);
    }

    //////////////////////////////////////////////// DIALOGS ////////////////////////////////////////////////

    /**
     * Shows a "processing" dialog while the server applies a change, then closes it and calls
     * back.
     */
    public static void displayProcessingDialog(@NonNull FragmentActivity activity,
            @NonNull DialogInterface.OnDismissListener onDismiss) {
        final ProgressBar progressBar = new ProgressBar(activity);
        final int padding = ViewUtils.dpToPx(activity, 16);
        progressBar.setPadding(padding, padding, padding, padding);
        // Not cancelable, so the user cannot close it before the delay is up.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.general_progress)
                .setView(progressBar)
                .setCancelable(false)
                .create();
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        // After 3000 ms the dialog closes and onDismiss runs; if the activity is finishing by
        // then, neither happens.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        }, PROCESSING_DELAY_MS);
    }

    /**
     * Look of the "task completed" dialog.
     */
    @Getter
    @Builder
    public static class TaskCompletedConfig {
        @StringRes
        private final int titleResId;
        @StringRes
        private final int msgResId;
        /**
         * Picture shown above the message, 0 for none.
         */
        @DrawableRes
        private final int extraIconResId;
        /**
         * Closes the dialog by itself after this many milliseconds, 0 to wait for the user.
         */
        private final int autoDismissDelay;
        /**
         * Label of a button that closes the dialog, 0 for none.
         */
        @StringRes
        private final int ctaTextId;
        @Nullable
        private final DialogInterface.OnDismissListener onDismissListener;
    }

    public static void displayTaskCompletedDialog(@NonNull FragmentActivity activity,
            @NonNull TaskCompletedConfig config) {
        // Inflated without a parent, so the layout's root layout params are dropped.
        final View view = LayoutInflater.from(activity).inflate(R.layout.item_bought_dialog, null);
        final ImageView icon = view.findViewById(R.id.item_bought_image);
        if (config.getExtraIconResId() != 0) {
            icon.setImageResource(config.getExtraIconResId());
        } else {
            ViewUtils.hide(icon);
        }
        final TextView title = view.findViewById(R.id.item_bought_title);
        final TextView subtitle = view.findViewById(R.id.item_bought_subtitle);
        if (config.getTitleResId() != 0) {
            title.setText(config.getTitleResId());
        } else {
            ViewUtils.hide(title);
        }
        if (config.getMsgResId() != 0) {
            subtitle.setText(config.getMsgResId());
        } else {
            ViewUtils.hide(subtitle);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setView(view);
        if (config.getCtaTextId() != 0) {
            builder.setPositiveButton(config.getCtaTextId(), (d, which) -> d.dismiss());
        }
        final AlertDialog dialog = builder.show();
        // Set after show, on the dialog the builder made; it runs for the button, the auto-dismiss
        // and back alike.
        if (config.getOnDismissListener() != null) {
            dialog.setOnDismissListener(config.getOnDismissListener());
        }
        // A delay of 0 or less leaves the dialog open until the user closes it.
        if (config.getAutoDismissDelay() > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The dialog may already be closed, or its activity gone, by the time this runs.
                if (dialog.isShowing() && !activity.isDestroyed()) {
                    dialog.dismiss();
                }
            }, config.getAutoDismissDelay());
        }
    }

    ////////////////////////////////////////////// CAPTURE //////////////////////////////////////////////

    /**
     * @return a content URI, shareable with the camera apps, for a new file in the app's cache
     */
    @NonNull
    private static Uri newCaptureUri(@NonNull Context context, @NonNull String prefix, @NonNull String suffix)
            throws IOException {
        // The folder must be among the FileProvider's configured paths; otherwise getUriForFile
        // throws IllegalArgumentException, which startCapture catches.
        final File dir = new File(context.getCacheDir(), "capture");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // createTempFile gives a unique name and needs a prefix of at least three characters;
        // "IMG_", "VID_" and "AUD_" all have four.
        final File file = File.createTempFile(prefix, suffix, dir);
        // The authority must match the provider declared for the package.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    @Nullable
    private static Uri startCapture(@NonNull Context context, @Nullable Fragment fragment,
            @Nullable Activity activity, @NonNull String action, @NonNull String prefix,
            @NonNull String suffix, int requestCode) {
        try {
            final Uri output = newCaptureUri(context, prefix, suffix);
            final Intent intent = new Intent(action)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            }
            return output;
        } catch (IOException | ActivityNotFoundException | IllegalArgumentException e) {
            Timber.w(e, "Cannot start %s", action);
            Salute.warn(context, R.string.msg_generic_unable_to_perform, Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Starts the camera; the picture is written to the returned URI, ready when the request code
     * comes back.
     *
     * @return where the picture goes, or null when no camera app could be started
     */
    @Nullable
    public static Uri takePicture(@NonNull Fragment fragment, int requestCode) {
        return startCapture(fragment.requireContext(), fragment, null, MediaStore.ACTION_IMAGE_CAPTURE,
                "IMG_", ".jpg", requestCode);
    }

    @Nullable
    public static Uri takePicture(@NonNull Activity activity, int requestCode) {
        return startCapture(activity, null, activity, MediaStore.ACTION_IMAGE_CAPTURE, "IMG_", ".jpg",
                requestCode);
    }

    @Nullable
    public static Uri recordVideo(@NonNull Activity activity, int requestCode) {
        return startCapture(activity, null, activity, MediaStore.ACTION_VIDEO_CAPTURE, "VID_", ".mp4",
                requestCode);
    }

    /**
     * Starts the sound recorder, asking it to write to the returned URI.
     */
    @Nullable
    public static Uri recordAudio(@NonNull Activity activity, int requestCode) {
        return startCapture(activity, null, activity, MediaStore.Audio.Media.RECORD_SOUND_ACTION, "AUD_",
                ".m4a", requestCode);
    }

    /////////////////////////////////////////////// MEDIA ///////////////////////////////////////////////

    /**
     * Result of preparing a picked media file for upload: a JPEG of a picture, the file itself for
     * video and audio, and an optional JPEG cover (thumbnail, video frame or album art).
     */
    @Getter
    @Builder
    public static class ProcessedMedia {
        private final String imageName;
        private final byte[] imageJpeg;
        private final int imageW;
        private final int imageH;
        private final String imageMime;
        private final Uri fileUri;
        private final String coverName;
        private final byte[] coverJpeg;
        private final int coverW;
        private final int coverH;
        private final String coverMime;
    }

    private static int getJpegQuality() {
        int quality = 0;
        try {
            quality = Services.get().getRemoteConfig().getImageJpegQuality();
        } catch (RuntimeException e) {
            Timber.w(e, "No remote config");
        }
        // Quality falls back to 85 when there is no remote config or its value is outside 1..100.
        return quality > 0 && quality <= 100 ? quality : DEFAULT_JPEG_QUALITY;
    }

    @NonNull
    private static byte[] toJpeg(@NonNull Bitmap bitmap) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, getJpegQuality(), out);
        return out.toByteArray();
    }

    @Nullable
    private static Bitmap decodeScaled(@NonNull Context context, @NonNull Uri uri, int maxSize) throws IOException {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first pass reads only the size and allocates no pixels. The stream is read up, so
        // the decode below opens a new one.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // Not a picture that BitmapFactory can read.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // Decodes at the largest power-of-two reduction that still covers maxSize, then scales
        // down exactly.
        int sample = 1;
        // E.g. 5000×3000 with maxSize 1920: 5000/2 = 2500 ≥ 1920 gives sample 2, and 5000/4 = 1250
        // stops, so it decodes at 2500×1500. A 1000-pixel side keeps sample 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        final Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        return bitmap == null ? null : BitmapUtil.resize(bitmap, maxSize, maxSize);
    }

    private static void runMediaJob(@NonNull Context context, @NonNull MediaJob job,
            @NonNull BaseService.Consumer<ProcessedMedia> onDone) {
        // The application context keeps the job from holding on to the activity.
        final Context appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        MEDIA_EXECUTOR.execute(() -> {
            ProcessedMedia result = null;
            try {
                result = job.run(appContext);
            } catch (IOException | RuntimeException | OutOfMemoryError e) {
                Timber.w(e, "Cannot process media");
            }
            final ProcessedMedia finalResult = result;
            // The callback always runs on the main thread, and gets null on failure.
            main.post(() -> onDone.accept(finalResult));
        });
    }

    private interface MediaJob {
        ProcessedMedia run(Context context) throws IOException;
    }

    /**
     * Makes a JPEG of at most 1920 pixels on its longest side, and a cover of at most 480, off the
     * main thread; the callback gets null when the picture cannot be read.
     */
    public static void processImage(@NonNull Activity activity, @NonNull Uri uri,
            @NonNull BaseService.Consumer<ProcessedMedia> onDone) {
        runMediaJob(activity, context -> {
            final Bitmap image = decodeScaled(context, uri, MAX_IMAGE_SIZE);
            if (image == null) {
                return null;
            }
            // The cover is made from the scaled picture, not from the original file.
            final Bitmap cover = BitmapUtil.resize(image, MAX_COVER_SIZE, MAX_COVER_SIZE);
            return ProcessedMedia.builder()
                    .imageName("image.jpg").imageJpeg(toJpeg(image))
                    .imageW(image.getWidth()).imageH(image.getHeight()).imageMime(MIME_JPEG)
                    .coverName("cover.jpg").coverJpeg(toJpeg(cover))
                    .coverW(cover.getWidth()).coverH(cover.getHeight()).coverMime(MIME_JPEG)
                    .build();
        }, onDone);
    }

    @NonNull
    private static ProcessedMedia.ProcessedMediaBuilder withCover(@NonNull ProcessedMedia.ProcessedMediaBuilder builder,
            @Nullable Bitmap frame) {
        // Without a frame the media has no cover fields.
        if (frame == null) {
            return builder;
        }
        final Bitmap cover = BitmapUtil.resize(frame, MAX_COVER_SIZE, MAX_COVER_SIZE);
        return builder.coverName("cover.jpg").coverJpeg(toJpeg(cover))
                .coverW(cover.getWidth()).coverH(cover.getHeight()).coverMime(MIME_JPEG);
    }

    /**
     * Uploads the video as it is, with its first frame as cover when it can be read.
     */
    public static void processVideo(@NonNull Activity activity, @NonNull Uri uri,
            @NonNull BaseService.Consumer<ProcessedMedia> onDone) {
        runMediaJob(activity, context -> {
            Bitmap frame = null;
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                frame = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                Timber.w(e, "No video frame for %s", uri);
            } finally {
                // Released even when the data source cannot be set.
                releaseQuietly(retriever);
            }
            return withCover(ProcessedMedia.builder().fileUri(uri), frame).build();
        }, onDone);
    }

    /**
     * Uploads the audio as it is, with its album art as cover when it has one.
     */
    public static void processAudio(@NonNull Activity activity, @NonNull Uri uri,
            @NonNull BaseService.Consumer<ProcessedMedia> onDone) {
        runMediaJob(activity, context ->
                withCover(ProcessedMedia.builder().fileUri(uri), getSongCoverArt(context, uri)).build(), onDone);
    }

    /**
     * @return the album art embedded in an audio file, or null when it has none
     */
    @Nullable
    public static Bitmap getSongCoverArt(@NonNull Context context, @NonNull Uri uri) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            final byte[] art = retriever.getEmbeddedPicture();
            // decodeByteArray gives null for art it cannot read.
            return art != null ? BitmapFactory.decodeByteArray(art, 0, art.length) : null;
        } catch (RuntimeException e) {
            Timber.w(e, "No cover art for %s", uri);
            return null;
        } finally {
            releaseQuietly(retriever);
        }
    }

    private static void releaseQuietly(@NonNull MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Timber.w(e, "Cannot release the retriever");
        }
    }

    /**
     * @return the display name of a picked document, else the last part of its path
     */
    @Nullable
    public static String getFilenameFromUri(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only content URIs have a display name; other URIs use the last path segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    final String name = cursor.getString(0);
                    if (StringUtils.isNotEmpty(name)) {
                        return name;
                    }
                }
            } catch (RuntimeException e) {
                Timber.w(e, "Cannot read the name of %s", uri);
            }
        }
        // May be null, for a URI with no path.
        return uri.getLastPathSegment();
    }

    /**
     * Data source for media players, sending the app's user agent.
     */
    @NonNull
    public static DataSource.Factory buildDataSourceFactory(@NonNull Context context,
            @Nullable TransferListener listener) {
        return new DefaultDataSourceFactory(context, getUserAgent(context), listener);
    }

    ////////////////////////////////////////////// UPLOAD //////////////////////////////////////////////

    /**
     * One file to upload: either bytes made in memory or a local file.
     */
    @Getter
    @ToString(exclude = "data")
    public static class UploadFile {
        /**
         * Name under the storage folder, or null to upload to the folder's own path.
         */
        @Nullable
        private final String name;
        @Nullable
        private final byte[] data;
        @Nullable
        private final Uri uri;
        private final int width;
        private final int height;
        @NonNull
        private final Attachments.Attachment.AttachmentType type;
        @Nullable
        private final String mimeType;
        /**
         * An optional part (a cover) rather than the main content.
         */
        private final boolean optional;

        private UploadFile(@Nullable String name, @Nullable byte[] data, @Nullable Uri uri, int width,
                int height, @NonNull Attachments.Attachment.AttachmentType type, @Nullable String mimeType,
                boolean optional) {
            this.name = name;
            this.data = data;
            this.uri = uri;
            this.width = width;
            this.height = height;
            this.type = type;
            this.mimeType = mimeType;
            this.optional = optional;
        }

        @NonNull
        public static UploadFile valueOf(@Nullable String name, @NonNull byte[] data, int width, int height,
                @NonNull Attachments.Attachment.AttachmentType type, @Nullable String mimeType, boolean optional) {
            // In-memory bytes; the uri stays null.
            return new UploadFile(name, data, null, width, height, type, mimeType, optional);
        }

        /**
         * @param width size in pixels, 0 when unknown (likewise height)
         */
        @NonNull
        public static UploadFile valueOf(@NonNull Uri uri, int width, int height,
                @NonNull Attachments.Attachment.AttachmentType type, @Nullable String mimeType, boolean optional) {
            // A local file; data stays null, and the name is null, so it goes to the folder's own
            // path.
            return new UploadFile(null, null, uri, width, height, type, mimeType, optional);
        }
    }

    /**
     * An uploaded file: where it can be downloaded, and what it is. Unknown sizes are null.
     */
    @Getter
    @ToString
    @AllArgsConstructor
    public static class UploadResult {
        private final boolean optional;
        @Nullable
        private final Integer width;
        @Nullable
        private final Integer height;
        @Nullable
        private final Integer size;
        @Nullable
        private final Uri downloadUri;
        @NonNull
        private final Attachments.Attachment.AttachmentType type;
        @Nullable
        private final String mimeType;
    }

    @Nullable
    private static Integer positiveOrNull(long value) {
        // Zero, negative and over-int values give null; e.g. 3,000,000,000 bytes has no size.
        return value > 0 && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    @NonNull
    private static Task<UploadResult> upload(@NonNull UploadFile file, @NonNull StorageReference folder) {
        final StorageReference ref = file.getName() != null ? folder.child(file.getName()) : folder;
        final StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType(file.getMimeType())
                .build();
        // Bytes win when there are any; otherwise the file at the URI is uploaded.
        final UploadTask uploadTask = file.getData() != null
                ? ref.putBytes(file.getData(), metadata)
                : ref.putFile(file.getUri(), metadata);
        return uploadTask.continueWithTask(upload -> {
            // Rethrown so the returned task fails with the upload's own exception.
            if (!upload.isSuccessful()) {
                throw upload.getException() != null ? upload.getException()
                        : new IOException("Upload failed: " + ref);
            }
            final Integer size = positiveOrNull(upload.getResult().getTotalByteCount());
            // If the download URL cannot be fetched, getResult throws and the returned task fails.
            return ref.getDownloadUrl().continueWith(url -> new UploadResult(file.isOptional(),
                    positiveOrNull(file.getWidth()), positiveOrNull(file.getHeight()), size,
                    url.getResult(), file.getType(), file.getMimeType()));
        });
    }

    /**
     * Uploads one file to the given storage location (or under it, when the file has a name).
     *
     * @param errorMsgRes message shown when the upload fails
     */
    @NonNull
    public static Task<UploadResult> uploadFile(@NonNull Activity activity, @NonNull UploadFile file,
            @NonNull StorageReference storageRef, @StringRes int errorMsgRes) {
        // The toast is tied to the activity; the returned task still fails for the caller.
        return upload(file, storageRef).addOnFailureListener(activity, e -> {
            Timber.w(e, "Cannot upload %s", file);
            Salute.error(activity, errorMsgRes).show();
        });
    }

    /**
     * Uploads the parts of one attachment side by side; the result lists them in the given order
     * and fails when any part fails.
     *
     * @param errorMsgRes message shown when the upload fails
     */
    @NonNull
    public static Task<List<UploadResult>> uploadFiles(@NonNull Activity activity, @NonNull List<UploadFile> files,
            @NonNull StorageReference storageRef, @StringRes int errorMsgRes) {
        final List<Task<UploadResult>> tasks = new ArrayList<>();
        for (UploadFile file : files) {
            tasks.add(upload(file, storageRef));
        }
        // whenAllSuccess keeps the order of the tasks and fails once any part fails; an empty list
        // succeeds with no results.
        return Tasks.<UploadResult>whenAllSuccess(tasks).addOnFailureListener(activity, e -> {
            Timber.w(e, "Cannot upload %s", files);
            Salute.error(activity, errorMsgRes).show();
        });
    }
}
