/*
 * Static lookups from a route to its main screen part and its fragment; both return null for every
 * route passed in.
 */
package co.fenlafen.android.routing;

import androidx.fragment.app.Fragment;

import co.fenlafen.android.home.MainPart;

public final class RouteResolver {
    public static MainPart resolveMainPart(Route route) {
        return null;
    }

    public static Fragment resolveFragment(Route route) {
        return null;
    }
}
