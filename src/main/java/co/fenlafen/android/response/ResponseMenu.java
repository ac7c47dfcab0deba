/*
 * Decides which actions a user can take on a bounty response, split into main actions and menu
 * actions. forResponse creates a builder. The builder first picks fixed candidate lists based on
 * response type and whether the current user wrote the response. It then passes every candidate
 * through filter, which drops any action ruled out by the response state, the bounty type's
 * behaviour, permission ops from OpManager, or ownership. Authorship and bounty ownership are
 * resolved once in the builder's constructor, and candidates keep their order through filtering.
 * The menuActions list is what ResponseMoreOptionsDialogFragment shows.
 */
package co.fenlafen.android.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BadgesUtils;
import co.fenlafen.android.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

import static co.fenlafen.android.model.Op.CAN_PROMOTE_COMMENT_AS_REPLY;
import static co.fenlafen.android.model.Op.CAN_TOUCH;
import static co.fenlafen.android.model.Op.CREATE_COMMENT;
import static co.fenlafen.android.response.ResponseAction.DELETE;
import static co.fenlafen.android.response.ResponseAction.DEMOTE;
import static co.fenlafen.android.response.ResponseAction.EDIT;
import static co.fenlafen.android.response.ResponseAction.MESSAGE;
import static co.fenlafen.android.response.ResponseAction.MESSAGE_APPLICANT;
import static co.fenlafen.android.response.ResponseAction.PROGRESS;
import static co.fenlafen.android.response.ResponseAction.RETRACT;
import static co.fenlafen.android.response.ResponseAction.UNMARK_OFFICIAL;
import static co.fenlafen.android.response.ResponseAction.UNPIN_FROM_TOP;

public class ResponseMenu {
    /**
     * Package-private so the options sheet can read the lists directly. They are stored as passed,
     * without copying.
     */
    final List<ResponseAction> mainActions;
   final List<ResponseAction> menuActions;

    public ResponseMenu(final List<ResponseAction> mainActions, final List<ResponseAction> menuActions) {
        this.mainActions = mainActions;
        this.menuActions = menuActions;
    }

    static public @NonNull
    ResponseMenu forResponse(@NonNull final BountyResponse bountyResponse, @NonNull final Bounty bounty) {
        return new ResponseMenuBuilder(bountyResponse, bounty).build();
    }

    public static class ResponseMenuBuilder {

        @NonNull
        private final BountyResponse mBountyResponse;
        @NonNull
        private final Bounty mBounty;
        private final boolean createdByMe;
        private final boolean isMyBounty;

        /**
         * Both ownership flags are computed here from the user service, so a builder reflects the
         * signed-in user at construction time.
         */
        public ResponseMenuBuilder(@NonNull final BountyResponse bountyResponse, @NonNull final Bounty bounty) {
            mBountyResponse = bountyResponse;
            mBounty = bounty;
            createdByMe = bountyResponse.isCreatedByMe(Services.get().getUserService().getMyUser());
            isMyBounty = Services.get().getUserService().isMe(bounty.getCreator());
        }

        @NonNull
        ResponseMenu build() {
            return filterMenu(createMenu());
        }

