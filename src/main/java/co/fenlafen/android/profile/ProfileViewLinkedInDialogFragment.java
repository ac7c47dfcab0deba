/*
 * Bottom-sheet menu with two entries, one to edit the LinkedIn profile and one to go to it, each
 * tied to a ViewLinkedInOption value passed to addMenuItem.
 */
package co.fenlafen.android.profile;

import android.widget.LinearLayout;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;

public class ProfileViewLinkedInDialogFragment extends BottomMenuFragment<ViewLinkedInOption> {
  /**
   * Takes no arguments; the menu content is fixed in buildMenu.
   */
  public static ProfileViewLinkedInDialogFragment newInstance() {
    ProfileViewLinkedInDialogFragment fragment = new ProfileViewLinkedInDialogFragment();
    return fragment;
  }

  @Override
  public void buildMenu(LinearLayout container) {
    addMenuItem(container, new BottomSheetOption(R.string.profile_edit_linked_in_option, null), ViewLinkedInOption.EDIT_LINKEDIN_PROFILE);
    addMenuItem(container, new BottomSheetOption(R.string.profile_go_to_linkedin_option, null), ViewLinkedInOption.GO_TO_LINKEDIN_PROFILE);
  }

}
