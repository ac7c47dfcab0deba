/*
 * Works out which actions a bounty shows, as a main list and an overflow list. forBounty makes a
 * BountyMenuBuilder, which records at construction whether the current user created the bounty and
 * its type. build then works out whether an unpaid reward exists and the user's view of the
 * bounty's state, picks a candidate menu by that state (or by type in the fallback case), and runs
 * every candidate through filter. filter drops actions ruled out by the type's user ops, Op
 * permissions, direction, state or ownership, and can swap POST for POST_REBOUNTY. Admin actions
 * are filtered the same way and added to the overflow list. build must run first, because
 * createMenu and filter read the uiState and hasPayableReward fields it sets.
 */
package co.fenlafen.android.bounty;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.util.BadgesUtils;
import co.fenlafen.android.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static co.fenlafen.android.bounty.BountyAction.*;
import static co.fenlafen.android.util.ObjectUtil.list;
import static java.util.Arrays.asList;

/**
 * A pair of action lists; after filterMenu, mainActions is non-null but may be empty, while an
 * empty overflow is held as null.
 */
class BountyMenu {

    final List<BountyAction> mainActions;
    final List<BountyAction> extraActions;

    /**
     * Keeps the given list references as they are, so a builder's lists become the menu's lists.
     */
    public BountyMenu(List<BountyAction> mainActions, List<BountyAction> extraActions) {
        this.mainActions = mainActions;
        this.extraActions = extraActions;
    }

    /**
     * Each call builds a new builder, so the creator check and type are read fresh for this
     * bounty.
     */
    @NonNull
    static BountyMenu forBounty(@NonNull Bounty bounty) {
        return new BountyMenuBuilder(bounty).build();
    }

    public static class BountyMenuBuilder {

        @NonNull
        private final Bounty bounty;
        /**
         * True when the user service reports the bounty's creator as the current user; SIMULATE,
         * DUPLICATE, GAIN_INSIGHTS and ROLEPLAY need it, and MESSAGE and CHAT are hidden by it.
         */
        private final boolean mine;
        @NonNull
        private final Bounty.BountyType bountyType;
        /**
         * Set in build and read by createMenu and by the POST rule in filter; it stays null until
         * build runs.
         */
        private BountyUserState uiState;
        /**
         * Set in build and read only by the PAY rule.
         */
        private boolean hasPayableReward;

        BountyMenuBuilder(@NonNull Bounty bounty) {
            this.bounty = bounty;
            this.mine = Services.get().getUserService().isMe(bounty.getCreator());
            this.bountyType = bounty.getTypeAsEnum();
        }

        /**
         * Only QUESTION and TMOB_COACHING return true; REQUEST_OFFICIAL_RESPONSE is dropped for
         * every other type.
         */
        private boolean canHaveOfficialLabel() {
            switch (bountyType) {
                case QUESTION :
                case TMOB_COACHING :
                        return true;
                }

                return false;
        }

        // Appends the actions every overflow menu offers; filter() decides which of them remain
        private List<BountyAction> more(BountyAction... actions) {
            // Copying into an ArrayList makes the list growable, because the fixed-size list from
            // asList would throw on add.
            List<BountyAction> list = new ArrayList<>(asList(actions));
            list.add(REQUEST_OFFICIAL_RESPONSE);
            list.add(BountyAction.CANCEL_ROR);
            list.add(BountyAction.TOUCH);
            list.add(BountyAction.RESET);
            list.add(PAUSE);
            list.add(RESUME);
            return list;
        }


        /**
         * Each toggle offers the opposite of the current state: a null pinnedAt gives PIN_TO_TOP,
         * and an existing OFFICIAL badge gives UNMARK_OFFICIAL. filterMenu filters these and adds
         * them to the end of the overflow list.
         */
        List<BountyAction> adminActions() {
            return Arrays.asList(
                REJECT,
                CHANGE_RATING_VALUE,
                bounty.getPinnedAt() == null ? PIN_TO_TOP : UNPIN_FROM_TOP,
                MOVE_TO_LIST,
                    BadgesUtils.containsType(bounty.getBadges(), Badges.BadgeType.OFFICIAL) ? UNMARK_OFFICIAL : MARK_OFFICIAL
            );
        }

