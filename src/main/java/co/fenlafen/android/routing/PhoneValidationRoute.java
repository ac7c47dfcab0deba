/*
 * Routes phone validation to the settings screen, carrying a show-intro flag under one extra key.
 * The constructor taking a PhoneNumberActivity reads that flag back from that activity's launch
 * extras, so a route can be rebuilt from a launch intent.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.settings.PhoneNumberActivity;
import co.fenlafen.android.settings.SettingsActivity;

import java.util.Objects;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class PhoneValidationRoute extends BaseRoute {

    @Nullable @Override
    public String getAppPath() {
        return "/my/validate_phone";
    }

    private final static boolean isDigitsWorking = false;
    /**
     * Used both by getIntent, which writes the flag, and by the PhoneNumberActivity constructor,
     * which reads it.
     */
    private final static String SHOW_INTRO_KEY = "show_intro";

    @NonNull private final Context context;

    private final boolean showIntro;

    public PhoneValidationRoute(@NonNull Context context, boolean showIntro) {
        Objects.requireNonNull(context, "context is marked non-null but is null");
        this.context = context;
        this.showIntro = showIntro;
    }

    public PhoneValidationRoute(@NonNull PhoneNumberActivity context) {
        this.context = context;
        Bundle extras = context.getIntent().getExtras();
        // Null extras, or extras without the key, give false.
        this.showIntro = extras != null && extras.getBoolean(SHOW_INTRO_KEY);
    }

    @Override public Intent getIntent() {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(SHOW_INTRO_KEY, showIntro);
        return intent;
    }

    private final int notificationId = NotificationIds.PHONE_VALIDATION.getId();

}
