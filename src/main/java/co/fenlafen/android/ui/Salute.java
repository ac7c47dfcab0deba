/*
 * Wraps Toasty's error, info and warning toasts in static helpers. They fill in a long default
 * duration, resolve string ids, and, in the CharSequence overloads, fall back to the application
 * context when given a null Context. The plain variants build the Toast through invoke and return
 * it unshown, or return null when resources cannot be found. The Async variants build and show the
 * toast on the main thread through runOnMain. makeTop moves an already built toast near the top of
 * the screen and shows it.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import co.fenlafen.android.EdgeApplication;
import co.fenlafen.android.util.AppUtil;

import es.dmoral.toasty.Toasty;

import timber.log.Timber;

/**
 * Facilitates invoking of
 * {@link Toasty} convenience methods, but with
 * try&catch safety.
 */
public class Salute {

  public static Toast error(final Context ctx, final @StringRes int stringId) {
    return error(ctx, stringId, Toast.LENGTH_LONG);
  }

  /**
   * ctx.getString runs before getContext's null fallback, so this overload and the other string-id
   * overloads need a non-null Context.
   */
  public static Toast error(final Context ctx, final @StringRes int stringId, final int duration) {
    return error(ctx, ctx.getString(stringId), duration);
  }

  public static Toast error(final Context ctx, final CharSequence msg, final int duration) {
    return invoke(() -> Toasty.error(getContext(ctx), msg, duration));
  }

  public static void errorAsync(final Context ctx, final CharSequence msg, final int duration) {
    runOnMain(() -> Salute.error(ctx, msg, duration));
  }

  /**
   * Defers toast creation so that invoke and runOnMain can wrap the call in their own error
   * handling and choose the thread.
   */
  interface ToastProducer {
    Toast get();
  }

  private static Context getContext(final Context ctx) {
    return ctx != null ? ctx : EdgeApplication.getInstance().getApplicationContext();
  }

  public static Toast info(final Context ctx, final @StringRes int stringId) {
    return info(ctx, stringId, Toast.LENGTH_LONG);
  }

  public static Toast info(final Context ctx, final @StringRes int stringId, final int duration) {
    return info(ctx, ctx.getString(stringId), duration);
  }

  public static Toast info(final Context ctx, final CharSequence msg, final int duration) {
    return invoke(() -> Toasty.info(getContext(ctx), msg, duration));
  }

  public static void infoAsync(final Context ctx, final CharSequence msg, final int duration) {
    runOnMain(() -> Salute.info(ctx, msg, duration));
  }

  private static Toast invoke(final ToastProducer toastProducer) {
    try {
      return toastProducer.get();
    } catch (Resources.NotFoundException err) {
      Timber.e(err, "Cannot toast in this context");
      return null;
    }
  }

  public static void makeTop(final @NonNull Toast toast) {
    //adjust toast to the top
    final int topOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
            toast.getView().getContext().getResources()
                    .getDisplayMetrics());
    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topOffset);
    final TextView toastMsg = toast.getView().findViewById(android.R.id.message);
    // The message view is looked up by the platform id and may be absent. In that case only the
    // toast's position changes.
    if (toastMsg != null) {
      toastMsg.setGravity(Gravity.CENTER);
    }
    toast.show();
  }

  /**
   * Toasts must be created and shown on a looper thread. This runs the producer at once when
   * already on the main thread and otherwise posts it to the main looper. Unlike invoke, it
   * catches every Exception inside the producer and logs it rather than throwing.
   */
  private static void runOnMain(final ToastProducer producer) {
    Runnable r = () -> {
      try {
        final Toast toast = producer.get();
        if (toast != null) {
          toast.show();
        }
      } catch (Exception e) {
        Timber.e(e, "Cannot toast in this context");
      }
    };
    if (AppUtil.isMainThread()) {
      r.run();
    } else {
      new Handler(Looper.getMainLooper()).post(r);
    }
  }

  public static Toast warn(final Context ctx, final @StringRes int stringId) {
    return warn(ctx, stringId, Toast.LENGTH_LONG);
  }

  public static Toast warn(final Context ctx, final @StringRes int stringId, final int duration) {
    return warn(ctx, ctx.getString(stringId), duration);
  }

  public static Toast warn(final Context ctx, final CharSequence msg, final int duration) {
    return invoke(() -> Toasty.warning(getContext(ctx), msg, duration));
  }

  public static void warnAsync(final Context ctx, final CharSequence msg, final int duration) {
    runOnMain(() -> Salute.warn(ctx, msg, duration));
  }

}
