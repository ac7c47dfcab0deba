/*
 * Turns material drawer item clicks into navigation callbacks: the item's numeric identifier is
 * cast to int and mapped to an AppDrawer.DrawerItem, and CUSTOM items hand their String tag to the
 * listener instead of the enum.
 */
package co.fenlafen.android.drawer;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class DrawerNavigationListener implements Drawer.OnDrawerItemClickListener {

    private final OnDrawerNavigation mListener;

    DrawerNavigationListener(OnDrawerNavigation listener) {
        mListener = listener;
    }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

        // With no item or no listener nothing is dispatched and true is returned; otherwise false.
        if (drawerItem != null && mListener != null) {

            final AppDrawer.DrawerItem item = AppDrawer.DrawerItem.valueOf((int) drawerItem.getIdentifier());
            if (item == AppDrawer.DrawerItem.CUSTOM) {
                mListener.onCustomSelected(((String) drawerItem.getTag()));
            } else {
                mListener.onItemSelected(item);
            }

            return false;
        }

        return true;
    }
}
