/*
 * Routes to one of three legal screens chosen by Part. Terms and privacy open as URLs in
 * SingleFragActivity, built from the legal info in the user settings, while licenses open the
 * AboutLibraries screen. The app path and the notification id are also picked per part, so all
 * three methods switch on the same field.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.SystemInfo;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.SingleFragActivity;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class LegalRoute extends BaseRoute {

    @Nullable @Override
    public String getAppPath() {
        switch (part) {
            case TERMS: return "/legal/terms";
            case PRIVACY: return "/legal/privacy";
            case LICENSES: return "/legal/licenses";
            // Reached only if a constant is added to Part without a case here; the route then has
            // no app path.
            default: return null;
        }
    }

    @NonNull private final Context context;

    @NonNull private final Part part;

    @Override public Intent getIntent() {

        // Read before the switch, so it is fetched for LICENSES too, though only the two URL cases
        // use it.
        SystemInfo.LegalInfo legalInfo = Services.get().getUserService().getSettings().getLegalInfo();

        switch (part) {
            case TERMS:
                return SingleFragActivity.newIntent(getContext(), AppUtil.getTermsUrl(getContext(), legalInfo));
            case PRIVACY:
                return SingleFragActivity.newIntent(getContext(), AppUtil.getPrivacyUrl(getContext(), legalInfo));
            case LICENSES:
                // The library builds this intent itself; it is given the app's string resource
                // fields, from which it reads library definitions, and a light style with a dark
                // toolbar.
                return new LibsBuilder()
                        .withFields(R.string.class.getFields())
                        .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                        .intent(context);
            default: return null;
        }
    }

    /**
     * Written by hand instead of through a Lombok field, because the id depends on part; an
     * unknown part falls back to NONE, whose id is 0.
     */
    @Override
    public int getNotificationId() {
        NotificationIds ids;

        switch (part) {
            case TERMS: ids = NotificationIds.TERMS; break;
            case PRIVACY: ids = NotificationIds.PRIVACY; break;
            case LICENSES: ids = NotificationIds.LICENSES; break;
            default: ids = NotificationIds.NONE; break;
        }

        return ids.getId();
    }

    public enum Part {
        TERMS,
        PRIVACY,
        LICENSES,
    }

}
