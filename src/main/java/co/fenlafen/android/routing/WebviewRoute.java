/*
 * Route for an external URI. It opens the URI in a Chrome custom tab, or in an in-app
 * WebViewFragment when a fragment is wanted. It has no app path and reports -1 as its notification
 * id. Only the context has a getter, and Lombok's constructor takes the context and the uri.
 */
package co.fenlafen.android.routing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.WebViewFragment;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@ToString
@RequiredArgsConstructor
public class WebviewRoute extends BaseRoute {
    @Getter
    private final Context context;

    private final Uri uri;

    @Override
    public Uri getActionUri(Context context) {
        return uri;
    }

    @Override
    public String getAppPath() {
        return null;
    }

    @Override
    public int getNotificationId() {
        return -1;
    }

    /**
     * postStartActivity and the callback run only when the launch does not throw. If no app can
     * open the tab, an error toast naming the uri appears and the callback is skipped.
     */
    @Override
    public void startActivity(Runnable startCallback) {
        try {
            new CustomTabsIntent.Builder()
                    .build()
                    .launchUrl(getContext(), uri);

            postStartActivity();

            if (startCallback != null) {
                startCallback.run();
            }

        } catch (ActivityNotFoundException exception) {
            Salute.error(
                    context,
                    context.getString(R.string.lbl_failed_to_handle_frm, uri.toString()),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public Fragment getFragment() {
        // Passes the uri as a string to the in-app web view.
        return WebViewFragment.newInstance(uri.toString());
    }

    @Override
    public Intent getIntent() {
        // A default custom-tab intent. The uri is supplied only in startActivity, through
        // launchUrl.
        return new CustomTabsIntent.Builder()
                .build()
                .intent;
    }
}
