/*
 * Bottom sheet menu for a product in an order, built on BottomMenuFragment. newInstance stores the
 * product and the listener, and the listener receives whichever option the user picks. buildMenu
 * adds only the WRITE_REVIEW entry, even though the option enum names three values.
 */
package co.fenlafen.android.shop;

import android.widget.LinearLayout;

import co.fenlafen.android.R;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.ui.SheetDialogFragment;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class MoreMenuOrderProductDialogFragment extends BottomMenuFragment<MoreMenuOrderProductDialogFragment.MoreMenuOrderProductOptions> {
    private ShoppingCart.ProductInfo product;

    public static MoreMenuOrderProductDialogFragment newInstance(ShoppingCart.ProductInfo product,
                                                          SheetDialogFragment.OnOptionSelectedListener<MoreMenuOrderProductOptions> listener) {
        MoreMenuOrderProductDialogFragment mmofd = new MoreMenuOrderProductDialogFragment();
        mmofd.product = product;
        // The listener set here is what reports the chosen MoreMenuOrderProductOptions value back
        // to the caller.
        mmofd.setOptionListener(listener);
        return mmofd;
    }

    @Override
    public void buildMenu(LinearLayout container) {
        // The icon is passed as the enum constant's name string, not as a drawable.
        addMenuItem(container, new BottomSheetOption(R.string.lbl_write_a_product_review, GoogleMaterial.Icon.gmd_voice_chat.name()),
                MoreMenuOrderProductOptions.WRITE_REVIEW);
    }

    public enum MoreMenuOrderProductOptions {
        TRACK_PACKAGE, RETURN_OR_REPLACE_ITEMS, WRITE_REVIEW
    }

}
