/*
 * Sends app events to Firebase Analytics, Branch and the Facebook App Events logger, and sends
 * diagnostic messages, custom keys and exceptions to Crashlytics, all through static methods. init
 * builds the single instance and registers it on the default EventBus. Until then, logEvent,
 * login, search and setCurrentScreen do nothing, while the Crashlytics paths (log, logException,
 * setParams) work at any time because they don't use the instance. Most event helpers fill a
 * Bundle and pass it to logEvent, which fans out to all three SDKs. The sticky FirebaseUser
 * subscription tags Analytics and Crashlytics with the signed-in user's uid.
 */
package co.fenlafen.android.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import co.fenlafen.android.util.ObjectUtil;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.branch.referral.Branch;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Analytics {

  /**
   * Set by init and read by every static event method; null means analytics is not set up yet.
   */
  private static Analytics instance;

  private final FirebaseAnalytics mFirebaseAnalytics;
  private final AppEventsLogger mAppEventsLogger;
  private final Branch mBranch;

  private Analytics(Context context) {
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    // Remote config gives the timeout in seconds, and Firebase wants millis, e.g. 1800 s becomes
    // 1,800,000 ms; the 1000L keeps the multiplication in long arithmetic so a large value can't
    // overflow an int. Services.get() must already be usable when init runs.
    mFirebaseAnalytics.setSessionTimeoutDuration(Services.get().getRemoteConfig().sessionTimeoutInSeconds() * 1000L);

    mBranch = Branch.getAutoInstance(context);
    mAppEventsLogger = AppEventsLogger.newLogger(context);
  }

  /**
   * The event name stays the same whatever reason is passed, so the reason appears only as a
   * parameter.
   */
  public static void applyToJobFailed(String jobId, String reason) {
    Bundle params = new Bundle();
    params.putString("jobId", jobId);
    params.putString("reason", reason);
    logEvent("apply_to_job_incomplete_profile", params);
  }

  public static void applyToJobFailedIncompleteProfile(String jobId) {
    applyToJobFailed(jobId, "incomplete_profile");
  }

  public static void applyToJobSuccess(String jobId) {
    Bundle params = new Bundle();
    params.putString("jobId", jobId);
    logEvent("apply_to_job_success", params);
  }

  public static void bountyPosted(String bountyType, String target) {
    Bundle params = new Bundle();
    params.putString("type", bountyType);
    params.putString("where", target);
    logEvent("bounty_posted", params);
  }

  /**
   * Warns to the local log and adds a breadcrumb that Crashlytics attaches to later reports.
   */
  public static void log(String msg) {
    Timber.w("log msg: %s", msg);
    FirebaseCrashlytics.getInstance().log(msg);
  }

  /**
   * Order matters: custom keys from args are set before the message and exception are recorded, so
   * the recorded report carries them. Any of the three inputs may be null and is then skipped.
   */
  public static void log(Throwable exc, String msg, Object ... args) {
    if (args != null) {
      setParams(ObjectUtil.toMap(args));
    }
    if (msg != null) {
      log(msg);
    }
    if (exc != null) {
      logException(exc);
    }
  }

  public static void logAddPaymentInfo(@NonNull String currency, @NonNull String kind) {
    Bundle params = new Bundle();
    params.putString("type", currency);
    params.putString("kind", kind);
    logEvent("add_payment_info", params);
  }

  /**
   * The tag is stored under the "userId" parameter key.
   */
  public static void logBannerSeen(@NonNull String bountyId, @NonNull String tag) {
    Bundle params = new Bundle();
    params.putString("bountyId", bountyId);
    params.putString("userId", tag);
    logEvent("banner_seen", params);
  }

  public static void logBountyValidation(BaseService.ValidationException exc) {
    Bundle params = new Bundle();
    params.putString("msg", exc.getMessage());
    logEvent("bounty_validation", params);
  }

  public static void logCreditCardScan(@NonNull CreditCardScanStage stage) {
    // The stage becomes the event-name suffix, e.g. TOKEN_FAILED gives "card_scan_token_failed";
    // Locale.US keeps the lowercasing the same on devices with other default locales.
    logEvent("card_scan_" + stage.toString().toLowerCase(Locale.US), null);
  }

  public static void logDismissBulletin(@NonNull String name) {
    Bundle params = new Bundle();
    params.putString("bulletinName", name);
    logEvent("dismiss_bulletin", params);
  }

  /**
   * params may be null. Branch then gets null from bundle2json, and the other two SDKs get the
   * null Bundle.
   */
  private static void logEvent(@NonNull String name, Bundle params) {
    if (instance != null) {
      Timber.i(name);
      instance.mFirebaseAnalytics.logEvent(name, params);
      instance.mBranch.userCompletedAction(name, bundle2json(params));
      instance.mAppEventsLogger.logEvent(name, params);
    }
  }

  public static void logException(Throwable cause) {
    Timber.w(cause, "log exception");
    FirebaseCrashlytics.getInstance().recordException(cause);
  }

  public static void logInvalidOperation(@NonNull String op,
                                         @NonNull String objType,
                                         @NonNull String objId,
                                         @NonNull String why) {
    Timber.e("Invalid Op %s on %s (%s): %s", op, objType, objId, why);

    Bundle params = new Bundle();
    params.putString("op", op);
    params.putString("objType", objType);
    params.putString("objId", objId);
    params.putString("why", why);
    logEvent("invalid_op", params);
  }

  public static void logRmPaymentInfo(@NonNull String currency, String kind) {
    Bundle params = new Bundle();
    params.putString("type", currency);
    params.putString("kind", kind);
    logEvent("rm_payment_info", params);
  }

  /**
   * Logs an event named by context only when more than 100 ms have passed, e.g. startedAt 1000 and
   * now 1250 gives timing=250. A delay of exactly 100, or a negative one after a clock change,
   * logs nothing.
   */
  public static void logTiming(@NonNull String context, long startedAt) {
    long curTime = System.currentTimeMillis();
    long delay = curTime - startedAt;
    if (delay > 100) { // 0.1 sec
      Bundle params = new Bundle();
      params.putLong("timing", delay);
      logEvent(context, params);
    }
  }

  /**
   * Reaches Firebase only, not Branch or Facebook; newUser picks SIGN_UP, otherwise LOGIN.
   */
  public static void login(String provider, boolean newUser) {
    if (instance != null) {
      Bundle params = new Bundle();
      params.putString(FirebaseAnalytics.Param.METHOD, provider);
      String event = newUser ? FirebaseAnalytics.Event.SIGN_UP : FirebaseAnalytics.Event.LOGIN;
      instance.mFirebaseAnalytics.logEvent(event, params);
    }
  }

  public static void logout() {
  }

  /**
   * Each call replaces the instance. Registering it also delivers any sticky FirebaseUser event
   * already posted.
   */
  public static void init(Context ctx) {
    instance = new Analytics(ctx);
    EventBus.getDefault().register(instance);
  }

  public static void search(String query) {
    if (instance != null) {
      Bundle params = new Bundle();
      params.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
      instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
  }

  public static void setCurrentScreen(Activity activity, String title, String screenClass) {
    if (instance != null) {
      Bundle params = new Bundle();
      params.putString(FirebaseAnalytics.Param.SCREEN_NAME, title);
      params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
      instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
  }

  /**
   * Null values are skipped. Booleans and numeric boxes map to typed Crashlytics keys, a
   * Collection is serialised to JSON by Gson (e.g. a list of 1 and 2 becomes "[1,2]"), and any
   * other type, Short and Byte included, falls back to toString.
   */
  private static void setParams(Map<String, Object> params) {
    if (params == null) {
      return;
    }
    FirebaseCrashlytics crashlytics;

    for (Map.Entry<String, Object> entry : params.entrySet()) {
      String name = entry.getKey();
      Object value = entry.getValue();
      if (value != null) {
        Timber.w("log params: %s=%s", name, value);
        crashlytics = FirebaseCrashlytics.getInstance();
        if (value instanceof Boolean) {
          crashlytics.setCustomKey(name, (boolean) value);
        } else if (value instanceof Integer) {
          crashlytics.setCustomKey(name, (int) value);
        } else if (value instanceof Long) {
          crashlytics.setCustomKey(name, (long) value);
        } else if (value instanceof Float) {
          crashlytics.setCustomKey(name, (float) value);
        } else if (value instanceof Double) {
          crashlytics.setCustomKey(name, (double) value);
        } else if (value instanceof String) {
          crashlytics.setCustomKey(name, (String) value);
        } else if (value instanceof Collection) {
          crashlytics.setCustomKey(name, new Gson().toJson(value));
        } else {
          crashlytics.setCustomKey(name, value.toString());
        }
      }
    }
  }

  /**
   * Copies each Bundle entry into a JSONObject for Branch. If put throws, e.g. for a NaN double,
   * copying stops and the keys added so far are returned.
   */
  private static JSONObject bundle2json(Bundle bundle) {
    if (bundle == null) {
      return null;
    }

    JSONObject json = new JSONObject();
    try {
      for (String key : bundle.keySet()) {
        json.put(key, bundle.get(key));
      }
    } catch (JSONException e) {
      Timber.e(e);
    }
    return json;
  }

  /**
   * Because the subscription is sticky, a user posted before init still reaches this method. A
   * null user is ignored, so the previously set ids stay in place.
   */
  @Subscribe(sticky = true)
  public void onAuthenticatedUser(FirebaseUser user) {
    Timber.i("user=%s", user);
    if (mFirebaseAnalytics != null && user != null) {
      mFirebaseAnalytics.setUserId(user.getUid());
    }
    if (user != null) {
      FirebaseCrashlytics.getInstance().setUserId(user.getUid());
    }
  }

  /**
   * Each constant's lowercased name becomes the suffix of a card-scan event.
   */
  public enum CreditCardScanStage {
    STARTED,
    CANCELED,
    CARD_INVALID,
    CARD_VALID,
    TOKEN_CREATED,
    TOKEN_FAILED
  }
}
