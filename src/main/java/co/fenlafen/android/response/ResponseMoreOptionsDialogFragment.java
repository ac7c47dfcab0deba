/*
 * A bottom sheet listing the menu actions for one response. The response and bounty arrive in the
 * arguments, and onCreate reads them into fields. buildMenu asks ResponseMenu for the filtered
 * menu, turns each menu action into a row with a label and icon through getMenuItem, and tags each
 * row with its action. It then appends a row with the response's friendly id. Main actions are not
 * used in this sheet.
 */
package co.fenlafen.android.response;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyStrings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.User;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.util.BundleUtil;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import timber.log.Timber;

public class ResponseMoreOptionsDialogFragment extends BottomMenuFragment<ResponseAction> {

    private BountyResponse mBountyResponse;
    private Bounty mBounty;

    /**
     * Maps one action to its label resource and icon name. It returns null for null or NONE.
     * Unknown actions are logged and fall back to the enum name as text with no icon, so a new
     * action still shows a row.
     */
    private BottomSheetOption getMenuItem(final ResponseAction actionId) {

        if(null == actionId || actionId == ResponseAction.NONE) {
            return null;
        }
        final int textRes;
        final String iconName;

        switch (actionId) {
            case COMMENT:
                textRes = R.string.lbl_comment;
                iconName = GoogleMaterial.Icon.gmd_comment.getName();
                break;

            case RATE:
                textRes = R.string.lbl_rate;
                iconName = GoogleMaterial.Icon.gmd_stars.getName();
                break;

            case CHANGE_RATING_VALUE:
                textRes = R.string.lbl_change_rating_value;
                iconName = GoogleMaterial.Icon.gmd_stars.getName();
                break;

            case MESSAGE:
                textRes = R.string.lbl_message;
                iconName = GoogleMaterial.Icon.gmd_chat.getName();
                break;

            case REPORT:
                textRes = R.string.lbl_report_bounty;
                iconName = GoogleMaterial.Icon.gmd_report.getName();
                break;

            case REJECT:
                textRes = R.string.lbl_reject_bounty;
                iconName = GoogleMaterial.Icon.gmd_remove_circle.getName();
                break;

            case MESSAGE_APPLICANT:
                textRes = R.string.option_reply_to_applicant;
                iconName = GoogleMaterial.Icon.gmd_reply.getName();
                break;
            case MESSAGE_RESPONDER:
                // This label is formatted at runtime with the response creator's name, so it
                // returns here instead of setting textRes and breaking.
                return new BottomSheetOption(getString(R.string.option_reply_to, User.ensureUser(mBountyResponse.getCreator()).getName()),
                        GoogleMaterial.Icon.gmd_reply.getName());

            case PIN_TO_TOP:
                textRes = R.string.lbl_pin_to_top;
                iconName = GoogleMaterial.Icon.gmd_fiber_pin.getName();
                break;
            case UNPIN_FROM_TOP:
                textRes = R.string.lbl_unpin_from_top;
                iconName = GoogleMaterial.Icon.gmd_fiber_pin.getName();
                break;

            case CHANGE_OFFER:
                textRes = R.string.menu_change_offer;
                iconName = GoogleMaterial.Icon.gmd_edit.getName();
                break;
            case EDIT:
                textRes = R.string.menu_bounty_edit;
                iconName = GoogleMaterial.Icon.gmd_edit.getName();
                break;

            case RETRACT:
                textRes = R.string.option_retract;
                iconName =  GoogleMaterial.Icon.gmd_undo.getName();
                break;

            case DELETE:
                textRes = R.string.lbl_delete;
                iconName =  GoogleMaterial.Icon.gmd_delete.getName();
                break;

            case PUBLISH:
                textRes = R.string.menu_bounty_publish;
                iconName =  GoogleMaterial.Icon.gmd_publish.getName();
                break;

            case DECLINE:
                textRes = R.string.decline;
                // These two icons are given as literal names rather than through the
                // GoogleMaterial enum.
                iconName =  "gmd-thumb_down_alt";
                break;
            case APPROVE:
                textRes = R.string.approve;
                iconName =  "gmd-thumb_up_alt";
                break;
            case DEMOTE:
                textRes = R.string.menu_bounty_demote;
                iconName =  GoogleMaterial.Icon.gmd_comment.getName();
                break;
            case ACCEPT:
                textRes = R.string.lbl_accept;
                iconName =  GoogleMaterial.Icon.gmd_check_circle.getName();
                break;
            case ACK:
                textRes = R.string.lbl_ack;
                iconName =  GoogleMaterial.Icon.gmd_panorama_fish_eye.getName();
                break;
            case REFUSE:
                textRes = R.string.lbl_refuse;
                iconName =  GoogleMaterial.Icon.gmd_block.getName();
                break;
            case PROGRESS:
                textRes = R.string.lbl_progress;
                iconName =  GoogleMaterial.Icon.gmd_forward.getName();
                break;
            case PAY:
                textRes = R.string.menu_bounty_pay_out;
                iconName =  GoogleMaterial.Icon.gmd_payment.getName();
                break;
            case MARK_OFFICIAL:
                textRes = R.string.lbl_mark_as_official;
                iconName =  GoogleMaterial.Icon.gmd_beenhere.getName();
                break;
            case UNMARK_OFFICIAL:
                textRes = R.string.lbl_unmark_as_official;
                iconName =  GoogleMaterial.Icon.gmd_beenhere.getName();
                break;
            case TOUCH:
                textRes = R.string.lbl_touch;
                iconName =  GoogleMaterial.Icon.gmd_touch_app.getName();
                break;

            // Reached by any action without a case above. The row's text is the raw enum name, so
            // a missing mapping shows up in the UI and in the log.
            default:
                Timber.e("Unhandled more menu: %s", actionId);
                return new BottomSheetOption(actionId.name(), null);
        }

        // Built from a string resource id. Only the MESSAGE_RESPONDER and default branches pass
        // finished text instead.
        return new BottomSheetOption(textRes, iconName);
    }

    /**
     * Puts both objects in the arguments, because onCreate reads them back from there. This keeps
     * them across fragment recreation.
     */
    public static ResponseMoreOptionsDialogFragment newInstance(final BountyResponse bountyResponse, final Bounty bounty) {
        final var bountyOptionsDialogFragment = new ResponseMoreOptionsDialogFragment();

        final var bundle = new Bundle();

        BundleUtil.addBountyResponseToBundle(bundle, bountyResponse);
        BundleUtil.addBountyToBundle(bundle, bounty);

        bountyOptionsDialogFragment.setArguments(bundle);

        return bountyOptionsDialogFragment;
    }

    @Override
    public void buildMenu(final LinearLayout layout) {
        // With no response nothing is added, including the id row.
        if(null == mBountyResponse) {
            return;
        }
        final var menu = ResponseMenu.forResponse(mBountyResponse, mBounty);
        if (menu.menuActions.size() > 0) {
            // Each row is added with its action as the value, keeping the order ResponseMenu
            // produced.
            for (final var a : menu.menuActions) {
                final var menuItem = getMenuItem(a);
                addMenuItem(layout, menuItem, a);
            }
        }
        // Added after the actions, so the friendly id is the last row.
        insertIdMenu(layout, BountyStrings.getFriendlyId(getContext(), mBountyResponse));
    }

    /**
     * Fields are filled from the arguments here, and buildMenu returns early while mBountyResponse
     * is still null.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBountyResponse = BundleUtil.getBountyResponseFromBundle(getArguments());
        mBounty = BundleUtil.getBountyFromBundle(getArguments());
    }
}
