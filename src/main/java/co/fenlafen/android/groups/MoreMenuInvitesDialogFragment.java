/*
 * Shows a fixed two-item bottom-sheet menu for a pending invite, offering resend and cancel; the
 * selected option reaches the listener set in newInstance.
 */
package co.fenlafen.android.groups;

import android.widget.LinearLayout;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.ui.SheetDialogFragment;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

/**
 * <p>
 * Dialog displaying more menu options for a pending invite.
 * </p>
 */
public class MoreMenuInvitesDialogFragment extends BottomMenuFragment<MoreMenuInvitesDialogFragment.MoreMenuInvitesOption> {

    public enum MoreMenuInvitesOption { RESEND, CANCEL }

    /**
     * No arguments are stored because the menu never varies; only the listener is attached.
     */
    public static MoreMenuInvitesDialogFragment newInstance(SheetDialogFragment.OnOptionSelectedListener<MoreMenuInvitesOption> listener) {
        MoreMenuInvitesDialogFragment fragment = new MoreMenuInvitesDialogFragment();
        fragment.setOptionListener(listener);

        return fragment;
    }

    @Override
    public void buildMenu(LinearLayout parentLayout) {
        // Both items are added unconditionally, whatever the state of the invite.
        addMenuItem(parentLayout, new BottomSheetOption(R.string.option_resend_invite,
                GoogleMaterial.Icon.gmd_replay.name()), MoreMenuInvitesOption.RESEND);

        addMenuItem(parentLayout, new BottomSheetOption(R.string.option_cancel_invite,
                GoogleMaterial.Icon.gmd_remove_circle.name()), MoreMenuInvitesOption.CANCEL);
    }
}
