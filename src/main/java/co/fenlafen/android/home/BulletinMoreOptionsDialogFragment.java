/*
 * Shows a bottom-sheet menu for one bulletin with a single Dismiss entry. The bulletin rides in
 * the fragment arguments via BundleUtil. The menu item is tagged with the DISMISS constant through
 * BottomMenuFragment's addMenuItem.
 */
package co.fenlafen.android.home;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bulletin;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.util.BundleUtil;

public class BulletinMoreOptionsDialogFragment
        extends BottomMenuFragment<BulletinMoreOptionsDialogFragment.BulletinMoreOptions> {

    /**
     * Constants identify menu entries, and DISMISS is currently the only one.
     */
    public enum BulletinMoreOptions {
        DISMISS
    }

    public static BulletinMoreOptionsDialogFragment newInstance(@NonNull Bulletin bulletin) {
        BulletinMoreOptionsDialogFragment frag = new BulletinMoreOptionsDialogFragment();
        frag.setArguments(BundleUtil.bulletinToBundle(bulletin));
        return frag;
    }

    @Override
    public void buildMenu(LinearLayout menuLayout) {
        // The entry pairs the dismiss label resource with the named icon and the DISMISS tag.
        addMenuItem(menuLayout,
                new BottomSheetOption(R.string.bounty_cell_btn_dismiss, "gmd-eject"),
                BulletinMoreOptions.DISMISS);
    }
}
