/*
 * Route to the team devices list, opened as DEVICES content of SingleFragActivity or embedded
 * through getFragment. Its deep-link path is /team/devices and its notification id is the fixed
 * DEVICES id, so the generated constructor takes only the context.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.device.DevicesListFragment;
import co.fenlafen.android.util.SingleFragActivity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@ToString
public class DevicesRoute extends BaseRoute {

    @NonNull
    private final Context context;

    @Getter
    private final int notificationId = NotificationIds.DEVICES.getId();
    
    @Override
    public Intent getIntent() {
        return SingleFragActivity.newIntent(context, SingleFragActivity.Content.DEVICES);
    }

    @Override
    public String getAppPath() {
        return "/team/devices";
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Fragment getFragment() {
        return DevicesListFragment.newInstance();
    }
}
