/*
 * Bottom-sheet menu that lists the reasons for dismissing a bounty, with each row tied to a
 * Bounty.DismissReason value.
 */
package co.fenlafen.android.bounty;

import android.widget.LinearLayout;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class BountyDismissDialogFragment extends BottomMenuFragment<Bounty.DismissReason> {
    public static BountyDismissDialogFragment newInstance() {
        return new BountyDismissDialogFragment();
    }

    @Override
    public void buildMenu(LinearLayout optionsContainer) {
        // The order of these calls sets the order of the rows. Each icon name comes from the enum
        // constant's name.
        addMenuItem(optionsContainer, new BottomSheetOption(R.string.msg_not_interested, GoogleMaterial.Icon.gmd_clear.name()), Bounty.DismissReason.NO_INTEREST);
        addMenuItem(optionsContainer, new BottomSheetOption(R.string.msg_report_a_problem, GoogleMaterial.Icon.gmd_report.name()), Bounty.DismissReason.REPORT_PROBLEM);
    }
}