        @NonNull ResponseMenu createMenu() {
            // A recommendation gets no main actions and a fixed menu, which filter still prunes.
            // MESSAGE_RESPONDER reaches filter's default branch and is kept, while
            // MESSAGE_APPLICANT needs a recommendation with an applicant user.
            if (mBountyResponse.getTypeAsEnum() == BountyResponse.ResponseType.RECOMMENDATION) {
                return new ResponseMenu(
                        ObjectUtil.list(),
                        ObjectUtil.list(MESSAGE_APPLICANT, ResponseAction.MESSAGE_RESPONDER, ResponseAction.ACCEPT, ResponseAction.ACK, ResponseAction.REFUSE, ResponseAction.PAY)
                );
            }
            // The menu list is the same for authors and others. The pin and official toggles are
            // picked from current data: a non-null pinnedAt gives UNPIN_FROM_TOP, and an OFFICIAL
            // badge gives UNMARK_OFFICIAL.
            final var allMenu = ObjectUtil.list(EDIT, ResponseAction.REPORT, MESSAGE, ResponseAction.CHANGE_RATING_VALUE, ResponseAction.ACK, PROGRESS, ResponseAction.ACCEPT, ResponseAction.REFUSE, ResponseAction.REJECT,
                    mBountyResponse.getPinnedAt() != null ? UNPIN_FROM_TOP : ResponseAction.PIN_TO_TOP, RETRACT, DEMOTE, DELETE, ResponseAction.PAY,
                    BadgesUtils.containsType(mBountyResponse.getBadges(), Badges.BadgeType.OFFICIAL) ? UNMARK_OFFICIAL : ResponseAction.MARK_OFFICIAL, ResponseAction.TOUCH);

            if (createdByMe) {
                // On a CLASSIFIED bounty the author's first main action is CHANGE_OFFER. Every
                // other bounty type gets RATE in that slot.
                return new ResponseMenu(
                        ObjectUtil.list(mBounty.getTypeAsEnum() == Bounty.BountyType.CLASSIFIED ? ResponseAction.CHANGE_OFFER : ResponseAction.RATE, ResponseAction.LIKE, EDIT, ResponseAction.PUBLISH, ResponseAction.COMMENT),
                        allMenu
                );
            }
            return new ResponseMenu(
                    ObjectUtil.list(ResponseAction.RATE, ResponseAction.LIKE, ResponseAction.BOOKMARK, ResponseAction.COMMENT),
                    allMenu
            );
        }

