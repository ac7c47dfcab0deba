/*
 * Shows a bottom-sheet menu of actions for one group member. newInstance stores the group, the
 * member and an admin flag in the arguments, and onCreate restores them into fields. buildMenu
 * asks MemberMenu.forMember for that member's extra actions and adds one item per action, using
 * getMenuItem to map each action to a label and icon. The MemberAction itself is the value tied to
 * each item.
 */
package co.fenlafen.android.groups;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.ui.SheetDialogFragment;
import co.fenlafen.android.util.BundleUtil;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import timber.log.Timber;

/**
 * <p>Dialog displaying more menu options for a group member.</p>
 */
public class MoreMenuMembersDialogFragment extends BottomMenuFragment<MemberAction> {

    /**
     * Returns null for a null or NONE action; every other action gets a string resource and icon
     * from the switch.
     */
    private BottomSheetOption getMenuItem(MemberAction action) {
        if (action != null && action != MemberAction.NONE) {
            int optionStringResId;
            GoogleMaterial.Icon icon;
            switch (action) {
                case MESSAGE:
                    optionStringResId = R.string.option_send_message;
                    icon = GoogleMaterial.Icon.gmd_chat;
                    break;
                case ROLES:
                    optionStringResId = R.string.option_edit_roles;
                    icon = GoogleMaterial.Icon.gmd_assignment_ind;
                    break;
                case REMOVE:
                    optionStringResId = R.string.option_remove_member;
                    icon = GoogleMaterial.Icon.gmd_remove_circle;
                    break;
                case MAKE_GROUP_ADMIN:
                    optionStringResId = R.string.option_make_group_admin;
                    icon = GoogleMaterial.Icon.gmd_supervisor_account;
                    break;
                case REMOVE_GROUP_ADMIN:
                    optionStringResId = R.string.option_remove_group_admin;
                    icon = GoogleMaterial.Icon.gmd_face;
                    break;
                default:
                    // Actions without a case are logged as errors instead of throwing.
                    Timber.e("Unhandled more menu: %s", action);
                    // The fallback item is labelled with the raw enum name and has no icon, so the
                    // menu still shows the action.
                    return new BottomSheetOption(action.name(), null);
            }

            return new BottomSheetOption(optionStringResId, icon.getName());
        }

        return null;
    }

    /**
     * The group is carried as a User and restored from the arguments in onCreate.
     */
    private User mGroup;
    private boolean mIsAdmin;
    private Member mMember;

    public static MoreMenuMembersDialogFragment newInstance(User group, boolean isAdmin, Member member,
                                                            SheetDialogFragment.OnOptionSelectedListener<MemberAction> listener) {
        MoreMenuMembersDialogFragment fragment = new MoreMenuMembersDialogFragment();

        Bundle args = new Bundle();
        BundleUtil.addUserToBundle(args, group);
        BundleUtil.addMemberToBundle(args, member);
        // The admin flag is stored at boolean index 0, which onCreate reads back.
        BundleUtil.putExtraBoolean(args, 0, isAdmin);
        fragment.setArguments(args);

        fragment.setOptionListener(listener);

        return fragment;
    }

    @Override
    public void buildMenu(LinearLayout parentLayout) {
        // The action list is recomputed from the fields set in onCreate, so onCreate has to run
        // before buildMenu.
        MemberMenu menu = MemberMenu.forMember(mGroup, mIsAdmin, mMember);

        //noinspection ConstantConditions
        for (MemberAction option : menu.mExtraActions) {
            addMenuItem(parentLayout, getMenuItem(option), option);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGroup = BundleUtil.getUserFromBundle(getArguments());
        mIsAdmin = BundleUtil.getExtraBoolean(getArguments(), 0);
        mMember = BundleUtil.getMemberFromBundle(getArguments());
    }
}
