/*
 * Bottom-sheet menu of extra actions for one bounty. newInstance puts the bounty into the
 * arguments, and onCreate reads it back. buildMenu asks BountyMenu for the bounty's extra actions
 * and adds one row per action, using the label and icon that getMenuItem picks. It then adds a row
 * with the bounty's friendly id. A null bounty, or a bounty with no extra actions, gives a menu
 * with no rows at all, not even the id row.
 */
package co.fenlafen.android.bounty;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.util.BundleUtil;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

import timber.log.Timber;

public class BountyMoreOptionsDialogFragment extends BottomMenuFragment<BountyAction> {
    private Bounty mBounty;

    @Nullable
    private BottomSheetOption getMenuItem(BountyAction action) {
        // Null and NONE produce no option. buildMenu passes this result to addMenuItem unchanged.
        if (action == null || action == BountyAction.NONE) {
            return null;
        }

        int name;
        // This default icon stays only for the cases that don't set their own icon: POST_REBOUNTY
        // and POST.
        String icon = "gmd-present-to-all";
        switch (action) {
            case REBOUNTY:
                name = R.string.option_rebounty;
                icon = "gmd-loop";
                break;
            case DISMISS:
                name = R.string.bounty_cell_btn_dismiss;
                icon = "gmd-eject";
                break;
            case EDIT:
                name = R.string.menu_bounty_edit;
                icon = "gmd-edit";
                break;
            case START:
                name = R.string.menu_bounty_start;
                // Some cases take the icon name from the GoogleMaterial enum, while others write
                // it out as a string. BottomSheetOption receives both forms the same way.
                icon = GoogleMaterial.Icon.gmd_play_arrow.getName();
                break;
            case POST_REBOUNTY:
                name = R.string.menu_bounty_rebounty;
                break;
            case CLOSE:
                name = R.string.menu_bounty_close;
                icon = "gmd-close";
                break;
            case PUBLISH:
                name = R.string.menu_bounty_publish;
                icon = "gmd-publish";
                break;
            case SCHEDULE:
                name = R.string.menu_bounty_schedule;
                icon = "gmd-watch-later";
                break;
            case RETRACT:
                name = R.string.option_retract;
                icon = "gmd-undo";
                break;
            case RESET:
                name = R.string.option_reset;
                icon = GoogleMaterial.Icon.gmd_restore.getName();
                break;
            case PAUSE:
                name = R.string.menu_bounty_pause;
                icon = "gmd-pause";
                break;
            case RESUME:
                name = R.string.menu_bounty_resume;
                icon = "gmd-play-arrow";
                break;
            case SEND_PAYMENT:
                name = R.string.menu_additional_payment;
                icon = "gmd-payment";
                break;
            case PAY:
                name = R.string.menu_bounty_pay_out;
                icon = "gmd-payment";
                break;
            case SHARE:
                name = R.string.option_share_with;
                icon = "gmd-share";
                break;
            case SEND_RESUME:
                name = R.string.menu_bounty_send_resume;
                icon = "gmd-file-upload";
                break;
            case POST:
                name = R.string.menu_bounty_post;
                break;
            case RECOMMEND:
                name = R.string.menu_bounty_recommend;
                icon = "gmd-thumb-up";
                break;
            case MESSAGE:
                name = R.string.lbl_message;
                icon = "gmd-chat";
                break;
            case DELETE:
                name = R.string.lbl_delete;
                icon = "gmd-delete";
                break;
            case REMIND_LATER:
                name = R.string.option_later;
                icon = "gmd-watch-later";
                break;
            case REPORT:
                name = R.string.lbl_report_bounty;
                icon = "gmd-report";
                break;
            case INTERESTED:
                name = R.string.menu_bounty_interested;
                icon = "gmd-check_circle";
                break;
            case DEACTIVATE:
                name = R.string.option_deactivate;
                icon = "gmd-undo";
                break;
            case REJECT:
                name = R.string.lbl_reject_bounty;
                icon = "gmd-remove-circle";
                break;
            case NOT_INTERESTED:
                name = R.string.menu_bounty_not_interested;
                icon = "gmd-cancel";
                break;
            case CHAT:
                // CHAT and MESSAGE show the same label and icon but remain separate actions in
                // addMenuItem.
                name = R.string.lbl_message;
                icon = "gmd-chat";
                break;
            case ONIT:
                name = R.string.menu_bounty_onit;
                icon = "gmd-touch-app";
                break;
            case REPLY:
                name = R.string.menu_bounty_reply;
                icon = "gmd-reply";
                break;
            case DUPLICATE:
                name = R.string.option_duplicate;
                icon = "gmd-content-copy";
                break;
            case SIMULATE:
                name = R.string.option_simulate;
                icon = "gmd-play-circle-outline";
                break;
            case ADD_SUCCESS_MESSAGE:
                name = R.string.menu_add_success_message;
                icon = GoogleMaterial.Icon.gmd_thumb_up.getName();
                break;
            case ADD_POSTS:
                name = R.string.menu_bundle_add_posts;
                icon = "gmd-library-add";
                break;
            case REORDER:
                name = R.string.menu_bundle_reorder;
                icon = "gmd-swap-vert";
                break;
            case ADD_QUESTION:
                name = R.string.lbl_create_question_nb_frm;
                icon = GoogleMaterial.Icon.gmd_question_answer.getName();
                // The only case whose label is built from data. The format argument is the number
                // of sub-bounties plus one, so a bounty with 2 sub-bounties gets a label formatted
                // with 3. It reads mBounty, so it depends on onCreate having run.
                return new BottomSheetOption(getString(name, BountyUtils.getSubBounties(mBounty) + 1), icon);
            case ROLEPLAY:
                icon = GoogleMaterial.Icon.gmd_videocam.getName();
                name = R.string.start_roleplay;
                break;
            case TOUCH:
                icon = GoogleMaterial.Icon.gmd_touch_app.getName();
                name = R.string.lbl_touch;
                break;
            case CANCEL_ROR:
                icon = GoogleMaterial.Icon.gmd_cancel.getName();
                name = R.string.lbl_cancel_ror;
                break;
            case REQUEST_OFFICIAL_RESPONSE:
                icon = GoogleMaterial.Icon.gmd_verified_user.getName();
                name = R.string.lbl_demand_official_response;
                break;
            case UNMARK_OFFICIAL:
                icon = GoogleMaterial.Icon.gmd_beenhere.getName();
                name = R.string.lbl_unmark_as_official;
                break;
            case MARK_OFFICIAL:
                icon = GoogleMaterial.Icon.gmd_beenhere.getName();
                name = R.string.lbl_mark_as_official;
                break;
            case MOVE_TO_LIST:
                icon = GoogleMaterial.Icon.gmd_compare_arrows.getName();
                name = R.string.lbl_move_to_list;
                break;
            case CHANGE_RATING_VALUE:
                icon = GoogleMaterial.Icon.gmd_stars.getName();
                name = R.string.lbl_change_rating_value;
                break;
            case UNPIN_FROM_TOP:
                icon = GoogleMaterial.Icon.gmd_fiber_pin.getName();
                name = R.string.lbl_unpin_from_top;
                break;
            case PIN_TO_TOP:
                icon = GoogleMaterial.Icon.gmd_fiber_pin.getName();
                name = R.string.lbl_pin_to_top;
                break;
            default:
                // An action without a case still appears, labelled with its enum constant name and
                // with no icon, and an error is logged.
                Timber.e("Unhandled more menu: %s", action);
                return new BottomSheetOption(action.name(), null);
        }
        // The label is passed as a string resource id, unlike the two early returns above, which
        // pass finished strings.
        return new BottomSheetOption(name, icon);
    }

