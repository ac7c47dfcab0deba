/*
 * Shows a bottom-sheet menu for sharing a bounty to one of three social networks. show packs the
 * bounty into the fragment arguments, attaches the selection listener and displays the sheet.
 * buildMenu adds each network as a row tied to its PostBountyOption value, and the listener
 * receives that value.
 */
package co.fenlafen.android.bounty;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.ui.SheetDialogFragment;
import co.fenlafen.android.util.BundleUtil;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;

public class SocialNetworkShareDialogFragment extends BottomMenuFragment<PostBountyOption> {


    public static void show(FragmentManager fm, @NonNull Bounty bounty, SheetDialogFragment.OnOptionSelectedListener<PostBountyOption> onOptionSelectedListener) {
        SocialNetworkShareDialogFragment sheetDialogFragment = new SocialNetworkShareDialogFragment();
        // The bounty is carried in the arguments bundle, which Android keeps when it recreates the
        // fragment, unlike a plain field.
        sheetDialogFragment.setArguments(BundleUtil.bountyToBundle(bounty));
        sheetDialogFragment.setOptionListener(onOptionSelectedListener);
        sheetDialogFragment.show(fm, sheetDialogFragment.getTag());
    }

    @Override
    public void buildMenu(LinearLayout contentLayout) {
        // Icons are passed by FontAwesome enum name, and rows appear in the order they are added.
        addMenuItem(contentLayout, new BottomSheetOption(R.string.facebook, FontAwesome.Icon.faw_facebook.name()), PostBountyOption.FACEBOOK);
        addMenuItem(contentLayout, new BottomSheetOption(R.string.twitter, FontAwesome.Icon.faw_twitter.name()), PostBountyOption.TWITTER);
        addMenuItem(contentLayout, new BottomSheetOption(R.string.linkedin, FontAwesome.Icon.faw_linkedin.name()), PostBountyOption.LINKEDIN);
    }
}
