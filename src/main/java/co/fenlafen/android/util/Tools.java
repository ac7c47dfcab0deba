/*
 * Static helpers for Android UI chores: copying to the clipboard with a confirmation toast,
 * finishing or restarting activities, hiding the soft keyboard, toggling the progress dialog on
 * the app's BaseActivity, trimming a bottom-navigation label, and coloring the status bar. The
 * helpers whose host parameter is Nullable do nothing when it is null. Overloads for Activity,
 * Fragment and View delegate down to a single implementation.
 */
package co.fenlafen.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import timber.log.Timber;

public class Tools {

    public static void copyToClipboard(@NonNull final Context context,
                                       @NonNull final String label,
                                       @NonNull final String text,
                                       @NonNull final String msgOnCopy) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service, nothing is copied and no message appears.
        if(clipboard != null) {
            // The message appears from a change listener, not right away. The listener removes
            // itself after the first primary clip change.
            clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    clipboard.removePrimaryClipChangedListener(this);
                    Salute.info(context,
                            msgOnCopy,
                            Toast.LENGTH_SHORT)
                    .show();
                }
            });
            // The listener is registered before the clip is set, so this change is the one that
            // triggers it.
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    public static void finishActivity(@Nullable final Activity activity) {
        if(activity != null) {
            activity.finish();
        }
    }

    public static void finishActivityWithResult(@Nullable final Activity activity,
                                                final int resultCode) {
        // Delegates with null result data.
        finishActivityWithResult(activity, resultCode, null);
    }

    public static void finishActivityWithResult(@Nullable final Activity activity,
                                                final int resultCode,
                                                @Nullable final Intent data) {
        if(activity != null) {
            // setResult must come before finish for the result to reach the calling activity.
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    private static float getAPIVersion() {
        float f = Float.parseFloat("0.0");
        try {
            // Parses at most the first two characters of the release string. "8.1.0" gives "8.",
            // which parses to 8.0; "10" gives 10.0; "4.4" gives 4.0. A non-numeric prefix is
            // logged and leaves 0.0.
            f = Float.parseFloat(Build.VERSION.RELEASE.substring(0, Math.min(2, Build.VERSION.RELEASE.length())));
        } catch (NumberFormatException ex) {
            Timber.e(ex, "Cannot read the API version number");
        }
        return f;
    }

    public static void hideKeyboard(@Nullable final Activity activity) {
        if(activity == null) {
            return;
        }
        // Uses whichever view currently has focus; if none does, the View overload returns without
        // acting.
        hideKeyboard(activity.getCurrentFocus());
    }

    public static void hideKeyboard(@Nullable final View view) {
        if(view == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(imm == null) {
            return;
        }
        // The window token selects which window's keyboard to close; flags 0 places no restriction
        // on hiding it.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(@Nullable final Fragment fragment) {
        if(fragment == null) {
            return;
        }
        // getView() is null before the fragment's view is created or after it is destroyed, and
        // the View overload ignores that.
        hideKeyboard(fragment.getView());
    }

    public static void hideProgress(@Nullable final Fragment fragment) {
        if(fragment != null) {
            hideProgress(fragment.getActivity());
        }
    }

    public static void hideProgress(@Nullable final FragmentActivity activity) {
        // Only BaseActivity has the progress dialog. Any other activity, or a null one from a
        // detached fragment, is ignored.
        if(activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressDialog();
        }
    }

    public static void invalidateOptionsMenu(@Nullable final Activity activity) {
        if(activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public static void removeTextLabel(@NonNull final BottomNavigationView bottomNavigationView,
                                       @IdRes final int menuId) {
        View item = bottomNavigationView.findViewById(menuId);
        if(item == null) { return; }
        if (item instanceof MenuView.ItemView) {
            // shift ends up as the removed label's height. The new top padding is (old top +
            // shift) / 2 in integer pixels, so 8 and 21 give 14. Before layout, the height is 0
            // and the top padding is simply halved.
            int shift = 0;
            ViewGroup itemView = (ViewGroup) item;
            for (int i = 0; i < itemView.getChildCount(); i++) {
                final View child = itemView.getChildAt(i);
                // Remove the text view and keep track of its height
                if (child instanceof ViewGroup) {
                    // Every direct ViewGroup child is treated as the label container; shift keeps
                    // the height of the last one removed.
                    shift = child.getHeight();
                    itemView.removeViewAt(i);
                }
            }
            // Correct for the offset caused by removing the text view
            itemView.setPadding(
                    item.getPaddingLeft(),
                    (itemView.getPaddingTop() + shift) / 2,
                    item.getPaddingRight(),
                    item.getPaddingBottom());
        }
    }

    public static void restartActivityWithDelay(@NonNull final Activity activity,
                                                final long delayMs) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a Looper
        // thread such as the main thread. The activity stays referenced until the delay elapses.
        new Handler().postDelayed(() -> {
            activity.finish();
            // Passing 0, 0 after both finish and startActivity suppresses the exit and enter
            // animations, so the restart appears instant.
            activity.overridePendingTransition(0, 0);
            // The same Intent is reused, so the original launch's extras are delivered again.
            activity.startActivity(activity.getIntent());
            activity.overridePendingTransition(0, 0);
        }, delayMs);
    }

    public static void showProgress(@Nullable final Fragment fragment) {
        if(fragment != null) {
            showProgress(fragment.getActivity());
        }
    }

    public static void showProgress(@Nullable final FragmentActivity activity) {
        if(activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void systemBarLollipop(final Activity activity) {
        // Compares the parsed release number, not SDK_INT. A release string that fails to parse
        // gives 0.0 and leaves the window unchanged.
        if (Tools.getAPIVersion() >= 5.0) {
            Window window = activity.getWindow();
            // Drawing system bar backgrounds and clearing the translucent status flag are both
            // needed for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void systemBarLollipopDark(final Activity activity) {
        if (Tools.getAPIVersion() >= 5.0) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Same setup as systemBarLollipop, but the status bar is black instead of the theme's
            // primary dark color.
            window.setStatusBarColor(Color.BLACK);
        }
    }

}
