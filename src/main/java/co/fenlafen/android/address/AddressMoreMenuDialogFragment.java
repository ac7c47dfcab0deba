/*
 * Bottom-sheet menu offering two address actions, delete first and then edit; each tapped row
 * passes its AddressMoreOptions value to handleOption from the base menu class.
 */
package co.fenlafen.android.address;

import android.widget.LinearLayout;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class AddressMoreMenuDialogFragment extends BottomMenuFragment<AddressMoreMenuDialogFragment.AddressMoreOptions> {

    public static AddressMoreMenuDialogFragment newInstance() {
        return new AddressMoreMenuDialogFragment();
    }

    @Override
    public void buildMenu(LinearLayout content) {
        addMenuItem(content, new BottomSheetOption(
                R.string.option_delete, GoogleMaterial.Icon.gmd_delete.name()),
                (view) -> handleOption(AddressMoreOptions.DELETE));
        addMenuItem(content, new BottomSheetOption(
                R.string.menu_bounty_edit, GoogleMaterial.Icon.gmd_edit.name()),
                (view) -> handleOption(AddressMoreOptions.EDIT));
    }

    /**
     * The values a caller switches on when an option is chosen; the adapter handles both DELETE
     * and EDIT.
     */
    public enum AddressMoreOptions {
        DELETE, EDIT
    }
}
