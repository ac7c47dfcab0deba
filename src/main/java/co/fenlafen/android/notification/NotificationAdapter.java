/*
 * Binds the current user's notifications from a Firebase query into a RecyclerView, one
 * NotificationViewHolder per row, and sends row clicks to a replaceable OnNotificationSelected
 * listener. The default listener records the click, then either shows the notification's title and
 * body in a dialog or opens the screen its link resolves to.
 */
package co.fenlafen.android.notification;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserNotification;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseRecyclerAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.Query;

import timber.log.Timber;

/**
 * Show notifications from the current user
 */
public class NotificationAdapter extends BaseRecyclerAdapter<UserNotification, NotificationViewHolder> {
    private final FragmentActivity mActivity;
    private OnNotificationSelected mNotificationSelectedListener;

    /**
     * The base adapter receives the model class, the holder class and the query. A default
     * listener is installed so rows respond to clicks even if no listener is ever set.
     */
    public NotificationAdapter(FragmentActivity activity, Query query) {
        super(UserNotification.class, NotificationViewHolder.class, query, activity);
        mActivity = activity;
        mNotificationSelectedListener = new DefaultNotificationListener(activity);
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NotificationViewHolder(inflater.inflate(R.layout.notification_layout, parent, false));
    }

    @Override
    protected void populateViewHolder(NotificationViewHolder viewHolder, final UserNotification notification, int position) {
        viewHolder.updateView(mActivity, notification, v -> {
            if (mNotificationSelectedListener != null) {
                mNotificationSelectedListener.onNotificationSelected(v, notification);
            }
        });
    }

    /**
     * Replaces the default listener; passing null makes row clicks do nothing.
     */
    public void setNotificationSelectedListener(OnNotificationSelected listener) {
        mNotificationSelectedListener = listener;
    }

    public interface OnNotificationSelected {
        void onNotificationSelected(View rootView, UserNotification notification);
    }

    public static class DefaultNotificationListener implements OnNotificationSelected {

        private final Context context;

        public DefaultNotificationListener(Context context) {
            this.context = context;
        }

        @Override
        public void onNotificationSelected(View rootView, UserNotification notification) {
            Timber.d("onNotificationSelected: %s", notification.getId());
            // The click is recorded before either action runs, even when neither the dialog nor a
            // link applies.
            Services.get().getUserService().trackPushNotificationClick(notification.getAlertId(), true);
            // A null showContent counts as false, and showing content takes precedence over
            // following the link.
            if (notification.getShowContent() != null && notification.getShowContent()) {
                new MaterialDialog.Builder(context)
                        .title(notification.getTitle())
                        .content(notification.getBody())
                        .positiveText(android.R.string.ok)
                        .build().show();
            } else if (!TextUtils.isEmpty(notification.getLink())) {
                Router router = new Router(context);
                Route route = router.getRoute(notification.getLink());
                // A link the router cannot resolve gives no route, and the click has no further
                // effect.
                if (route != null) {
                    route.startActivity();
                }
            }
        }
    }
}
