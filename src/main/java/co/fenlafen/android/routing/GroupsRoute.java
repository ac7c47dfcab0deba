/*
 * Route to the team groups list. getIntent opens GroupsActivity, getFragment gives the list
 * fragment for hosts that embed it, and the path /team/groups feeds BaseRoute's deep link. The
 * notification id is the fixed GROUPS id, so the generated constructor takes only the context.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.groups.GroupsActivity;
import co.fenlafen.android.groups.GroupsListFragment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@ToString
public class GroupsRoute extends BaseRoute {

    @NonNull
    private final Context context;

    @Getter
    private final int notificationId = NotificationIds.GROUPS.getId();
    
    @Override
    public Intent getIntent() {
        return new Intent(context, GroupsActivity.class);
    }

    @Override
    public String getAppPath() {
        return "/team/groups";
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Fragment getFragment() {
        return GroupsListFragment.newInstance();
    }
}
