package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;

import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Opens post creation as the NEW tab does: the home screen on its NEW part, which offers the types
 * the user may create. Optional string params become intent extras, so the receiving activity
 * defines which keys matter.
 */
@Getter
@ToString
@RequiredArgsConstructor
public class NewBountyRoute extends BaseRoute {

    @Nullable @Override public String getAppPath() { return "/bounties/new"; }

    @NonNull private final Context context;

    private final Map<String, String> params;

    @Override public Intent getIntent() {

        Intent intent = MainActivity.newIntent(context, null, MainPart.NEW);
        // A null or empty map adds no extras. Duplicate keys cannot occur in a Map, so every key
        // is written once.
        if (null != params && !params.isEmpty()) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                intent.putExtra(param.getKey(), param.getValue());
            }
        }
        return intent;
    }

    private final int notificationId = NotificationIds.BOUNTIES_NEW.getId();

}
