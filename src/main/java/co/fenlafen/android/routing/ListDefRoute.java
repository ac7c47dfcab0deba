/*
 * Routes to a list definition. As an activity it is SingleFragActivity hosting the list, and as a
 * fragment it is set up by ListManager for the LIST_DEF display location. It has no app path and
 * uses the custom listdef: scheme for its action URI.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.util.SingleFragActivity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@ToString
@RequiredArgsConstructor
public class ListDefRoute extends BaseRoute {

    public final static String LISTDEF_SCHEME = "listdef:";

    /**
     * Prefixes the list id with the scheme, e.g. an id of 42 gives listdef:42.
     */
    @Override public Uri getActionUri(Context context) {
        return Uri.parse(LISTDEF_SCHEME + listDef.getId());
    }

    @Nullable @Override
    public String getAppPath() {
        return null;
    }

    @Getter private final Context context;

    private final Lists.ListDef listDef;

    @Override public Intent getIntent() {
        return SingleFragActivity.newIntent(getContext(), listDef);
    }

    @Override
    public int getNotificationId() {
        // Not taken from NotificationIds; -1 differs from every fixed id there, all of which are
        // zero or more.
        return -1;
    }

    /**
     * Returns a new fragment on each call.
     */
    @Override @Nullable public Fragment getFragment() {
        return ListManager.setupFragment(listDef, DisplayContext.builder().location(DisplayLocation.LIST_DEF).build());
    }

}
