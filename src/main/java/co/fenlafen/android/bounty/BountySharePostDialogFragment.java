/*
 * A bottom sheet with two choices for a bounty, share or post. Each menu item passes its
 * BountyDistributionOption to handleOption when tapped.
 */
package co.fenlafen.android.bounty;

import android.widget.LinearLayout;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;

  public class BountySharePostDialogFragment
      extends BottomMenuFragment<BountySharePostDialogFragment.BountyDistributionOption> {

    public enum BountyDistributionOption { SHARE, POST }

    public static BountySharePostDialogFragment newInstance() {
        return new BountySharePostDialogFragment();
    }

    @Override
    public void buildMenu(LinearLayout menuLayout) {
      addMenuItem(menuLayout, new BottomSheetOption(R.string.option_share, "gmd-share"),
          v -> handleOption(BountyDistributionOption.SHARE));

      addMenuItem(menuLayout, new BottomSheetOption(R.string.option_post_to_edge, "gmd-present-to-all"),
          v -> handleOption(BountyDistributionOption.POST));
    }
  }
