/*
 * Route to the connection-types screen, carrying a Bulletin. getIntent packs the bulletin into
 * extras with BundleUtil. The activity constructor reads it back from the launching intent with
 * the matching BundleUtil reader.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import co.fenlafen.android.home.ConnectionTypeActivity;
import co.fenlafen.android.model.Bulletin;
import co.fenlafen.android.util.BundleUtil;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@ToString
@AllArgsConstructor
public class ConnectionTypesRoute extends BaseRoute {

    @NonNull
    private final Context context;

    @Getter
    private final Bulletin bulletin;
    
    @Getter
    private final int notificationId = NotificationIds.CONNECTION_TYPES.getId();

    public ConnectionTypesRoute(@NonNull ConnectionTypeActivity context) {
        this.context = context;
        this.bulletin = BundleUtil.getBulletinFromBundle(context.getIntent().getExtras());
    }

    @Override
    public Intent getIntent() {
        Intent intent = new Intent(context, ConnectionTypeActivity.class);
        intent.putExtras(BundleUtil.bulletinToBundle(bulletin));
        return intent;
    }

    @Override
    public String getAppPath() {
        return "/my/connection_types";
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }
}
