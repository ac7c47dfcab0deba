/*
 * Shared behaviour for routes: it turns the subclass's app path into a deep-link URI, wraps its
 * intent in a notification PendingIntent, and launches it. Subclasses supply getContext,
 * getIntent, getAppPath and getNotificationId. The launch methods funnel into
 * startActivity(Runnable), which starts the intent, then runs the postStartActivity hook, then the
 * callback. getFragment and getMainPart fall back to RouteResolver unless a subclass overrides
 * them.
 */
package co.fenlafen.android.routing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.home.MainPart;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.SingleFragActivity;

import org.apache.commons.lang3.StringUtils;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import timber.log.Timber;

@EqualsAndHashCode
@ToString
public abstract class BaseRoute implements Route {

    /**
     * Hook run after every launch attempt, even when the intent was null or no activity matched;
     * it is empty by default.
     */
    protected void postStartActivity() { }

    public static final String ALERT_ID_KEY = "alertIdKey";

    @Override
    public Uri getActionUri(Context context) {
        // A null app path means the route has no deep link. Only one leading slash is stripped, so
        // "/my/account" becomes <scheme>://<tld>/my/account, with both parts read from string
        // resources.
        String appPath = getAppPath();
        if(appPath == null) return null;
        String appLink = String.format(
            "%s://%s/%s",
            context.getString(R.string.app_link_scheme),
            context.getString(R.string.app_tld),
            StringUtils.removeStart(appPath, "/")
        );
        return Uri.parse(appLink);
    }

    @Override
    public Fragment getFragment() {
        return RouteResolver.resolveFragment(this);
    }

    @Override
    public MainPart getMainPart() {
        return RouteResolver.resolveMainPart(this);
    }
    
    @Override
    public String getLargeIconUrl() {
        return null;
    }

    @Override
    public Integer getSmallIconRes() {
        return null;
    }

    @Override
    public PendingIntent getPendingIntent(String alertId) {
        Context context = getContext();
        if(context == null) return null;
        Intent intent = getIntent();
        // A route without an intent (support chat) has no pending intent; the notification opens
        // the main screen then.
        if(intent == null) return null;
        // CLEAR_TOP: if the target activity is already in the task, the activities above it are
        // closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra must be set before the PendingIntent is created, because FLAG_IMMUTABLE stops
        // the sender from filling in more.
        intent.putExtra(ALERT_ID_KEY, alertId);
        // The notification id as request code keeps the pending intents of different notifications
        // apart; a later notification of the same id replaces the earlier one in the shade, and
        // FLAG_UPDATE_CURRENT gives it the newest extras. FLAG_ONE_SHOT: it can be sent only once.
        return PendingIntent.getActivity(context, getNotificationId(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void startActivity() {
        startActivity(false);
    }

    @Override
    public void startActivity(Runnable callback) {
        Context context = getContext();
        if(context == null) return;
        Intent intent = getIntent();
        if(intent != null) {
            try {
                context.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                // A missing target activity is reported as a long toast instead of propagating;
                // the hook and callback still run afterwards.
                Salute.warn(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        postStartActivity();
        if(callback != null) callback.run();
    }

    @Override
    public void startActivity(boolean finishActivity) {
        // When finishActivity is set, the callback closes the launching screen after the start.
        // This works only when the context is an Activity; otherwise it just logs an error.
        startActivity(() -> {
            Timber.i("Navigation complete");
            if(finishActivity) {
                Context context = getContext();
                if (context == null) return;
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                } else {
                    Timber.e("Asked to close the activity, but the context is NOT an activity!");
                }
            }
        });
    }

    @Override
    public void startStandalone() {
        MainPart part = getMainPart();
        // A main part that SingleFragActivity can host opens there on its own. Without one, the
        // route falls back to its normal intent and leaves the current activity open.
        SingleFragActivity.Content section = part != null ? SingleFragActivity.Content.asEnum(part) : null;
        if(section != null) {
            SingleFragActivity.startWithContent(getContext(), section);
        } else {
            startActivity();
        }
    }
}
