/*
 * Shows a bottom-sheet menu for an attachment that offers a single remove action. The menu is
 * built by addMenuItem in buildMenu, and a pick is passed back through the listener given to show.
 */
package co.fenlafen.android.attachments;

import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.ui.SheetDialogFragment;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class AttachmentMenuDialogFragment extends BottomMenuFragment<AttachmentMenuDialogFragment.AttachmentMenuOption> {

  /**
   * Creates a new menu each time and attaches the caller's listener before showing it, so the
   * listener is in place before the sheet can report a pick. The class's simple name is used as
   * the fragment tag.
   */
  public static void show(final FragmentActivity activity,
                          final OnOptionSelectedListener<AttachmentMenuOption> optionListener)
  {
    final SheetDialogFragment<AttachmentMenuOption> messageMenuDialogFragment = new AttachmentMenuDialogFragment();
    messageMenuDialogFragment.setOptionListener(optionListener);
    messageMenuDialogFragment.show(activity.getSupportFragmentManager(),
                                   AttachmentMenuDialogFragment.class.getSimpleName());
  }

  @Override
  public void buildMenu(final LinearLayout menuLayout) {
    // Ties the label and delete icon to REMOVE_FROM_ATTACHMENTS, and that enum value is what the
    // option listener receives.
    addMenuItem(menuLayout,
                new BottomSheetOption(R.string.lbl_remove_from_attachments, GoogleMaterial.Icon.gmd_delete.name()),
                AttachmentMenuOption.REMOVE_FROM_ATTACHMENTS);
  }

  public enum AttachmentMenuOption {
    REMOVE_FROM_ATTACHMENTS
  }
}
