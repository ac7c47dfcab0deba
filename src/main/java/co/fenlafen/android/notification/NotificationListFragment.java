/*
 * Home-screen fragment that lists the current user's notifications through a NotificationAdapter
 * over the user service's notification query. An options-menu action deletes all notifications,
 * and an empty-state layout appears when the list is empty. When the adapter reports completion,
 * the progress indicator is hidden and the empty state is toggled; on an error-free load, the
 * current time is stored as the last-read mark.
 */
package co.fenlafen.android.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.home.BaseHomeFragment;
import co.fenlafen.android.service.Services;

/**
 * Show all notifications for the current user
 */
public class NotificationListFragment extends BaseHomeFragment<NotificationAdapter> {

    public static NotificationListFragment newInstance() {
        return new NotificationListFragment();
    }

    @Override
    protected NotificationAdapter createAdapter() {
        final FragmentActivity activity = getActivity();
        NotificationAdapter adapter = new NotificationAdapter(activity, Services.get().getUserService().getMyNotifications());
        // The completion listener runs when the adapter finishes a load, whether or not it failed.
        adapter.setCompletionListener(this, error -> {
            showProgress(false);
            showEmptyHome(adapter.isEmpty());
            if (error == null) {
                // Only a successful load marks notifications as read, using the device's
                // wall-clock time in milliseconds.
                Services.get().getUserService().markLastNotificationRead(System.currentTimeMillis());
            }
        });
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so onCreateOptionsMenu is called and the delete action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_notifcations, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Equal left and right margins and a top margin are applied, with zero bottom padding. The
        // base view may be null, in which case nothing is padded.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
            rootView.setPadding(
                    margin,
                    getResources().getDimensionPixelSize(R.dimen.page_vertical_margins),
                    margin,
                    0);
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete action is handled here; any other item returns false without calling
        // super.
        if (item.getItemId() == R.id.action_delete_notification) {
            Services.get().getUserService().deleteMyNotifications();
            return true;
        }
        return false;
    }

    @Override
    protected void populateEmptyListLayout() {
        // The final true is passed through to the empty-layout helper together with the
        // illustration and the two string resources.
        mEmptyLayout.populateEmptyListLayout(R.drawable.es_notification, R.string.empty_state_notifications_title, R.string.empty_state_notification_subtitle, true);
    }
}
