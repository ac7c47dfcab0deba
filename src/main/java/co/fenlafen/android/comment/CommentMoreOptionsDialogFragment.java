/*
 * Bottom-sheet menu of actions for one comment. newInstance stores the comment in the fragment
 * arguments, and onCreate reads it back. buildMenu asks CommentMenu for the permitted actions and
 * adds one option per action, passing the action itself as the item's value. Each known action
 * maps to a string resource and a Material icon name.
 */
package co.fenlafen.android.comment;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.util.BundleUtil;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import timber.log.Timber;

public class CommentMoreOptionsDialogFragment extends BottomMenuFragment<CommentAction> {

    private Comment mComment;

    /**
     * Returns null for null or NONE. An action without a case is logged as an error and gets its
     * enum name as an unlocalized title with no icon.
     */
    private BottomSheetOption getMenuItem(CommentAction menuItem) {
        if (menuItem == null || menuItem == CommentAction.NONE) {
            return null;
        }

        int textRes = 0;
        String icon = null;

        switch (menuItem) {
        case EDIT:
            textRes = R.string.menu_bounty_edit;
            icon = GoogleMaterial.Icon.gmd_edit.getName();
            break;
        case DELETE:
            textRes = R.string.lbl_delete;
            icon = GoogleMaterial.Icon.gmd_delete.getName();
            break;
        case MESSAGE:
            textRes = R.string.lbl_message;
            icon = GoogleMaterial.Icon.gmd_chat.getName();
            break;
        case PROMOTE_AS_REPLY:
            textRes = R.string.menu_promote_as_reply;
            icon = GoogleMaterial.Icon.gmd_arrow_upward.getName();
            break;
        default:
            String title = menuItem.name();
            Timber.e("Unhandled more menu: %s", title);
            return new BottomSheetOption(title, null); // no localization
        }

        return new BottomSheetOption(textRes, icon);
    }

    public static CommentMoreOptionsDialogFragment newInstance(Comment comment) {
        final CommentMoreOptionsDialogFragment f = new CommentMoreOptionsDialogFragment();
        final Bundle args = new Bundle();

        BundleUtil.addCommentToBundle(args, comment);
        f.setArguments(args);

        return f;
    }

    // --------------------------------------------------------------------------------
    //
    // UI Lifecycle
    //
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mComment = BundleUtil.getCommentFromBundle(getArguments());
    }

    @Override
    public void buildMenu(LinearLayout layout) {
        // If the comment could not be read from the arguments, the menu stays empty.
        if (mComment == null) {
            return;
        }

        // Permissions are checked again each time the menu is built, so the options follow the
        // user's current operations.
        final CommentAction[] menuActions = CommentMenu.forComment(mComment).mExtraActions;
        if (menuActions != null && menuActions.length != 0) {
            for (CommentAction a : menuActions) {
                addMenuItem(layout, getMenuItem(a), a);
            }
        }
    }
}
