/*
 * Builds a bottom-sheet menu of group actions whose items depend on whether the viewer is a group
 * admin and whether they may invite members. newInstance packs the joining strategy and two flags
 * into the fragment arguments and hands the listener to the base class. onCreate reads the
 * arguments back and derives the two fields that buildMenu later checks when deciding which items
 * to add.
 */
package co.fenlafen.android.groups;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.ui.SheetDialogFragment;
import co.fenlafen.android.util.BundleUtil;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

/**
 * <p>Dialog displaying more menu options for a group.</p>
 */
public class MoreMenuGroupDialogFragment extends BottomMenuFragment<MoreMenuGroupDialogFragment.MoreMenuGroupOptions> {

    /**
     * Option values passed to the listener registered through newInstance; EDIT and DELETE are
     * admin-only, ADD_MEMBER depends on invite rights.
     */
    public enum MoreMenuGroupOptions {
        EDIT, ADD_MEMBER, DELETE
    }

    /**
     * Derived in onCreate from the arguments; gates both the EDIT and DELETE items.
     */
    private boolean mIsGroupAdmin;
    /**
     * Derived in onCreate from the joining strategy and the admin flag rather than stored
     * directly.
     */
    private boolean mCanInviteMembers;

    public static MoreMenuGroupDialogFragment newInstance(Group.JoiningStrategy joiningStrategy,
                                                          boolean canInviteMembersByDefault, boolean isGroupAdmin,
                                                          SheetDialogFragment.OnOptionSelectedListener<MoreMenuGroupOptions> listener) {
        MoreMenuGroupDialogFragment fragment = new MoreMenuGroupDialogFragment();

        Bundle args = new Bundle();
        // The booleans sit at indices 0 and 1 and the string at index 0, and onCreate must read
        // the same indices back.
        BundleUtil.putExtraBoolean(args, 0, canInviteMembersByDefault);
        BundleUtil.putExtraBoolean(args, 1, isGroupAdmin);
        // The strategy travels as its enum name and is turned back into the enum with asEnum in
        // onCreate.
        BundleUtil.putExtraString(args, 0, joiningStrategy.name());
        fragment.setArguments(args);

        // The listener is set on the instance rather than stored in the arguments bundle.
        fragment.setOptionListener(listener);

        return fragment;
    }

    @Override
    public void buildMenu(LinearLayout parentLayout) {
        if (mIsGroupAdmin) {
            addMenuItem(parentLayout, new BottomSheetOption(R.string.option_edit_group,
                    GoogleMaterial.Icon.gmd_edit.name()), MoreMenuGroupOptions.EDIT);
        }

        if (mCanInviteMembers) {
            addMenuItem(parentLayout, new BottomSheetOption(R.string.option_add_member,
                    GoogleMaterial.Icon.gmd_person_add.name()), MoreMenuGroupOptions.ADD_MEMBER);
        }

        if (mIsGroupAdmin) {
            addMenuItem(parentLayout, new BottomSheetOption(R.string.option_delete,
                    GoogleMaterial.Icon.gmd_delete.name()), MoreMenuGroupOptions.DELETE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean canInviteByDefault = BundleUtil.getExtraBoolean(getArguments(), 0);
        mIsGroupAdmin = BundleUtil.getExtraBoolean(getArguments(), 1);
        Group.JoiningStrategy joiningStrategy = Group.JoiningStrategy.asEnum(
                BundleUtil.getExtraString(getArguments(), 0));
        // For INVITE_ONLY groups only admins may invite: a non-admin gets false even when
        // canInviteByDefault is true. For any other strategy the default applies whatever the
        // admin flag is.
        mCanInviteMembers = joiningStrategy == Group.JoiningStrategy.INVITE_ONLY ? mIsGroupAdmin
                : canInviteByDefault;
    }
}
