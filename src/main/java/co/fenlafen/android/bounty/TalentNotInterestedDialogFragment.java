/*
 * Offers three reasons why a recommended talent is not interested, as a bottom-sheet menu. Each
 * row carries an ApplicantDismissReason value for the selection listener.
 */
package co.fenlafen.android.bounty;

import android.widget.LinearLayout;

import co.fenlafen.android.R;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;

public class TalentNotInterestedDialogFragment extends BottomMenuFragment<BountyResponse.Recommendation.ApplicantDismissReason> {


    public static TalentNotInterestedDialogFragment newInstance() {
        return new TalentNotInterestedDialogFragment();
    }

    @Override
    public void buildMenu(LinearLayout contentLayout) {
        // Icons are given here as plain string names rather than enum-derived names, and rows
        // appear in the order they are added.
        addMenuItem(contentLayout, new BottomSheetOption(R.string.talent_dismiss_reason_currently_employed, "gmd-work"), BountyResponse.Recommendation.ApplicantDismissReason.CURRENTLY_EMPLOYED);
        addMenuItem(contentLayout, new BottomSheetOption(R.string.talent_dismiss_reason_fully_booked, "gmd-event-busy"), BountyResponse.Recommendation.ApplicantDismissReason.FULLY_BOOKED);
        addMenuItem(contentLayout, new BottomSheetOption(R.string.talent_dismiss_reason_not_appealing, "gmd-sentiment-neutral"), BountyResponse.Recommendation.ApplicantDismissReason.NOT_APPEALING);
    }
}