        @NonNull
        BountyMenu build() {
            Reward reward = bounty.getReward();
            // A reward counts only when it is present, non-empty and not payable directly; for
            // example, a directly payable reward gives false, so PAY is dropped.
            hasPayableReward = reward != null && !reward.isEmpty() && !reward.isPayableDirectly();
            // Must be set before createMenu, whose switch reads it.
            uiState = BountyUserState.fromBounty(bounty);

            return filterMenu(createMenu());
        }

        @NonNull
        BountyMenu createMenu() {
            // States handled here pick a fixed menu; any other state falls to the default branch,
            // where the bounty type picks the menu.
            switch (uiState) {
                case OUT_DRAFT:
                case OUT_RETRACTED:
                    BountyAction nextAction;
                    // Contests go on to ADD_SUCCESS_MESSAGE; other types go to SCHEDULE when
                    // scheduled, else PUBLISH.
                    if (bountyType.isContest()) {
                        nextAction = ADD_SUCCESS_MESSAGE;
                    } else {
                        nextAction = bounty.isScheduled() ? SCHEDULE : PUBLISH;
                    }

                    // Main list example: a non-contest bundle that is not scheduled gets
                    // EDIT_BUNDLE then PUBLISH, and a contest gets ADD_QUESTION then
                    // ADD_SUCCESS_MESSAGE. The overflow offers all edit-type actions and lets
                    // filter keep the ones that fit the type.
                    return new BountyMenu(
                            ObjectUtil.list(
                                    bountyType.isContest()
                                            ? ADD_QUESTION
                                            : bountyType.isBundle()
                                                    ? BountyAction.EDIT_BUNDLE
                                                    : EDIT, nextAction
                            ), more(
                            BountyAction.ADD_POSTS, EDIT, BountyAction.REORDER,
                            BountyAction.ADD_QUESTION, ADD_SUCCESS_MESSAGE,
                            DELETE)
                    );
                case OUT_ARCHIVED:
                    return new BountyMenu(
                            ObjectUtil.list(),
                            more(DELETE)
                    );
                case OUT_REJECTED:
                    return new BountyMenu(
                            ObjectUtil.list(EDIT, DELETE),
                            more()
                    );
                case OUT_EXPIRED:
                case OUT_CLOSED:
                    // PAY is offered in both lists and one rule decides both, except that an
                    // outbound sub-bounty loses its whole main list.
                    return new BountyMenu(
                            ObjectUtil.list(PAY, GAIN_INSIGHTS),
                            more(PAY, RETRACT, DUPLICATE)
                    );

                case IN_TALENT_PENDING:
                    return new BountyMenu(
                            list(NOT_INTERESTED,
                                    INTERESTED),
                            more(MESSAGE, REPORT)
                    );
                case IN_TALENT_INTERESTED:
                    return new BountyMenu(
                            list(MESSAGE, SEND_RESUME),
                            more(REPORT)
                    );
                case IN_TALENT_REJECTED:
                    return new BountyMenu(
                            list(),
                            more(REPORT)
                    );
                case IN_REBOUNTIED:
                    return new BountyMenu(
                            list(MESSAGE),
                            more(REBOUNTY, REPORT)
                    );
                case IN_WIP:
                case IN_PAUSED:
                    return new BountyMenu(
                            list(MESSAGE),
                            more(REPORT)
                    );
                case IN_EXPIRED:
                case IN_CLOSED:

                    return new BountyMenu(
                            list(GAIN_INSIGHTS, BOOKMARK),

                            more(DUPLICATE, REPORT, MESSAGE)
                    );
                default:
                    switch (bountyType) {
                        case SCORE:
                        case CHECKLIST:
                            return new BountyMenu(
                                    list(GAIN_INSIGHTS, LIKE,
                                            COMMENT, SHARE,
                                            BOOKMARK),

                                    more(EDIT, CLOSE, RETRACT, SIMULATE, PAY,
                                            DISMISS, REPORT,
                                            MESSAGE)
                            );


                        case CLASSIFIED:
                            return new BountyMenu(
                                    list(REBOUNTY,
                                            RESPOND,
                                            SHARE,
                                            CHAT),

                                    more(EDIT, CLOSE, RETRACT, PAY,
                                            DISMISS, REPORT)
                            );


                        case SURVEY:
                        case MCQ:
                        case FUNDING:
                        case TRIVIA:
                            return new BountyMenu(
                                    list(GAIN_INSIGHTS, RATE,
                                            LIKE, COMMENT, SHARE,
                                            BOOKMARK, START
                                    ),

                                    more(EDIT, CLOSE, RETRACT, SIMULATE, PAY,
                                            DISMISS, REPORT,
                                            MESSAGE)
                            );

                        // Catch-all for every type not named above.
                        default:
                        return new BountyMenu(
                                list(REBOUNTY,
                                        ROLEPLAY,
                                        RATE,
                                        LIKE,
                                        RESPOND,
                                        RECOMMEND,
                                        COMMENT,
                                        SHARE,
                                        BOOKMARK),

                                more(EDIT, CLOSE, RETRACT, PAY,
                                        DISMISS, REPORT,
                                        MESSAGE)
                        );
                    }
            }
        }