    public static BountyMoreOptionsDialogFragment newInstance(Bounty myBounty) {
        BountyMoreOptionsDialogFragment answerFragment = new BountyMoreOptionsDialogFragment();
        answerFragment.setArguments(BundleUtil.bountyToBundle(myBounty));

        return answerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments come from newInstance. A missing bounty leaves mBounty null, and buildMenu
        // then returns an empty menu.
        mBounty = BundleUtil.getBountyFromBundle(getArguments());
    }

    @Override
    public void buildMenu(LinearLayout optionsContainer) {
        if (mBounty == null) {
            return;
        }

        BountyMenu menu = BountyMenu.forBounty(mBounty);
        List<BountyAction> extraActions = menu.extraActions;
        // When there are no extra actions, the method returns early, so the id row is not added
        // either.
        if (extraActions == null || extraActions.size() == 0) {
            return;
        }

        // Rows follow the order of extraActions, so BountyMenu decides the order of the menu.
        for (BountyAction action: menu.extraActions) {
            BottomSheetOption option = getMenuItem(action);
            addMenuItem(optionsContainer, option, action);
        }
        // The id row always comes after the action rows. requireContext throws if the fragment is
        // not attached.
        insertIdMenu(optionsContainer, BountyStrings.getFriendlyId(requireContext(), mBounty));
    }

}
