/*
 * Opens profile setup on its identity steps for the /passport path, with the alert type saying KYC
 * documents are required and the PASSPORT notification id.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.AlertType;
import co.fenlafen.android.profile.ProfileSetupActivity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class PassportRoute extends BaseRoute {

    @Nullable @Override
    public String getAppPath() {
        return "/passport";
    }

    @NonNull private final Context context;

    @Override public Intent getIntent() {
        // The category is passed as its ordinal, so what the activity receives is its position in
        // ProfileSetupActivity.Category, not its name.
        return ProfileSetupActivity.newIntent(context, ProfileSetupActivity.Category.IDENTITY_STEPS.ordinal(), true,
                AlertType.KYC_DOCUMENTS_REQUIRED);
    }

    private final int notificationId = NotificationIds.PASSPORT.getId();

}
