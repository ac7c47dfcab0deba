/*
 * Shows a bottom-sheet menu with three actions for a listing: view, edit and delist. Each row,
 * when tapped, hands its Option value to handleOption, and the listener given to show receives the
 * choice.
 */
package co.fenlafen.android.bounty;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentMenuDialogFragment;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.ui.SheetDialogFragment;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class PrivateListingOptionsDialogFragment extends BottomMenuFragment<PrivateListingOptionsDialogFragment.Option> {
    public enum Option {
        VIEW, EDIT, DELIST
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public PrivateListingOptionsDialogFragment() {
        super();
    }

    /**
     * The listener is set on the instance and not stored in arguments, so a dialog recreated by
     * the system has no listener.
     */
    public static void show(FragmentManager fragmentManager, OnOptionSelectedListener<Option> listener) {
        SheetDialogFragment<Option> dialog = new PrivateListingOptionsDialogFragment();
        dialog.setOptionListener(listener);
        dialog.show(fragmentManager, AttachmentMenuDialogFragment.class.getSimpleName());
    }

    @Override
    public void buildMenu(LinearLayout menu) {
        addMenuItem(menu, new BottomSheetOption(R.string.lbl_view_in_my_marketplace,
                GoogleMaterial.Icon.gmd_pageview.name()), v -> handleOption(Option.VIEW));

        addMenuItem(menu, new BottomSheetOption(R.string.lbl_edit_listing_in_my_marketplace,
                GoogleMaterial.Icon.gmd_edit.name()), v -> handleOption(Option.EDIT));

        addMenuItem(menu, new BottomSheetOption(R.string.lbl_delist_from_my_marketplace,
                GoogleMaterial.Icon.gmd_eject.name()), v -> handleOption(Option.DELIST));
    }
}
