/*
 * Builds a bottom-sheet menu of order actions for a merchant viewing someone else's order. Such a
 * merchant is always offered Message Buyer, and Mark As Shipped only while the order is unshipped;
 * in every other case the menu is empty. The three flags are set in newInstance and read when
 * buildMenu runs.
 */
package co.fenlafen.android.bounty;

import android.widget.LinearLayout;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.ui.SheetDialogFragment;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class OrderMoreMenuDialogFragment extends BottomMenuFragment<OrderMoreMenuDialogFragment.OrderMoreMenuOption> {

  private boolean isMine;
  private boolean isMerchant;
  private boolean isShipped;

  public static OrderMoreMenuDialogFragment newInstance(
      boolean isMine,
      boolean isMerchant,
      boolean isShipped,
      SheetDialogFragment.OnOptionSelectedListener<OrderMoreMenuOption> optionListener) {
    OrderMoreMenuDialogFragment moreMenuFragment = new OrderMoreMenuDialogFragment();
    moreMenuFragment.setOptionListener(optionListener);
    moreMenuFragment.isMine = isMine;
    moreMenuFragment.isMerchant = isMerchant;
    moreMenuFragment.isShipped = isShipped;
    return moreMenuFragment;
  }

  @Override
  public void buildMenu(LinearLayout menuLayout) {
    // For example, a merchant with isMine false and isShipped false gets two items, MARK_SHIPPED
    // then MESSAGE_BUYER. With isShipped true only MESSAGE_BUYER remains, and with isMine true the
    // menu has no items.
    if (isMerchant && !isMine) {
      if (!isShipped) {
        addMenuItem(menuLayout,
            new BottomSheetOption(R.string.lbl_mark_as_shipped,
                GoogleMaterial.Icon.gmd_local_shipping.name()),
            OrderMoreMenuOption.MARK_SHIPPED);
      }
      addMenuItem(menuLayout,
          new BottomSheetOption(R.string.lbl_message_buyer,
              GoogleMaterial.Icon.gmd_message.name()),
          OrderMoreMenuOption.MESSAGE_BUYER);
    }
  }

  public enum OrderMoreMenuOption {
    MARK_SHIPPED,
    MESSAGE_BUYER
  }

}
