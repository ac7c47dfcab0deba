/*
 * Route to the identity steps of profile setup, carrying an AlertType that is passed on to
 * ProfileSetupActivity. The generated constructor takes the context and alert type.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.AlertType;
import co.fenlafen.android.profile.ProfileSetupActivity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@ToString
@AllArgsConstructor
public class IdentityRoute extends BaseRoute {

    @NonNull
    private final Context context;

    @Getter @NonNull private final AlertType alertType;

    @Getter
    private final int notificationId = NotificationIds.PROFILE_IDENTITY.getId();
    
    @Override
    public Intent getIntent() {
        // The category is passed as its ordinal, so reordering ProfileSetupActivity.Category
        // changes which step this opens.
        return ProfileSetupActivity.newIntent(context, ProfileSetupActivity.Category.IDENTITY_STEPS.ordinal(), true, alertType);
    }

    @Override
    public String getAppPath() {
        return "/my/identity";
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }
}