        /**
         * Returns the action unchanged, a replacement (only POST becomes POST_REBOUNTY), or null
         * to drop it. Checks run in order: the type's user ops, the action's Op permission, the
         * outbound sub-bounty main-list rule, then one rule per action.
         */
        BountyAction filter(@Nullable BountyAction action, boolean mainList) {
            if (action == null) {
                return null;
            }

            // User ops come from the bounty type's behaviour, so every bounty of a type shares
            // these gates.
            Bounty.BountyBehaviour.UserOps userBountyOps = bountyType.getBehaviour().getUserBountyOps();

            switch (action) {
                case LIKE:
                    if (!userBountyOps.isAllowLike()) {
                        return null;
                    }
                    break;

                case RATE:
                    if (!userBountyOps.isAllowRating()) {
                        return null;
                    }
                    break;

                case COMMENT:
                    if (!userBountyOps.isAllowComments()) {
                        return null;
                    }
                    break;

                case BOOKMARK:
                    if (!userBountyOps.isAllowBookmarks()) {
                        return null;
                    }
                    break;
            }

            // Applies to every action that declares an Op, whatever its later rule says.
            if (action.getOp() != null && !OpManager.isAllowed(action.getOp())) {
                return null;
            }

            // An outbound sub-bounty gets an empty main list, while its overflow is still filtered
            // one action at a time.
            if (bounty.isSubBounty() && mainList && bounty.isOutbound()) {
                return null;
            }

            Bounty.BountyState stateAsEnum = bounty.getStateAsEnum();

            switch (action) {
                case LIKE:
                case DISMISS:
                case REPORT:
                    // These three exist only for inbound bounties.
                    return bounty.isOutbound() ? null : action;

                // RATE is dropped only when it cannot be shown and also has no stats; with
                // canShowAction false but a count of 3 it stays.
                case RATE:
                    return !BountyUtils.canShowAction(RATE, bounty)
                            && BountyUtils.getActionStatsCount(RATE, bounty) <= 0 ? null : action;

                // Needs all four: inbound, commenting allowed on the bounty, the CREATE_COMMENT
                // op, and a type that marks comments as an icon.
                case COMMENT:
                    return bounty.isOutbound()
                            || !bounty.isCommentingAllowed()
                            || !OpManager.isAllowed(Op.CREATE_COMMENT)
                            || !bounty.getTypeAsEnum().getBehaviour().getUserBountyOps().isCommentAsIcon() ? null : action;

                case BOOKMARK:
                    // && binds tighter than ||, so an inbound closed bounty still shows BOOKMARK
                    // when it is already a favorite.
                    return bounty.isOutbound() || stateAsEnum.isClosed() && !bounty.isFavorite() ? null : action;

                case REJECT:
                    // Read as outbound, or neither active nor closed; an inbound bounty that is
                    // active or closed keeps REJECT.
                    return bounty.isOutbound() || !stateAsEnum.isActive() && !stateAsEnum.isClosed() ? null : action;

                case RETRACT:
                case DEACTIVATE:
                    // Only top-level outbound bounties can be retracted or deactivated.
                    if (!bounty.isOutbound() || bounty.isSubBounty()) {
                        return null;
                    }

                    if (mine) {
                        return action;
                    }

                    // Someone other than the creator needs the bounty to be shared with the
                    // company and the CAN_RETRACT_SHARED op.
                    return Services.get().getBountyService().isSharedWithCompany(bounty)
                            && OpManager.isAllowed(Op.CAN_RETRACT_SHARED)
                            ? action : null;

                case SIMULATE:
                    return !mine ? null : action;

                case PAY: {
                    // Missing stats count as zero responses, which drops PAY.
                    int responseCount = bounty.getStats() != null ? bounty.getStats().getResponseCount() : 0;
                    return !hasPayableReward || !bounty.isOutbound() || responseCount <= 0 ? null : action;
                }

                case EDIT:
                case EDIT_BUNDLE:
                    // Dropped only when the bounty is both inbound and not the user's own.
                    return !bounty.isOutbound() && !mine ? null : action;

                case REORDER:
                case ADD_POSTS:
                    // Limited to outbound bundles that are not contests.
                    if (!bounty.isOutbound() || !bountyType.isBundle() || bountyType.isContest()) {
                        return null;
                    }
                    // Reordering needs at least two sub-posts
                    if (action == REORDER && BountyUtils.getSubBounties(bounty) < 2) {
                        return null;
                    }
                    return action;

                case ADD_QUESTION:
                case ADD_SUCCESS_MESSAGE:
                    // ADD_QUESTION and ADD_SUCCESS_MESSAGE need an outbound contest, while START
                    // below needs an inbound one, so a bounty never keeps both sides.
                    return !bounty.isOutbound() || !bountyType.isContest() ? null : action;

                case START:
                    return bounty.isOutbound() || !bountyType.isContest() ? null : action;

                case PUBLISH:
                case SCHEDULE:
                    // Top-level bounties only.
                    return bounty.isSubBounty() ? null : action;

                case SEND_RESUME:
                    if (bountyType != Bounty.BountyType.TALENT_RECOMMENDATION) {
                        return null;
                    }
                    // In the main list the action is hidden once a resume has been sent; in the
                    // overflow it stays.
                    return mainList && bounty.isResumeSent() ? null : action;

                case CLOSE:
                    // Needs outbound and a type whose behaviour is closable.
                    return !bounty.isOutbound() || !bountyType.getBehaviour().isClosable() ? null : action;

                // more adds both PAUSE and RESUME; these two state checks keep at most one, PAUSE
                // for ACTIVE and RESUME for PAUSED.
                case PAUSE:
                    return !bounty.isOutbound() || stateAsEnum != Bounty.BountyState.ACTIVE ? null : action;

                case RESUME:
                    return !bounty.isOutbound() || stateAsEnum != Bounty.BountyState.PAUSED ? null : action;

                case PIN_TO_TOP:
                case UNPIN_FROM_TOP:
                    // Pinning is offered only on inbound top-level bounties.
                    return bounty.isOutbound() || bounty.isSubBounty() ? null : action;

                case RESPOND:
                    // A type with no explicit response rules out RESPOND before direction or state
                    // is checked.
                    if (bountyType.getBehaviour().isNoExplicitResponse()) {
                        return null;
                    }
                    if (bounty.isOutbound()) {
                        return null;
                    }
                    return !stateAsEnum.isActive() ? null : action;

                case SHARE:
                    // Needs an active state and a type that allows sharing.
                    return !stateAsEnum.isActive() || bountyType.getBehaviour().isNoShare() ? null : action;

                case RECOMMEND:
                    return !bountyType.hasRecommendationResponse() ? null : action;

                case POST:
                    // Social-post types always keep the action, as POST_REBOUNTY for a rebounty;
                    // other types keep it only in a draft or outbound-active state.
                    if (isSocialPostEnabled()) {
                        return bounty.isRebounty() ? POST_REBOUNTY : action;
                    }
                    if (!uiState.isDraft() && !uiState.isOutActive()) {
                        action = null;
                    } else if (bounty.isRebounty()) {
                        action = POST_REBOUNTY;
                    }
                    return action;

                case MESSAGE:
                case CHAT:
                    // Hidden from the creator, so nobody messages themselves.
                    return mine ? null : action;

                case DUPLICATE:
                    // Needs the creator and an allowed bounty type.
                    return !mine || !OpManager.isBountyTypeAllowed(bountyType) ? null : action;

                case MOVE_TO_LIST:
                    // Needs a top-level bounty and more than one postable list for the type.
                    return bounty.isSubBounty() || !ListManager.hasMultiplePostableLists(bountyType, false) ? null : action;

                case REBOUNTY:
                    // Uses the effective rebounty type, so a NONE value hides it.
                    return bounty.getEffectiveRebountyTypeAsEnum() == Bounty.RebountyType.NONE ? null : action;

                case REQUEST_OFFICIAL_RESPONSE:
                    // REQUEST_OFFICIAL_RESPONSE needs no badge and CANCEL_ROR needs the badge, so
                    // at most one of the pair remains.
                    return !canHaveOfficialLabel()
                            || bounty.hasBadge(Badges.BadgeType.REQUEST_OFFICIAL_RESPONSE) ? null : action;

                case CANCEL_ROR:
                    return !bounty.hasBadge(Badges.BadgeType.REQUEST_OFFICIAL_RESPONSE) ? null : action;

                case GAIN_INSIGHTS:
                    // The last two terms group together: a CHECKLIST with a zero survey count
                    // keeps the action, as long as mine and isSurveyType hold.
                    return !mine || !bountyType.isSurveyType()
                            || bounty.getSurveyTotalCount() <= 0 && bountyType != Bounty.BountyType.CHECKLIST ? null : action;

                case ROLEPLAY:
                    return !mine || bountyType != Bounty.BountyType.ROLEPLAY || !stateAsEnum.isActive() ? null : action;

            }
            // Actions with no rule, such as DELETE, TOUCH, RESET and CHANGE_RATING_VALUE, pass
            // once the Op check allows them.
            return action;
        }

