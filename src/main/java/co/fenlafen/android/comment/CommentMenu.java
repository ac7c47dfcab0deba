/*
 * Builds the list of actions offered for one comment. The builder starts from a fixed list of
 * EDIT, DELETE, MESSAGE and PROMOTE_AS_REPLY. It then drops each action the current user may not
 * use, judged by whether the user created the comment and by which operations OpManager allows.
 * The result is a new menu whose array keeps the original order and is null rather than empty when
 * no action survives.
 */
package co.fenlafen.android.comment;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;

import java.util.ArrayList;
import java.util.List;

public class CommentMenu {

    /**
     * Filtered actions in display order; filterMenu stores null here instead of an empty array
     * when no action applies.
     */
    final CommentAction[] mExtraActions;

    CommentMenu() {
        this(null);
    }

    CommentMenu(final CommentAction[] extraActions) {
        super();

        mExtraActions = extraActions;
    }

    // -------------------------------------------------------------------------
    //
    // Factories
    public static @NonNull CommentMenu forComment(@NonNull Comment comment) {
        return new CommentMenuBuilder(comment).build();
    }

    // -------------------------------------------------------------------------

    public static class CommentMenuBuilder {

        private final @NonNull Comment mComment;

        public CommentMenuBuilder(final @NonNull Comment comment) {
            mComment = comment;
        }

        private CommentAction[] menu(final CommentAction... selections) {
            return selections;
        }

        /**
         * Returns the action unchanged if the current user may use it on this comment, otherwise
         * null. Example: on another user's comment with EDIT_COMMENT allowed, EDIT, DELETE and
         * MESSAGE all pass.
         */
        CommentAction filter(final @NonNull CommentAction action) {
            final boolean isMine = Services.get().getUserService().isMe(mComment.getCreator());

            switch (action) {
            case MESSAGE:
                // Can message only others than me
                return isMine ? null : action;
            case EDIT:
            case DELETE:
                // Can edit/remove my messages, or others if I have "manage other comments" op
                return isMine || OpManager.isAllowed(Op.EDIT_COMMENT) ? action : null;
            case PROMOTE_AS_REPLY:
                // Can promote as reply if management operation is allowed & (mine, or I have "can promote as reply" op)
                return OpManager.isAllowed(Op.PROMOTE_COMMENT_AS_REPLY)
                    && (isMine || OpManager.isAllowed(Op.CAN_PROMOTE_COMMENT_AS_REPLY)) ? action : null;
            }

            // NONE, and any action without a case above, passes through unchanged.
            return action;
        }

        @NonNull
        CommentMenu filterMenu(final @NonNull CommentMenu menu) {
            final CommentAction[] menuSelections = menu.mExtraActions;

            CommentAction[] extraActions = null;
            if (menuSelections != null) {
                final List<CommentAction> selections = new ArrayList<>(menuSelections.length);
                for (final CommentAction action : menuSelections) {
                    // Null entries are dropped along with the actions that filter rejects.
                    final CommentAction selection = action != null ? filter(action) : null;
                    if (selection != null) {
                        selections.add(selection);
                    }
                }
                extraActions = selections.toArray(new CommentAction[0]);
            }

            // An empty result is stored as null, so a menu with no permitted action carries no
            // array.
            if (extraActions != null && extraActions.length == 0) {
                extraActions = null;
            }
            return new CommentMenu(extraActions);
        }

        @NonNull
        CommentMenu createMenu() {
            // The order listed here is the order in which the dialog adds the options.
            return new CommentMenu(menu(
                    CommentAction.EDIT,
                    CommentAction.DELETE,
                    CommentAction.MESSAGE,
                    CommentAction.PROMOTE_AS_REPLY
            ));
        }

        @NonNull
        CommentMenu build() {
            return filterMenu(createMenu());
        }

    }

}