        /**
         * Returns a when the action is allowed and null otherwise. mainAction only matters for
         * EDIT. The local named bounty holds the response, so every state check below uses the
         * response's state.
         */
        @Nullable ResponseAction filter(@NonNull final ResponseAction a, final boolean mainAction) {
            final var bounty = mBountyResponse;
            final var behaviour = mBounty.getTypeAsEnum().getBehaviour();
            final var userBehaviour = behaviour.getUserResponseOps();

            // An action invalid for the response's state is dropped before any other rule runs.
            if (a.isInvalidState(bounty.getStateAsEnum())) {
                return null;
            }

            // For survey bounty types the listed actions are always removed. Anything not listed
            // falls through to the general rules below.
            if(mBounty.getTypeAsEnum().isSurveyType()) {
                switch (a) {
                    case CHANGE_RATING_VALUE:
                    case PIN_TO_TOP:
                    case UNPIN_FROM_TOP:

                    case ACCEPT:
                    case ACK:
                    case REFUSE:
                    case PROGRESS:
                    case BOOKMARK:
                    case LIKE:
                    case REPORT:
                    case RATE:
                    case EDIT:
                    case CHANGE_OFFER:
                    case PAY:
                    case MARK_OFFICIAL:
                    case UNMARK_OFFICIAL:
                        return null;
                }
            }

            switch (a) {
                case CHANGE_RATING_VALUE:
                case PIN_TO_TOP:
                case UNPIN_FROM_TOP:
                case REJECT:
                    // The pin toggles, REJECT and CHANGE_RATING_VALUE share one gate: the response
                    // must not be outbound, and the user needs the PIN_CONTENT op.
                    return bounty.isOutbound() || !OpManager.isAllowed(Op.PIN_CONTENT) ? null : a;
                case ACCEPT:
                case REFUSE:
                    return !isMyBounty ? null : a;
                // ACK and PROGRESS are always dropped here, so they never show even though
                // createMenu lists them.
                case ACK:
                case PROGRESS:
                    return null;
                case BOOKMARK:
                    return !userBehaviour.isAllowBookmarks() || createdByMe || !OpManager.isAllowed(Op.SEE_FAVORITES) ? null : a;
                case LIKE:
                    return !userBehaviour.isAllowLike() || !OpManager.isAllowed(Op.SEE_LIKE) ? null : a;
                case REPORT:
                case MESSAGE:
                    return createdByMe ? null : a;
                case RATE:
                    // Rating also needs the user service to report votes left, so a user with no
                    // votes loses RATE.
                    return !userBehaviour.isAllowRating() || createdByMe || !Services.get().getUserService().isHavingVotesLeft() ? null : a;
                case EDIT:
                    // Example: an author's non-draft response whose behaviour is not immutable is
                    // kept in the menu list and dropped from the main list.
                    if (!createdByMe) {
                        return null;
                    }
                    if (behaviour.isImmutableResponse() && !bounty.getStateAsEnum().isDraft()) {
                        return null;
                    }
                    // among the main actions, only drafts offer editing
                    return mainAction && !bounty.getStateAsEnum().isDraft() ? null : a;
                case CHANGE_OFFER:
                case DELETE:
                    return behaviour.isImmutableResponse() || !createdByMe ? null : a;
                case PAY:
                    if (!isMyBounty) {
                        return null;
                    }

                    // No PAY without a non-empty reward, and none when the reward is payable
                    // directly.
                    if (mBounty.getReward() == null || mBounty.getReward().isEmpty()) {
                        return null;
                    }

                    return mBounty.getReward().isPayableDirectly() ? null : a;
                case MARK_OFFICIAL:
                case UNMARK_OFFICIAL:
                    return !OpManager.isAllowed(Op.EDIT_BADGES) ? null : a;
                case RETRACT:
                    if (!createdByMe) {
                        return null;
                    }
                    // Retract stays only for states not listed here. A response in ACTIVE or
                    // ACCEPTED, for example, reaches return a.
                    switch (bounty.getStateAsEnum()) {
                        case NONE:
                        case DRAFT:
                        case PAYING:
                        case PAID:
                        case RETRACTED:
                        case REJECTED:
                        case DELETED:
                            return null;
                    }
                    return a;
                case PUBLISH:
                    return !createdByMe ? null : a;
                case APPROVE:
                case DECLINE:
                    return createdByMe || !behaviour.isApprovable() ? null : a;
                case DEMOTE:
                    // Because && binds tighter than ||, the result is null if behaviour is
                    // immutable, or PROMOTE_COMMENT_AS_REPLY is missing, or a non-author lacks
                    // CAN_PROMOTE_COMMENT_AS_REPLY. An author needs only the first op.
                    return behaviour.isImmutableResponse() || !OpManager.isAllowed(Op.PROMOTE_COMMENT_AS_REPLY) || !createdByMe && !OpManager.isAllowed(CAN_PROMOTE_COMMENT_AS_REPLY) ? null : a;
                case MESSAGE_APPLICANT:
                    return mBountyResponse.getRecommendation() == null || mBountyResponse.getRecommendation().getApplicantUser() == null ? null : a;
                case COMMENT:
                    // Commenting needs all three: the behaviour flag, the CREATE_COMMENT op, and
                    // the bounty allowing comments.
                    return !userBehaviour.isAllowComments() || !OpManager.isAllowed(CREATE_COMMENT) || !mBounty.isCommentingAllowed() ? null : a;
                case TOUCH:
                    return !OpManager.isAllowed(CAN_TOUCH) ? null : a;
                // Actions with no rule here, such as MESSAGE_RESPONDER, are kept.
                default:
                    return a;
            }
        }

        /**
         * Filters each list separately, passing true only for main actions, and keeps the original
         * order. The result is a new menu, and the input lists are not changed.
         */
        @NonNull ResponseMenu filterMenu(@NonNull final ResponseMenu menu) {
            final var filteredMainActions = new ArrayList<ResponseAction>();
            for (final var a: menu.mainActions) {
                final var f = filter(a, true);
                if (f != null) {
                    filteredMainActions.add(f);
                }
            }
            final var filteredMenuActions = new ArrayList<ResponseAction>();
            for (final var a: menu.menuActions) {
                final var f = filter(a, false);
                if (f != null) {
                    filteredMenuActions.add(f);
                }
            }
            return new ResponseMenu(filteredMainActions, filteredMenuActions);
        }
    }
}