        @NonNull
        BountyMenu filterMenu(@NonNull BountyMenu menu) {
            // Order is kept and repeats are not removed.
            List<BountyAction> mainActions = new ArrayList<>();
            for (BountyAction mainAction : menu.mainActions) {
                BountyAction ba = filter(mainAction, true);
                if (ba != null) {
                    mainActions.add(ba);
                }
            }

            List<BountyAction> extraActions = new ArrayList<>();
            // A null overflow list is accepted and treated as empty.
            if (menu.extraActions != null) {
                for (BountyAction mainAction : menu.extraActions) {
                    BountyAction ba = filter(mainAction, false);
                    if (ba != null) {
                        extraActions.add(ba);
                    }
                }
            }

            // Admin actions go after the overflow actions and are filtered as overflow entries.
            for (BountyAction mainAction : adminActions()) {
                BountyAction ba = filter(mainAction, false);
                if (ba != null) {
                    extraActions.add(ba);
                }
            }

            // An empty overflow is returned as null, so code that reads extraActions must check
            // for null.
            if (extraActions.size() == 0) {
                extraActions = null;
            }

            return new BountyMenu(mainActions, extraActions);
        }

        /**
         * Only TALENT_SEARCH and REALESTATE_CUSTOMER return true; it changes how the POST rule in
         * filter works.
         */
        public boolean isSocialPostEnabled() {
            switch (bountyType) {
                case TALENT_SEARCH:
                case REALESTATE_CUSTOMER:
                    return true;
            }
            return false;
        }
    }
}
