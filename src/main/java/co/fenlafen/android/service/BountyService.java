/*
 * Client-side operations on bounties, their comments, claims, participant work and list ordering,
 * backed by a Firebase Realtime Database tree and a queue of server actions. Most public methods
 * follow one order: a Validator checks ownership, bounty state or work status and throws
 * ValidationException before anything changes. Then the local Bounty and the matching database
 * nodes are updated directly, and an action with key/value parameters is handed to addToQueue. A
 * chain of ref helpers chooses the location: the user's stream (inbound), the sent tree
 * (outbound), sub-card trees for sub-bounties, or company folders. Reads return Tasks built from
 * getAsync, reqTask or a TaskCompletionSource.
 */
package co.fenlafen.android.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyChanges;
import co.fenlafen.android.model.BountyLinkResult;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.CardRichKey;
import co.fenlafen.android.model.Change;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.DistributionTargetsResult;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.EntityType;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.IdentityMode;
import co.fenlafen.android.model.ListResult;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.PayeeCandidates;
import co.fenlafen.android.model.PaymentSummary;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.model.RebountyResult;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.ShippingInfo;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.model.SocialNetwork;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserContactList;
import co.fenlafen.android.model.VideoCallInfo;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.JsonUtils;
import co.fenlafen.android.util.KeyUtils;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.PointsUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class BountyService extends BaseService {
    /**
     * Package-private, so only code in the same package creates the service; every reference, user
     * lookup and queue call reaches the database through the Services object kept by BaseService.
     */
    BountyService(Services services) {
        super(services);
    }

    /**
     * Selects which slice of sent data getMySentByType returns: NEWS and BANNERS read company
     * folders, MY_RESPONSES keeps sent entries with no bounty child, and MY_DRAFTS and POSTED (the
     * default branch) select fixed priority ranges.
     */
    public enum SentType {
        MY_RESPONSES, MY_DRAFTS, POSTED, NEWS, BANNERS
    }

    /**
     * Reads the stat once, adds incrementBy, clamps the sum at zero, writes it back and passes the
     * written value to onCompletion, which may be null. A missing value counts as 0. If the read
     * is cancelled, only a log line is written: the stat is unchanged and onCompletion is not
     * called. createBounty relies on the value it receives to place a new sub-bounty among its
     * siblings.
     */
    private void adjustBountyOutboundStat(@NonNull String bountyId, BountyUtils.BountyStatsType stat,
            int incrementBy,
            Consumer<Integer> onCompletion) {
        getOutboundBountyStatsRef(bountyId, stat).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Integer current = dataSnapshot.getValue(Integer.class);
                // Examples: stored 2 with incrementBy -1 gives max(1, 0) = 1; nothing stored with
                // incrementBy 1 gives 1; stored 0 with incrementBy -1 gives max(-1, 0) = 0.
                int value = Math.max((current != null ? current : 0) + incrementBy, 0);
                // getRef() turns the stats Query back into its DatabaseReference so the new value
                // is written at the same path it was read from.
                getOutboundBountyStatsRef(bountyId, stat).getRef().setValue(value);
                if (onCompletion != null) {
                    onCompletion.accept(value);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Timber.e("Cannot read current count: %s", databaseError);
            }
        });
    }

    /**
     * Creates an empty stats object on first use so the getters below cannot return null. It
     * applies adj to the in-memory count and writes that number to every copy from getBountyRefs.
     * The stored value is not read first, so each database copy ends up holding this object's
     * count plus adj, and no lower bound is applied.
     */
    private void adjustCommentStat(@NonNull Bounty bounty, int adj) {
        if (bounty.getStats() == null) {
            bounty.setStats(new Bounty.BountyStats());
        }
        int newCount = bounty.getStats().getCommentCount() + adj;
        bounty.getStats().setCommentCount(newCount);
        for (DatabaseReference ref : getBountyRefs(bounty)) {
            ref.child("stats/commentCount").setValue(newCount);
        }
    }

    /**
     * Same pattern as adjustCommentStat, for likesCount: the local stats object is created if
     * absent, adjusted by adj, and the resulting count is written to each inbound and outbound
     * copy the user holds.
     */
    private void adjustLikesStat(@NonNull Bounty bounty, int adj) {
        if (bounty.getStats() == null) {
            bounty.setStats(new Bounty.BountyStats());
        }
        int newCount = bounty.getStats().getLikesCount() + adj;
        bounty.getStats().setLikesCount(newCount);
        for (DatabaseReference ref : getBountyRefs(bounty)) {
            ref.child("stats/likesCount").setValue(newCount);
        }
    }

    /**
     * For a rebounty, loads its origin bounty through getIncomingBounty, adds this bounty to the
     * origin's rebounties map or removes it, and then rewrites that whole map on the origin's
     * node. It does nothing for a bounty that is not a rebounty, when the origin cannot be loaded,
     * or when the origin has no rebounties map yet, because no map is created here. The write
     * happens in the callback, after the caller has already returned.
     */
    private void adjustOriginRebounties(@NonNull Bounty rebounty, boolean addToParent) {
        if (rebounty.isRebounty()) {
            getIncomingBounty(rebounty.getOriginBounty().getId(), pr -> {
                Bounty parent = pr.getData();
                if (parent != null) {
                    Bounty.Rebounties rebounties = parent.getRebounties();
                    if (rebounties != null) {
                        if (addToParent) {
                            rebounties.addOrUpdate(rebounty);
                        }
                        else {
                            rebounties.remove(rebounty.getId());
                        }
                        // getBountyRef throws ValidationException when the loaded origin is
                        // flagged outbound and getOutboundBountyRef rejects it. That failure is
                        // only logged, so the map change then exists only in the loaded origin
                        // object.
                        try {
                            getBountyRef(parent).child("rebounties").setValue(rebounties);
                        }
                        catch (ValidationException e) {
                            Timber.w(e, "Oops");
                        }
                    }
                }
            });
        }
    }

    private void claimBounty(@NonNull String bountyId) {
        // push() makes the database key locally, without a round trip, so the claim id is known
        // before the snippet is written and can be sent in the queued action.
        DatabaseReference ref = getInboundBountyRef(bountyId).child("snippets/claims").push();
        String claimId = ref.getKey();
        Bounty.ClaimSnippet snippet = new Bounty.ClaimSnippet();
        snippet.setFrom(getServices().getUserService().getMyUser());
        // One timestamp is kept on the snippet and reused in the queued action, so the stored
        // claim and the queued CLAIM_BOUNTY carry the same claimedAt as well as the same claimId.
        snippet.setClaimedAt(System.currentTimeMillis());
        snippet.setClaimId(ref.getKey());
        ref.setValue(snippet);
        addToQueue(QueueAction.CLAIM_BOUNTY, "bountyId", bountyId, "claimId", claimId, "claimedAt",
                snippet.getClaimedAt());
    }

    /**
     * Requests the bounty through reqTask with a FETCH_BOUNTY action and passes accessAsAgent
     * under the key "mine". getIncomingBounty calls it with false when the stream holds no copy.
     */
    private Task<Bounty> fetchBounty(@NonNull String bountyId, Boolean accessAsAgent,
            Consumer<Result<Bounty>> onCompletion) {
        return reqTask(Bounty.class, onCompletion, QueueAction.FETCH_BOUNTY, "bountyId", bountyId, "mine",
                accessAsAgent);
    }

    /**
     * Collects every node that holds a copy of this bounty for the current user. The inbound copy
     * is included unless the bounty is a draft, and the outbound copy only when the creator is the
     * current user. Examples: my own draft gives only the outbound ref, a received active bounty
     * only the inbound ref, and my own active bounty both. An outbound ref rejected with
     * ValidationException is left out silently, so the list can be empty.
     */
    private List<DatabaseReference> getBountyRefs(@NonNull Bounty bounty) {
        List<DatabaseReference> ret = new ArrayList<>();
        if (!bounty.getStateAsEnum().isDraft()) {
            ret.add(getInboundBountyRef(bounty));
        }
        if (isMyBounty(bounty)) {
            try {
                ret.add(getOutboundBountyRef(bounty));
            }
            catch (ValidationException ex) {
            }
        }
        return ret;
    }

    /**
     * Picks the comment tree by entity type: RESPONSE comments use ResponseService's comment path,
     * and every other type uses the bounty comments path under the given entity id. A null
     * commentId returns a fresh push() child, whose key becomes the id of a new comment; otherwise
     * the ref points at the existing comment.
     */
    private DatabaseReference getCommentRef(@NonNull EntityType entityType, @NonNull String entityId,
            @Nullable String commentId) {
        @NonNull DatabaseReference commentsRef;
        switch (entityType) {
            case RESPONSE:
                commentsRef = getServices().getResponseService().getBountyResponseCommentsRef(entityId);
                break;
            default:
                commentsRef = getBountyCommentsRef(entityId);
                break;
        }
        if (commentId == null) {
            return commentsRef.push();
        }
        else {
            return commentsRef.child(commentId);
        }
    }

    /**
     * Returns the company folder name for a bounty type and throws IllegalArgumentException for a
     * type without one. Callers such as getOutboundRef only reach this after isSharedWithCompany
     * has confirmed a folder exists.
     */
    private String getCompanySentFolder(Bounty.BountyType type) {
        String sentFolder = type.getCompanySentFolder();
        if (sentFolder == null) {
            throw new IllegalArgumentException("Not a company bounty: " + type);
        }
        return sentFolder;
    }

    /**
     * Id-only form of the inbound ref: it always resolves to the top-level stream card, so unlike
     * the Bounty overload it never looks under userSubCards.
     */
    private DatabaseReference getInboundBountyRef(@NonNull String bountyId) {
        return getStreamCardRef(bountyId).child("bounty");
    }

    /**
     * Id-only form of the outbound ref: it always resolves to the user's own sent tree, with no
     * company-folder or sub-bounty lookup and no creator check, unlike the Bounty overload.
     */
    private DatabaseReference getOutboundBountyRef(@NonNull String bountyId) {
        return getSentCardRef(bountyId).child("bounty");
    }

    @NonNull
    private DatabaseReference getSentCardRef(@NonNull String sentCardId) {
        return getMySentRef().child(sentCardId);
    }

    @NonNull
    private DatabaseReference getStreamCardRef(@NonNull String streamCardId) {
        return getMyStreamRef().child(streamCardId);
    }

    private DatabaseReference getSurveyRef(@NonNull String bountyId) {
        // getDBRef fills in the {ownerId} placeholder; survey results sit one level below it,
        // keyed by bounty id.
        return getDBRef("/surveys/{ownerId}").child(bountyId);
    }

    private boolean isOutboundBounty(Bounty bounty) {
        return bounty.isOutbound();
    }

    /**
     * Writes a boolean flag into the parent's outbound stats. createBounty sets it to true and
     * deleteMyBounty sets it to false when a THREAD is added under, or removed from, a TRIVIA
     * parent.
     */
    private void setBountyOutboundSuccessMessageState(@NonNull String bountyId, boolean successAdded) {
        getOutboundBountyStatsRef(bountyId, BountyUtils.BountyStatsType.SUCCESS_MESSAGE_ADDED).getRef().setValue(
                successAdded);
    }

    /**
     * Shared step of the state changes in activateBounty, closeBounty, pauseBounty and
     * resumeBounty. It checks ownership and a non-empty id, writes only the state field of the
     * outbound copy, and then mirrors the state on the local object. The allowed source states are
     * checked by each caller beforehand. If getOutboundBountyRef throws, the local state stays as
     * it was.
     */
    private void updateBountyState(@NonNull Bounty bounty, @NonNull Bounty.BountyState state) throws ValidationException {
        Validator v = new Validator(bounty, "update_state");
        v.ensureMine();
        v.assertTrue(StringUtils.isNotEmpty(bounty.getId()), "missing id");
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("state", state.name());
        // updateChildren merges, so only the state field changes and the sibling fields of the
        // bounty node are kept.
        getOutboundBountyRef(bounty).updateChildren(updates);
        bounty.setState(state.name());
    }

    private void updatePriority(@NonNull Bounty bounty) {
        // Uses the id-only sent-card path, so the priority always lands on the card in the user's
        // own sent tree; getMySentCards and getMySentByType order and range on this priority.
        getSentCardRef(bounty.getId()).setPriority(KeyUtils.getPriority(bounty));
    }

    /**
     * Writes the sort keys that KeyUtils derives from the bounty's current fields onto the copy
     * getBountyRef picks. It is called after a change to the list, pin time, creation or
     * activation, so that list queries ordering by these keys see the new position. When sortKeys
     * is left empty, KeyUtils receives an empty array. A ValidationException is logged and the
     * stored keys stay unchanged.
     */
    private void updateSortKeys(@NonNull Bounty bounty, Bounty.SortKey... sortKeys) {
        KeyUtils.BountyKeyInfo info = KeyUtils.BountyKeyInfo.forBounty(bounty);
        try {
            getBountyRef(bounty).updateChildren(KeyUtils.getSortKeys(info, sortKeys));
        }
        catch (ValidationException ex) {
            Timber.w(ex, "Cannot update sort keys for: %s", bounty.getId());
        }
    }

    public void acceptParticipantToBounty(@NonNull Bounty bounty, User user) throws ValidationException {
        // Only the owner can accept, and only while the bounty is ACTIVE or PAUSED. The status and
        // the acceptance time go to that participant's work entry under participants/map on the
        // outbound copy. The local Bounty object is not changed, and the participant's user id is
        // used both in the path and in the queued action.
        Validator v = new Validator(bounty, "accept_participant");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED);
        // The Work object only supplies the status string and the timestamp; the two fields are
        // merged rather than written as a whole Work, so the participant's other work fields stay
        // in place.
        Bounty.Work work = new Bounty.Work();
        work.setStatus(Bounty.Work.Status.ACCEPTED.toString());
        work.setAcceptedAt(System.currentTimeMillis());
        Map<String, Object> updates = new HashMap<>();
        updates.put("status", work.getStatus());
        updates.put("acceptedAt", work.getAcceptedAt());
        getOutboundBountyRef(bounty).child("participants/map").child(user.getId()).child("work").updateChildren(
                updates);
        addToQueue(QueueAction.ACCEPT_PARTICIPANT, "bountyId", bounty.getId(), "participantId", user.getId());
    }

    /**
     * Activate a bounty.
     */
    public void activateBounty(@NonNull Bounty bounty) throws ValidationException {
        // Owner-only, and allowed only from DRAFT or RETRACTED, so a bounty retracted by
        // retractBounty can be activated again. The order matters: the origin's rebounties map is
        // updated, createdAt is reset to the activation time, and the state becomes ACTIVE. Only
        // then are the priority and sort keys recomputed, because they are computed from the
        // bounty after those changes.
        Validator v = new Validator(bounty, "activate");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.DRAFT, Bounty.BountyState.RETRACTED);

        // Asynchronous: for a rebounty this adds the bounty back to its origin's rebounties map;
        // for any other bounty it does nothing.
        adjustOriginRebounties(bounty, true);

        bounty.setCreatedAt(System.currentTimeMillis());
        // The new createdAt is written to the copy chosen by the outbound flag before
        // updateBountyState, which writes the state to the outbound copy.
        getBountyRef(bounty).child("createdAt").setValue(bounty.getCreatedAt());

        updateBountyState(bounty, Bounty.BountyState.ACTIVE);
        updatePriority(bounty);
        updateSortKeys(bounty);
        addToQueue(QueueAction.ACTIVATE_BOUNTY, "bountyId", bounty.getId(), "bountyType", bounty.getType());
    }

    public void addComment(@NonNull Bounty bounty, Comment comment) {
        // Shorthand for a comment with no rating reward; the 0 is not positive, so no reward is
        // attached.
        addComment(bounty, comment, 0);
    }

    public void addComment(@NonNull Bounty bounty, Comment comment, int points) {
        // Fills the comment's type, target bounty id and author before storing it. The author is
        // the bounty's own view of the current user.
        comment.setCommentType(EntityType.BOUNTY.toString());
        comment.setEntityId(bounty.getId());
        comment.setAuthor(bounty.getMyself());
        // A RATING reward is attached only when points is positive, so 0 or a negative value adds
        // a plain comment. No points are taken from the user's balance here; rateBounty does that
        // before calling the two-argument form.
        if (points > 0) {
            comment.setReward(Reward.valueOf(new Points(points, PointCurrency.RATING)));
        }
        addCommentInternal(comment);
    }

    /**
     * Package-private, so code in the same package can store a comment already addressed to any
     * entity type. Identity is applied first. getCommentRef with a null id then pushes a new key,
     * and that key becomes the comment's id before the comment is stored with its KeyUtils
     * priority and queued, so the stored and the queued comment share one id.
     */
    void addCommentInternal(@NonNull Comment comment) {
        updateIdentity(comment);
        DatabaseReference ref = getCommentRef(comment.getEntityTypeAsEnum(), comment.getEntityId(), null);
        comment.setId(ref.getKey());
        ref.setValue(comment, KeyUtils.getPriority(comment));
        addToQueue(QueueAction.ADD_COMMENT, "commentId", comment.getId(), "comment", comment);
    }

    public void addToFavorites(Bounty bounty) throws ValidationException {
        // One timestamp feeds the bounty field, the favorite entry's priority and the queued
        // action, so all three agree.
        long favoritedAt = System.currentTimeMillis();

        // Firebase is written only for a bounty stored there; for any other bounty only
        // ADD_FAVORITE is queued.
        if (bounty.isStoredInFirebase()) {
            bounty.setFavoritedAt(favoritedAt);
            getBountyRef(bounty).child("favoritedAt").setValue(favoritedAt);
            // The favorite entry is a CardRichKey that copies the card type, creator id, bounty
            // id, list id and outbound flag, so a favorites query can list it without loading the
            // bounty node.
            CardRichKey key = new CardRichKey();
            key.setCardType(Card.CardType.BOUNTY.toString());
            if (bounty.getCreator() != null) {
                key.setCreatorId(bounty.getCreator().getId());
            }
            key.setBountyId(bounty.getId());
            key.setListId(bounty.getListId());
            key.setOutbound(bounty.isOutbound());
            // The special markers are copied only when the bounty has a list id and the user's
            // settings resolve that id to a list; otherwise they stay unset.
            if (bounty.getListId() != null) {
                Lists.ListDef list = getServices().getUserService().getSettings().getEffectiveCustomList(
                        bounty.getListId());
                if (list != null) {
                    key.setUserSpecial(list.getUserSpecial());
                    key.setCompanySpecial(list.getCompanySpecial());
                }
            }
            String priority = KeyUtils.getFavoritePriority(favoritedAt);
            // The favorite priority comes from the favorite time, so getBountiesQuery's favorites
            // branch returns entries in an order derived from when they were favorited.
            getServices().getUserService().getMyFavorites().child(bounty.getId()).setValue(key, priority);
        }

        addToQueue(QueueAction.ADD_FAVORITE, "bountyId", bounty.getId(), "favoritedAt", favoritedAt);
    }

    public Task<EdgeApiData.AnswerCallResult> answerCall(@NonNull Bounty bounty, String roomId,
            @NonNull Consumer<Result<EdgeApiData.AnswerCallResult>> onCompletion) throws ValidationException {
        // Only for bounties the current user did not create. The edge API is called with the
        // bounty id and room id, its result is turned into a Task by toTask, and onCompletion is
        // attached through addConsumer.
        Validator v = new Validator(bounty, "answer-call");
        v.ensureNotMine();
        return addConsumer(toTask(getServices().getEdgeAPI().answerCall(bounty.getId(), roomId)), onCompletion);
    }

    /**
     * Apply for an active open bounty.
     */
    public void applyAsParticipantToBounty(@NonNull Bounty bounty) throws ValidationException {
        // Open only to someone else's ACTIVE bounty, and only when there is no work status yet;
        // ensureWorkStatus treats a missing Work as NONE. A Work object is created if absent and
        // set to APPLIED with the current time. Those two fields are merged into the inbound
        // copy's work node before APPLY_BOUNTY is queued.
        Validator v = new Validator(bounty, "apply_as_participant");
        v.ensureNotMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE);
        Validator.requireWorkStatus(v, Bounty.Work.Status.NONE);
        if (bounty.getWork() == null) {
            bounty.setWork(new Bounty.Work());
        }
        Bounty.Work activeJob = bounty.getWork();
        activeJob.setStatus(Bounty.Work.Status.APPLIED.toString());
        activeJob.setAppliedAt(System.currentTimeMillis());
        Map<String, Object> updates = new HashMap<>();
        updates.put("status", activeJob.getStatus());
        updates.put("appliedAt", activeJob.getAppliedAt());
        getInboundBountyRef(bounty).child("work").updateChildren(updates);
        addToQueue(QueueAction.APPLY_BOUNTY, "bountyId", bounty.getId());
    }

    /**
     * Approve a pending bounty.
     */
    public void approveBounty(@NonNull Bounty bounty) throws ValidationException {
        // Checks only that the bounty is PENDING. There is no ownership check and nothing is
        // written locally or to Firebase; the queued APPROVE_BOUNTY action is the only effect.
        Validator v = new Validator(bounty, "approve");
        Validator.requireState(v, Bounty.BountyState.PENDING);
        addToQueue(QueueAction.APPROVE_BOUNTY, "bountyId", bounty.getId());
    }

    /**
     * Archive a bounty.
     */
    public void archiveBounty(@NonNull Bounty bounty) throws ValidationException {
        // Owner-only from ACTIVE, PAUSED or CLOSED. ARCHIVED is set on the local object and
        // written straight to the outbound copy's state field rather than through
        // updateBountyState. deleteMyBounty accepts ARCHIVED, so an archived bounty can be deleted
        // afterwards.
        Validator v = new Validator(bounty, "archive");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED, Bounty.BountyState.CLOSED);
        String bountyId = bounty.getId();
        bounty.setState(Bounty.BountyState.ARCHIVED.name());
        getOutboundBountyRef(bounty).child("state").setValue(bounty.getState());
        addToQueue(QueueAction.ARCHIVE_BOUNTY, "bountyId", bountyId);
    }

    public void cancelCall(@NonNull Bounty bounty, @NonNull String roomId,
            @NonNull VideoCallInfo.CancelCallMethod method) {
        // No validation and no local or database write; the room id and the name of the cancel
        // method are queued with the bounty id.
        addToQueue(QueueAction.CANCEL_CALL, "bountyId", bounty.getId(), "roomId", roomId, "method", method.name());
    }

    public void cancelClaim(@NonNull Bounty bounty, @NonNull Bounty.ClaimSnippet snippet) throws ValidationException {
        // Claimant-side undo, open only for bounties the current user did not create. The claim is
        // dropped from the local snippets when they exist, its node is removed from the inbound
        // copy, and CANCEL_CLAIM is queued with the same claim id.
        Validator v = new Validator(bounty, "claim-cancel");
        v.ensureNotMine();
        if (bounty.getSnippets() != null) {
            bounty.getSnippets().cancelClaim(snippet.getClaimId());
            // not flushed to the database (it's removed from the database below)
        }
        getInboundBountyRef(bounty).child("snippets/claims").child(snippet.getClaimId()).removeValue();
        addToQueue(QueueAction.CANCEL_CLAIM, "bountyId", bounty.getId(), "claimId", snippet.getClaimId());
    }

    public void changeBountyRatingValue(@NonNull Bounty bounty, int value) throws ValidationException {
        // No validation beyond what getBountyRef may throw. The star value is written to the
        // chosen copy, applied to the local bounty through PointsUtils and then queued, so the
        // local and stored values match.
        getBountyRef(bounty).child("rating").child("starPointsValue").setValue(value);
        PointsUtils.setStarPointsValue(bounty, value);
        addToQueue(QueueAction.CHANGE_BOUNTY_RATING_VALUE, "bountyId", bounty.getId(), "starPointsValue", value);
    }

    public void checkIfCommentedOnBounty(@NonNull String bountyId, Consumer<Boolean> onCompletion) {
        // Queries the bounty's comments for one whose creator/id equals the current user and
        // reports whether any match exists. A cancelled query reports false, so a read failure
        // looks the same to the caller as having no comment.
        getBountyCommentsRef(bountyId).orderByChild("creator/id").equalTo(getMyUserId()).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        onCompletion.accept(Boolean.FALSE);
                    }

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        onCompletion.accept(dataSnapshot.exists());
                    }
                });
    }

    /**
     * Claim a bounty. The bounty must be active, paused or closed.
     */
    public void claimBounty(@NonNull Bounty bounty) throws ValidationException {
        // Claims come from non-owners while the bounty is ACTIVE, PAUSED or CLOSED. The claim is
        // written through the id-only helper, so it lands on the card in the user's stream.
        Validator v = new Validator(bounty, "claim");
        v.ensureNotMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED, Bounty.BountyState.CLOSED);
        claimBounty(bounty.getId());
    }

    /**
     * The claim is applied to the origin bounty of the current bounty.
     */
    public void claimBountyUp(@NonNull Bounty bounty) throws ValidationException {
        // Owner-side variant: the current bounty must be mine, in the same three states, and must
        // have an origin bounty. The claim is made on the origin's id, so it is written to the
        // origin's card in the user's stream, not to this bounty.
        Validator v = new Validator(bounty, "claimup");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED, Bounty.BountyState.CLOSED);
        v.assertTrue(bounty.getOriginBounty() != null, "missing parent");
        claimBounty(bounty.getOriginBounty().getId());
    }

    public void closeBounty(@NonNull Bounty bounty) throws ValidationException {
        // Owner-only from ACTIVE or PAUSED; updateBountyState writes CLOSED to the outbound copy
        // and the local object before CLOSE_BOUNTY is queued.
        Validator v = new Validator(bounty, "close");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED);
        updateBountyState(bounty, Bounty.BountyState.CLOSED);
        addToQueue(QueueAction.CLOSE_BOUNTY, "bountyId", bounty.getId());
    }

    public Task<Void> createBounty(@NonNull Bounty bounty) throws ValidationException {
        DatabaseReference ref;
        // A bounty without an id gets a newly pushed key from setupNewBounty, which also stores
        // that key as the bounty id. A bounty with an id resolves its ref through
        // getOutboundBountyRef, which throws for a non-shared bounty created by someone else.
        if (bounty.getId() == null) {
            ref = setupNewBounty(bounty);
        }
        else {
            ref = getOutboundBountyRef(bounty);
        }
        return createBounty(ref, bounty);
    }

    public Task<Void> createBounty(@NonNull DatabaseReference ref, @NonNull Bounty bounty) {
        // Turns the bounty into a new outbound draft and writes it under ref as a node whose
        // "bounty" child holds it, using KeyUtils' outbound priority. createdAt and updatedAt are
        // set only while createdAt is still 0, so a bounty that already has a creation time keeps
        // it. The creating agent, the identity, the owner and the DRAFT state are set on every
        // call.
        bounty.setOutbound(true);
        if (bounty.getCreatedAt() == 0) {
            long now = System.currentTimeMillis();
            bounty.setCreatedAt(now);
            bounty.setUpdatedAt(now);
        }
        if (bounty.getAgentInfo() == null) {
            bounty.setAgentInfo(new Bounty.AgentInfo());
        }
        bounty.getAgentInfo().setCreatedOn(getServices().getAgent());

        updateIdentity(bounty);
        bounty.setOwner(getServices().getUserService().getMyOwner());
        bounty.setState(Bounty.BountyState.DRAFT.name());

        Map<String, Object> node = new HashMap<>();
        node.put("bounty", bounty);

        // Meta info is detached for this write so it is not stored with the node, and put back
        // right after so the caller's object keeps it.
        Bounty.MetaInfo metaInfo = bounty.getMetaInfo();
        bounty.setMetaInfo(null);
        // The returned Task tracks only this main write; the timestamp, sort-key and parent-stat
        // writes below are not part of it.
        Task<Void> task = ref.setValue(node, KeyUtils.getOutboundPriority(bounty));
        bounty.setMetaInfo(metaInfo);
        // Stamps updatedAt with the current time and resets the sent card's priority through
        // updatePriority, which uses KeyUtils.getPriority rather than the outbound priority passed
        // to setValue above.
        updateBountyTimestamp(bounty, System.currentTimeMillis());
        updateSortKeys(bounty);
        // For a sub-bounty, the parent's SUBBOUNTIES stat is raised by one and the new count sets
        // this child's position: the index is -(count - 1). The first child (count 1) gets index
        // 0, and the third (count 3) gets -2, so each later child gets a lower index. The key is
        // written when the stat callback runs, after this method has returned.
        if (bounty.isSubBounty()) {
            adjustBountyOutboundStat(bounty.getParentBounty().getId(), BountyUtils.BountyStatsType.SUBBOUNTIES, 1,
                    count -> {
                        String orderInParentSortKey = KeyUtils.getParentOrderSortKey(bounty.getParentBounty().getId(),
                                -(count - 1));
                        ref.child("bounty").child("orderInParentSortKey").setValue(orderInParentSortKey);
                    });
            // A THREAD added under a TRIVIA parent also sets the parent's success-message flag to
            // true; deleteMyBounty clears it for the same pair of types.
            if (Bounty.BountyType.asEnum(bounty.getParentBounty().getType()) == Bounty.BountyType.TRIVIA &&
                    bounty.getTypeAsEnum() == Bounty.BountyType.THREAD) {
                setBountyOutboundSuccessMessageState(bounty.getParentBounty().getId(), true);
            }
        }

        return task;
    }

    public Task<EdgeApiData.ShareLinkResult> createShareLink(@NonNull Bounty bounty,
            @NonNull Consumer<Result<EdgeApiData.ShareLinkResult>> onCompletion) throws ValidationException {
        // Only ACTIVE or CLOSED bounties can be shared, and there is no ownership check. The edge
        // API result is wrapped with toTask and onCompletion is attached through addConsumer.
        Validator.requireState(new Validator(bounty, "share-link"), Bounty.BountyState.ACTIVE,
                Bounty.BountyState.CLOSED);
        return addConsumer(toTask(getServices().getEdgeAPI().createShareLink(bounty.getId())), onCompletion);
    }

    public void decreaseCommentStat(@NonNull Bounty bounty) {
        // Lowers the local and stored comment counts by one; unlike adjustBountyOutboundStat,
        // nothing stops the count from going below zero.
        adjustCommentStat(bounty, -1);
    }

    public void decreaseLikesStat(@NonNull Bounty bounty) {
        adjustLikesStat(bounty, -1);
    }

    public void deleteComment(@NonNull Comment comment) {
        // The comment's node is found from its entity type, entity id and id, and then removed;
        // only the comment id is queued. Comment counts are not changed here; decreaseCommentStat
        // does that.
        getCommentRef(comment.getEntityTypeAsEnum(), comment.getEntityId(), comment.getId()).removeValue();
        addToQueue(QueueAction.DELETE_COMMENT, "commentId", comment.getId());
    }

    /**
     * Deletes a bounty if in the right state.
     */
    public void deleteMyBounty(@NonNull Bounty bounty) throws ValidationException {
        // Owner-only, and allowed only in NONE, DRAFT, REJECTED, RETRACTED or ARCHIVED. The
        // outbound node is removed before DELETE_BOUNTY is queued.
        Validator v = new Validator(bounty, "delete");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.NONE, Bounty.BountyState.DRAFT, Bounty.BountyState.REJECTED,
                Bounty.BountyState.RETRACTED, Bounty.BountyState.ARCHIVED);
        getOutboundBountyRef(bounty).removeValue();
        addToQueue(QueueAction.DELETE_BOUNTY, "bountyId", bounty.getId());

        // For a sub-bounty with a parent id, the parent's SUBBOUNTIES count drops by one, with
        // adjustBountyOutboundStat keeping it at 0 or above. A THREAD under a TRIVIA parent also
        // clears the parent's success flag, so the two stats set by createBounty are reversed. The
        // other children's orderInParentSortKey values are not renumbered.
        if (bounty.getParentBounty() != null && StringUtils.isNotEmpty(bounty.getParentBounty().getId())) {
            adjustBountyOutboundStat(bounty.getParentBounty().getId(), BountyUtils.BountyStatsType.SUBBOUNTIES, -1,
                    null);
            if (Bounty.BountyType.asEnum(bounty.getParentBounty().getType()) == Bounty.BountyType.TRIVIA &&
                    bounty.getTypeAsEnum() == Bounty.BountyType.THREAD) {
                setBountyOutboundSuccessMessageState(bounty.getParentBounty().getId(), false);
            }
        }
    }

    /**
     * Deletes a snippet attribute, or a single entry of it when an id is given.
     */
    public void deleteSnippet(@NonNull Bounty bounty, @NonNull String snippetAttribute, @Nullable String snippetId) {
        // Runs over every copy from getBountyRefs. A null or empty snippetId removes the whole
        // attribute node, for example all of snippets/claims, while a non-empty id removes only
        // that one entry. The local Bounty object is not changed.
        for (DatabaseReference ref : getBountyRefs(bounty)) {
            DatabaseReference snippetRef = ref.child("snippets").child(snippetAttribute);
            if (StringUtils.isNotEmpty(snippetId)) {
                snippetRef = snippetRef.child(snippetId);
            }
            snippetRef.removeValue();
        }
    }

    public void dismissBounty(@NonNull Bounty bounty, @NonNull Bounty.DismissReason reason) throws ValidationException {
        // Only for bounties the current user did not create. The card stays in the stream: it gets
        // a dismissal time, and its card-level sortKey is replaced by "XX." followed by the bounty
        // id. The reason's enum name is queued.
        String bountyId = bounty.getId();
        Timber.d("Dismiss bounty %s", bountyId);
        new Validator(bounty, "dismiss").ensureNotMine();
        // Uses the top-level stream path directly, so it addresses userStreams/{userId}/{bountyId}
        // even for a sub-bounty.
        DatabaseReference streamCardRef = getMyStreamRef().child(bountyId);
        Map<String, Object> updates = new HashMap<>();
        updates.put("dismissedAt", System.currentTimeMillis());
        updates.put("sortKey", "XX." + bountyId);
        streamCardRef.updateChildren(updates);
        addToQueue(QueueAction.DISMISS_BOUNTY, "bountyId", bountyId, "reason", reason.name());
    }

    public void dropOffBounty(@NonNull Bounty bounty, String comment) throws ValidationException {
        // Lets a non-owner leave work while the bounty is ACTIVE or PAUSED, from APPLIED,
        // ACCEPTED, WORKING, PAUSED or COMPLETED. DROPPED and the drop time are merged into the
        // inbound work node. The comment reaches only the queued action, under the key "reason".
        Validator v = new Validator(bounty, "dropoff");
        v.ensureNotMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED);
        Validator.requireWorkStatus(v, Bounty.Work.Status.APPLIED, Bounty.Work.Status.ACCEPTED,
                Bounty.Work.Status.WORKING, Bounty.Work.Status.PAUSED, Bounty.Work.Status.COMPLETED);
        if (bounty.getWork() == null) {
            bounty.setWork(new Bounty.Work());
        }
        Bounty.Work wip = bounty.getWork();
        wip.setStatus(Bounty.Work.Status.DROPPED.toString());
        wip.setDroppedOffAt(System.currentTimeMillis());
        Map<String, Object> updates = new HashMap<>();
        updates.put("status", wip.getStatus());
        updates.put("droppedOffAt", wip.getDroppedOffAt());
        getInboundBountyRef(bounty).child("work").updateChildren(updates);
        addToQueue(QueueAction.DROPOFF_BOUNTY, "bountyId", bounty.getId(), "reason", comment);
    }

    public void editComment(@NonNull Comment comment) {
        // Only text and editedAt are merged, so the stored comment's other fields stay as they
        // were. editedAt is set before the priority is recomputed, because KeyUtils.getPriority is
        // computed from the comment. The queued EDIT_COMMENT also carries the comment's identity
        // type.
        DatabaseReference ref = getCommentRef(comment.getEntityTypeAsEnum(), comment.getEntityId(), comment.getId());
        comment.setEditedAt(System.currentTimeMillis());
        Map<String, Object> updates = new HashMap<>();
        updates.put("text", comment.getText());
        updates.put("editedAt", comment.getEditedAt());
        ref.updateChildren(updates);
        ref.setPriority(KeyUtils.getPriority(comment));
        addToQueue(QueueAction.EDIT_COMMENT, "commentId", comment.getId(), "text", comment.getText(), "editedAt",
                comment.getEditedAt(), "identityType", IdentityMode.getIdentityTypeAsEnum(comment));
    }

    @NonNull
    public Query getBountiesQuery(@NonNull Lists.ListDef list, @NonNull Bounty.SortKey sortKey) {
        // Tests the list in a fixed order: stream, favorites, special, filter-by-type, webview,
        // and otherwise list id. The order decides which source is used when a list matches more
        // than one test; for example, a special list that also filters by type is read from the
        // specials tree. A webview list has no database source and throws
        // IllegalArgumentException.
        if (list.isStream()) {
            return getBountiesStreamSortedBy(sortKey.getSortByList());
        } else if (list.isFavorites()) {
            return getServices().getUserService().getMyFavorites();
        } else if (list.isSpecial()) {
            return getBountiesStreamBySpecialList(list);
        } else if (list.isEffectiveFilterByType()) {
            return getBountiesStreamByTypeSortedBy(list, sortKey);
        } else if (list.isWebview()) {
            throw new IllegalArgumentException("Cannot query FB for a webview");
        } else {
            return getBountiesStreamByListIdSortedBy(list.getId(), sortKey);
        }
    }

    @NonNull
    public Query getBountiesStreamByListIdSortedBy(@NonNull String listIdAndCode, @NonNull Bounty.SortKey sortKey) {
        String startAt = listIdAndCode + "-";
        String endAt = startAt + "\uf8ff";
        String sortByKey = "bounty/" + sortKey.getSortByList().getSortKeyName();
        return getMyStreamRef().orderByChild(sortByKey).startAt(startAt).endAt(endAt);
    }

    @NonNull
    public Query getBountiesStreamBySpecialList(@NonNull Lists.ListDef specialList) {
        // Throws IllegalArgumentException for a list that is not special. A user special wins: the
        // user's specials tree is used whenever getEffectiveUserSpecial returns a value, and the
        // company specials tree otherwise. Both are ordered by priority.
        if (!specialList.isSpecial()) {
            throw new IllegalArgumentException();
        }
        DatabaseReference ref;
        String userSpecial = specialList.getEffectiveUserSpecial();
        if (userSpecial != null) {
            ref = getMySpecialsRef().child(userSpecial);
        } else {
            String companySpecial = specialList.getEffectiveCompanySpecial();
            ref = getCompanySpecialsRef().child(companySpecial);
        }
        return ref.orderByPriority();
    }

    @NonNull
    public Query getBountiesStreamByTypeSortedBy(@NonNull Lists.ListDef list, @NonNull Bounty.SortKey sortKey) {
        // Same prefix-range technique as the list-id query, but the prefix is the filter type
        // joined with the list's effective code by KeyUtils.KeyTuple.stitchParts, and the sort key
        // name comes from the type-specific sort.
        String startAt = KeyUtils.KeyTuple.stitchParts(list.getFilterBountyTypeAsEnum().toString(),
                list.getEffectiveCode());
        String endAt = startAt + "\uf8ff";
        String sortByKey = "bounty/" + sortKey.getSortByType().getSortKeyName();
        return getMyStreamRef().orderByChild(sortByKey).startAt(startAt).endAt(endAt);
    }

    public Query getBountiesStreamSortedBy(@NonNull Bounty.SortKey sortKey) {
        // The whole stream, ordered by the stream sort key with no range.
        String sortByKey = "bounty/" + sortKey.getSortByStream().getSortKeyName();
        return getMyStreamRef().orderByChild(sortByKey);
    }

    public Task<Bounty> getBountyAny(@NonNull String bountyId, Consumer<Result<Bounty>> onCompletion) {
        // Tries the outbound copy first and falls back to getIncomingBounty, which itself falls
        // back to a server fetch. Both an outbound error and an empty outbound read lead to the
        // inbound path, and only an inbound error is reported. The combined result reaches
        // onCompletion through the returned Task.
        TaskCompletionSource<Bounty> source = new TaskCompletionSource<>();
        getOutgoingBounty(bountyId, prOutbound -> {
            if (prOutbound.hasData()) {
                source.setResult(prOutbound.getData());
            } else {
                getIncomingBounty(bountyId, pr -> {
                    if (pr.isError()) {
                        source.setException(pr.getError().getException());
                    } else {
                        source.setResult(pr.getData());
                    }
                });
            }
        });
        return addConsumer(source.getTask(), onCompletion);
    }

    @NonNull
    public Query getBountyCommentsQuery(@NonNull String bountyId) {
        // Ordered by the priority that addCommentInternal and editComment set from
        // KeyUtils.getPriority.
        return getBountyCommentsRef(bountyId).orderByPriority();
    }

    public DatabaseReference getBountyCommentsRef(@NonNull String bountyId) {
        return getCommentsRef().child("bounties").child(bountyId);
    }

    public Task<BountyLinkResult> getBountyLink(@NonNull Bounty bounty,
            @NonNull Consumer<Result<BountyLinkResult>> onCompletion) throws ValidationException {
        // Owner-only; the link comes from a queued CREATE_BOUNTY_LINK request whose result is
        // delivered to onCompletion and the returned Task.
        new Validator(bounty, "create_link").ensureMine();
        return reqTask(BountyLinkResult.class, onCompletion, QueueAction.CREATE_BOUNTY_LINK, "bountyId",
                bounty.getId());
    }

    public DatabaseReference getBountyRef(@NonNull Bounty bounty) throws ValidationException {
        // Picks the copy from the outbound flag alone: the sent copy, with its creator check, for
        // outbound bounties, and the inbound copy otherwise. Methods that must update every copy
        // use getBountyRefs instead.
        if (isOutboundBounty(bounty)) {
            return getOutboundBountyRef(bounty);
        }
        else {
            return getInboundBountyRef(bounty);
        }
    }

    public Query getBountySubbounties(@NonNull Bounty parentBounty) {
        // Children are read from the sent or received sub-trees according to the parent's outbound
        // flag and ordered by orderInParentSortKey, the value that createBounty and
        // updateOrderInParent write.
        Query query = parentBounty.isOutbound() ? getOutboundSubbounties(parentBounty) :
                getInboundSubbounties(parentBounty);
        return query.orderByChild("bounty/orderInParentSortKey");
    }

    public DatabaseReference getCompanyOrderRef(@NonNull Bounty order) {
        // A company order sits under the company's ORDER folder in companySpecials;
        // getCompanySentFolder throws if ORDER has no company folder.
        return getCompanySpecialRef(Bounty.BountyType.ORDER).child(order.getId()).child("bounty");
    }

    public DatabaseReference getCompanySpecialRef(Bounty.BountyType type) {
        return getCompanySpecialsRef().child(getCompanySentFolder(type));
    }

    public DatabaseReference getCompanySpecialsRef() {
        return getDBRef("companySpecials/{ownerId}");
    }

    public DatabaseReference getCompanySubCardsRef() {
        return getDBRef("companySubCards/{ownerId}");
    }

    public Task<Bounty> getDealBounty(@NonNull String dealId, @NonNull Consumer<Result<Bounty>> onCompletion) {
        // Reads a deal's bounty from the user's specials/deals node, with no fallback when that
        // node is empty.
        return addConsumer(getAsync(getMyDealsRef().child(dealId).child("bounty"), Bounty.class), onCompletion);
    }

    public DatabaseReference getInboundBountyRef(@NonNull Bounty bounty) {
        return getInboundCardRef(bounty).child("bounty");
    }

    public DatabaseReference getInboundCardRef(@NonNull Bounty bounty) {
        // A sub-bounty sits under userSubCards, keyed first by parent id and then by its own id; a
        // top-level bounty sits directly in the stream. retractBounty removes this whole card, not
        // only its bounty child.
        if (bounty.isSubBounty()) {
            return getMySubCardsRef().child(bounty.getParentBounty().getId()).child(bounty.getId());
        }
        else {
            return getStreamCardRef(bounty.getId());
        }
    }

    public DatabaseReference getInboundSubbounties(@NonNull Bounty parentBounty) {
        // Children of a parent shared with a company are read from companySubCards; all other
        // parents use the user's own sub-cards.
        DatabaseReference ref = isSharedWithCompany(parentBounty) ? getCompanySubCardsRef() : getMySubCardsRef();
        return ref.child(parentBounty.getId());
    }

    public Task<Bounty> getIncomingBounty(@NonNull String bountyId, Consumer<Result<Bounty>> onCompletion) {
        // Reads the stream copy and, when it yields no data, asks the server through fetchBounty
        // with accessAsAgent false. Either outcome completes one TaskCompletionSource whose Task
        // carries onCompletion, so callers get a single result whichever path produced it. A
        // failed stream read takes the fetch path as well.
        TaskCompletionSource<Bounty> source = new TaskCompletionSource<>();
        addConsumer(getAsync(getInboundBountyRef(bountyId), Bounty.class), pr -> {
            if (pr.hasData()) {
                source.setResult(pr.getData());
            }
            else {
                fetchBounty(bountyId, false, pr2 -> {
                    if (pr2.isError()) {
                        source.setException(pr2.getError().getException());
                    }
                    else {
                        source.setResult(pr2.getData());
                    }
                });

            }
        });
        return addConsumer(source.getTask(), onCompletion);
    }

    public Task<ListResult> getList(@NonNull String listId, String resumeAt, @Nullable Filter filter, int startAt,
            int length, Consumer<Result<ListResult>> onCompletion) {
        // Builds the GET_LIST parameters as one flat map: list id, the resume marker under
        // "query", the start index and the length, followed by every field of the filter.
        Map<String, Object> paramMap = ObjectUtil.toMap("listId", listId, "query", resumeAt, "start", startAt,
                "length", length);

        if (filter != null) {
            Map<String, Object> filterParams = DataUtils.toMap(filter);

            // Non-empty filter extras are sent as one JSON string under "extras", replacing
            // whatever DataUtils.toMap put under that key.
            if (filter.getExtras() != null && !filter.getExtras().isEmpty()) {
                filterParams.put("extras", JsonUtils.toJson(filter.getExtras()));
            }

            // Filter fields are added last, so a filter field with the same name as one of the
            // base keys overrides it.
            paramMap.putAll(filterParams);
        }
        // ObjectUtil.toArray flattens the map into the varargs form reqTask takes, and the same
        // entries are logged before the request.
        Object[] paramEntries = ObjectUtil.toArray(paramMap);
        Timber.d("getList params: [%s]", MiscStringUtils.join(paramEntries, ", "));

        return reqTask(ListResult.class, onCompletion, QueueAction.GET_LIST, paramEntries);
    }

    public DatabaseReference getMyDealsRef() {
        return getMySpecialsRef().child("deals");
    }

    public DatabaseReference getMyOrderRef(@NonNull Bounty order) {
        return getMyOrdersRef().child(order.getId()).child("bounty");
    }

    public DatabaseReference getMyOrdersRef() {
        return getMySpecialsRef().child("orders");
    }

    public Query getMySentByType(@NonNull SentType sentType) {
        // MY_DRAFTS and the default branch (POSTED) select two fixed priority ranges of sent
        // cards; the two ranges differ only in their third dash-separated segment. NEWS and
        // BANNERS return the company sent folders of those types.
        switch (sentType) {
            case MY_DRAFTS:
                return getMySentCards().startAt("NN-GG-GN-00000000000000000-A").endAt(
                        "NN-GG-GN-FFFFFFFFFFFFFFFFF-A");
            case MY_RESPONSES:
                // In the Firebase query API, equalTo(null) on a child keeps only entries with no
                // such child, so this returns sent entries that have no bounty node.
                return getMySentRef().orderByChild("bounty").equalTo(null);
            case NEWS:
                return getCompanySentRef(getCompanySentFolder(Bounty.BountyType.NEWS));
            case BANNERS:
                return getCompanySentRef(getCompanySentFolder(Bounty.BountyType.BANNER));
            default:
                return getMySentCards().startAt("NN-GG-NN-00000000000000000-A").endAt(
                        "NN-GG-NN-FFFFFFFFFFFFFFFFF-A");
        }
    }

    public Query getMySentCards() {
        return getMySentRef().orderByPriority();
    }

    public DatabaseReference getMySpecialsRef() {
        return getDBRef("userSpecials/{userId}");
    }

    public DatabaseReference getMyStreamRef() {
        // Root of the user's received cards; keepSynced turns local caching on or off for it
        // together with the two sent trees.
        return getDBRef("userStreams/{userId}");
    }

    public DatabaseReference getMySubCardsRef() {
        return getDBRef("userSubCards/{userId}");
    }

    public DatabaseReference getOrderRef(@NonNull Bounty bounty) {
        // Orders the current user created are read from the user's own specials; anyone else's
        // come from the company ORDER folder.
        return isMyBounty(bounty) ? getMyOrderRef(bounty) : getCompanyOrderRef(bounty);
    }

    public DatabaseReference getOutboundBountyRef(@NonNull Bounty bounty) throws ValidationException {
        // A bounty that is not shared with a company and whose creator is someone else is refused
        // with ValidationException, and the message names both user ids. A bounty with no creator
        // passes, and company-shared bounties skip the check. The path is the folder from
        // getOutboundRef, then the bounty id, then its bounty child.
        if (!isSharedWithCompany(bounty)) {
            if (bounty.getCreator() != null && !StringUtils.equals(bounty.getCreator().getId(), getMyUserIdOpt())) {
                throw new ValidationException("Not my bounty: " + bounty.getId() + ": my id=" + getMyUserIdOpt() +
                        ", creator=" + bounty.getCreator());
            }
        }
        return getOutboundRef(bounty).child(bounty.getId()).child("bounty");
    }

    public Query getOutboundBountyStatsRef(@NonNull String bountyId, BountyUtils.BountyStatsType statsType) {
        // Declared as a Query but built as a plain child reference to bounty/stats/<field> in the
        // user's sent tree; callers call getRef() on it before writing.
        return getOutboundBountyRef(bountyId).child("stats").child(statsType.fieldName);
    }

    public DatabaseReference getOutboundCompanySharedBountyRef(@NonNull Bounty.BountyType type,
            @NonNull String bountyId) {
        return getCompanySentRef(getCompanySentFolder(type)).child(bountyId).child("bounty");
    }

    public DatabaseReference getOutboundRef(@NonNull Bounty bounty) {
        // Returns the folder that holds the card, not the card itself, in four cases: a company
        // sub-bounty goes under companySentSubs and a personal sub-bounty under the user's sent
        // subs, both keyed by parent id. A company top-level bounty goes to its type's company
        // sent folder, and anything else to the user's sent tree. setupNewBounty pushes new ids
        // into this folder.
        if (bounty.isSubBounty()) {
            DatabaseReference ref = isSharedWithCompany(bounty) ? getCompanySentSubsRef() : getMySentSubsRef();
            return ref.child(bounty.getParentBounty().getId());
        }
        else {
            return isSharedWithCompany(bounty) ? getCompanySentRef(getCompanySentFolder(bounty.getTypeAsEnum())) :
                    getMySentRef();
        }
    }

    public DatabaseReference getOutboundSubbounties(@NonNull Bounty parentBounty) {
        DatabaseReference ref = isSharedWithCompany(parentBounty) ? getCompanySentSubsRef() : getMySentSubsRef();
        return ref.child(parentBounty.getId());
    }

    public Task<Bounty> getOutgoingBounty(@NonNull String bountyId, @NonNull Consumer<Result<Bounty>> onCompletion) {
        // Reads the sent copy by id and sets the outbound flag on a loaded bounty, so later calls
        // through getBountyRef resolve to the sent copy. onCompletion gets the result in every
        // case, including an empty node or an error.
        return addConsumer(getAsync(getOutboundBountyRef(bountyId), Bounty.class), pr -> {
            if (pr.hasData()) {
                pr.getData().setOutbound(true);
            }
            onCompletion.accept(pr);
        });
    }

    public DatabaseReference getPromotionRef(String offerId) {
        return getPromotionsRef().child(offerId);
    }

    public DatabaseReference getPromotionsRef() {
        return getDBRef("promotionalOffers");
    }

    public DatabaseReference getSubOrdersRef(@NonNull Bounty order) {
        // Sub-orders of an order the current user created come from the user's sub-cards; the rest
        // come from the company sub-cards, keyed by order id.
        return (isMyBounty(order) ? getMySubCardsRef() : getCompanySubCardsRef()).child(order.getId());
    }

    public Task<Survey.SurveyResult> getSurveyResult(@NonNull String bountyId,
            Consumer<Result<Survey.SurveyResult>> onCompletion) {
        return addConsumer(getAsync(getSurveyRef(bountyId), Survey.SurveyResult.class), onCompletion);
    }

    public void increaseCommentStat(@NonNull Bounty bounty) {
        adjustCommentStat(bounty, 1);
    }

    public void increaseLikesStat(@NonNull Bounty bounty) {
        adjustLikesStat(bounty, 1);
    }

    public Task<PaymentSummary> invoiceBounty(@NonNull Bounty order, @Nullable BountyResponse response,
            @NonNull Consumer<Result<PaymentSummary>> onCompletion) {
        // No validation; when no response is given, the response id is sent as null.
        return reqTask(PaymentSummary.class, onCompletion, QueueAction.INVOICE_BOUNTY, "bountyId", order.getId(),
                "responseId", response != null ? response.getId() : null);
    }

    boolean isMyBounty(Bounty bounty) {
        // Compares the creator with the current user through UserService.isMe; ensureMine,
        // ensureNotMine, getBountyRefs and the order ref helpers all depend on it.
        return getServices().getUserService().isMe(bounty.getCreator());
    }

    public boolean isSharedWithCompany(Bounty bounty) {
        // Company-shared only when the bounty's type has a company sent folder. Among those types,
        // ORDER is the one exception: an order is shared only when someone else created it, so the
        // user's own orders stay in the user's own trees. Every other type with a folder is always
        // shared, and a type without a folder never is.
        Bounty.BountyType type = bounty.getTypeAsEnum();
        if (type.getCompanySentFolder() == null) {
            return false;
        }
        switch (type) {
            case ORDER:
                return !isMyBounty(bounty);
            default:
                return true;
        }
    }

    void keepSynced(boolean keepSynced) {
        // Turns Firebase local caching on or off for the user's sent, sent-subs and stream trees
        // together.
        getMySentRef().keepSynced(keepSynced);
        getMySentSubsRef().keepSynced(keepSynced);
        getMyStreamRef().keepSynced(keepSynced);
    }

    public Task<DistributionTargetsResult> listDistributionTargets(String bountyId, String bountyType,
            Consumer<Result<DistributionTargetsResult>> onCompletion) {
        // Asks the server for the targets a bounty can be distributed to; the type is sent as
        // given, without validation.
        return reqTask(DistributionTargetsResult.class, onCompletion, QueueAction.LIST_BOUNTY_DISTRIBUTION_TARGETS,
                "bountyId", bountyId, "bountyType", bountyType);
    }

    public Task<PayeeCandidates> listPayeeCandidates(@NonNull String bountyId,
            Consumer<Result<PayeeCandidates>> onCompletion) {
        // Asks the server for the users who can be paid for this bounty, through a queued
        // LIST_BOUNTY_PAYEE_CANDIDATES request.
        return reqTask(PayeeCandidates.class, onCompletion, QueueAction.LIST_BOUNTY_PAYEE_CANDIDATES, "bountyId",
                bountyId);
    }

    public void markAsShipped(@NonNull Bounty order) throws ValidationException {
        // For the non-owner of an ACTIVE or PAUSED order. Nothing is written locally or to
        // Firebase; only UPDATE_BOUNTY is queued, with an order change from the current status to
        // SHIPPED in the same OrderChanges shape that updateBounty uses.
        Validator v = new Validator(order, "mark-as-shipped");
        v.ensureNotMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED);
        Map<String, Object> updatedFields = new HashMap<>();
        BountyChanges.OrderChanges changes = new BountyChanges.OrderChanges();
        BountyChanges.Changes<String> statusChanges = new BountyChanges.Changes<>();
        statusChanges.setOldValue(order.getOrder().getStatus());
        statusChanges.setNewValue(Bounty.Order.OrderStatus.SHIPPED.name());
        changes.setStatus(statusChanges);
        updatedFields.put("order", changes);
        addToQueue(QueueAction.UPDATE_BOUNTY, "bountyId", order.getId(), "changes", updatedFields);
    }

    public void markBountyInteraction(@NonNull Bounty bounty, @NonNull Bounty.Interaction interaction) throws ValidationException {
        Validator v = new Validator(bounty, "mark_interaction");
        // addInteraction reports whether the set changed. Only then is the whole interactions
        // value rewritten on the copy getBountyRef picks, so adding a duplicate writes nothing.
        if (!bounty.addInteraction(interaction)) {
            return;
        }
        getBountyRef(bounty).child("interactions").setValue(bounty.getInteractions());
    }

    public void moveBountyToList(@NonNull Bounty bounty, @NonNull Lists.ListDef targetList) {
        // Updates the local list definition, writes the sort keys derived from it, and queues the
        // move with the list id and its effective code. Only the sort keys are written to Firebase
        // here.
        bounty.setListDef(targetList);
        updateSortKeys(bounty);
        addToQueue(QueueAction.MOVE_BOUNTY_TO_LIST, "bountyId", bounty.getId(), "listId", targetList.getId(),
                "listCode", targetList.getEffectiveCode());
    }

    public void negotiateBounty(@NonNull Bounty order, boolean acceptOrReject) throws ValidationException {
        // Only ACTIVE orders, with no ownership check; true is queued under "accept" to accept and
        // false to reject.
        Validator v = new Validator(order, "negotiate");
        Validator.requireState(v, Bounty.BountyState.ACTIVE);
        v.assertTrue(order.getTypeAsEnum() == Bounty.BountyType.ORDER, "Must be order");
        addToQueue(QueueAction.NEGOTIATE_BOUNTY, "bountyId", order.getId(), "accept", acceptOrReject);
    }

    public void notifyUserOnBountyResume(@NonNull Bounty bounty, boolean notify) throws ValidationException {
        // Only for someone else's PAUSED bounty; notify is queued as given.
        Validator v = new Validator(bounty, "notify_on_resume");
        v.ensureNotMine();
        Validator.requireState(v, Bounty.BountyState.PAUSED);
        addToQueue(QueueAction.NOTIFY_RESUME_BOUNTY, "bountyId", bounty.getId(), "notify", notify);
    }

    public void pauseBounty(@NonNull Bounty bounty) throws ValidationException {
        Validator v = new Validator(bounty, "pause");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE);
        // The state is captured before updateBountyState overwrites it, so the queued action can
        // carry the state the bounty is paused from.
        final String previousState = bounty.getState();
        updateBountyState(bounty, Bounty.BountyState.PAUSED);
        addToQueue(QueueAction.PAUSE_BOUNTY, "bountyId", bounty.getId(), "previousState", previousState);
    }

    public void payBounty(@NonNull Bounty bounty, @NonNull Reward reward, @NonNull List<User> recipients) throws ValidationException {
        // Owner-only in ACTIVE, PAUSED or CLOSED. Each non-null recipient gets its own PAY_BOUNTY
        // action with the same reward, so two recipients mean two queued payments. Null entries
        // are skipped, and an empty list queues nothing.
        Validator v = new Validator(bounty, "pay");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED, Bounty.BountyState.CLOSED);
        for (User recipient : recipients) {
            if (recipient == null) {
                continue;
            }

            if (bounty.getSnippets() != null) {
                // A recipient with an open claim has that claim dropped locally and removed from
                // the outbound copy before the payment is queued.
                String claimId = bounty.getSnippets().getClaimIdByClaimantId(recipient.getId());
                if (claimId != null) {
                    bounty.getSnippets().cancelClaim(claimId);
                    // not flushed to the database (it's removed from the database below)
                    getOutboundBountyRef(bounty).child("snippets/claims").child(claimId).removeValue();
                }
            }
            addToQueue(QueueAction.PAY_BOUNTY, "bountyId", bounty.getId(), "reward", reward, "recipientId",
                    recipient.getId());
        }
    }

    public void payBounty(@NonNull Bounty bounty, @NonNull String bountyResponseId) throws ValidationException {
        // Pays by response id instead of reward and recipients. No claims are cleared, and nothing
        // is written locally or to Firebase.
        Validator v = new Validator(bounty, "pay");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED, Bounty.BountyState.CLOSED);
        addToQueue(QueueAction.PAY_BOUNTY, "bountyId", bounty.getId(), "paymentId", bountyResponseId);
    }

    public void pinToTop(@NonNull Bounty bounty, boolean pin) throws ValidationException {
        Validator v = new Validator(bounty, "pinToTop");
        // No ownership check; allowed in ACTIVE, PAUSED, CLOSED or EXPIRED.
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED, Bounty.BountyState.CLOSED,
                Bounty.BountyState.EXPIRED);
        DatabaseReference ref = getBountyRef(bounty);
        // Pinning stores the current time and unpinning stores null, and in Firebase
        // setValue(null) removes pinnedAt. The local field is set before updateSortKeys so the
        // recomputed keys reflect the new pin state.
        Long pinnedAt = pin ? System.currentTimeMillis() : null;
        ref.child("pinnedAt").setValue(pinnedAt);
        bounty.setPinnedAt(pinnedAt);
        updateSortKeys(bounty);
        addToQueue(QueueAction.PIN_BOUNTY, "bountyId", bounty.getId(), "pin", pin, "pinnedAt", pinnedAt);
    }

    public Task<EdgeApiData.PlaceCallResult> placeCall(@NonNull Bounty bounty,
            @NonNull Consumer<Result<EdgeApiData.PlaceCallResult>> onCompletion) throws ValidationException {
        // Owner-only; the edge API result becomes a Task and onCompletion is attached through
        // addConsumer.
        new Validator(bounty, "place-call").ensureMine();
        return addConsumer(toTask(getServices().getEdgeAPI().placeCall(bounty.getId())), onCompletion);
    }

    public Task<EdgeApiData.OrderResult> placeOrder(@NonNull ShoppingCart cart,
            @NonNull Consumer<Result<EdgeApiData.OrderResult>> onCompletion) throws ValidationException {
        // Uses the op-only Validator because an order placement has no bounty.
        Validator v = new Validator("place-order");
        // A cart without an id gets the user's shopping cart id before it is checked.
        if (cart.getId() == null) {
            cart.setId(getServices().getUserService().getMyShoppingCartId());
        }
        try {
            cart.assertValid();
        }
        catch (ShoppingCart.ShoppingCartValidationException ex) {
            // A cart that fails its own check becomes a ValidationException carrying the cart's
            // message, so callers handle one exception type; assertTrue(false, ...) always throws.
            v.assertTrue(false, "Invalid cart: " + ex.getMessage());
        }
        return addConsumer(toTask(getServices().getEdgeAPI().createOrder(cart)), onCompletion);
    }

    public void postBounty(@NonNull Bounty bounty) throws ValidationException {
        // Owner-only while ACTIVE. A posting under the REBOUNTY network with no external post id
        // is saved on the outbound copy before POST_BOUNTY is queued.
        Validator v = new Validator(bounty, "post");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE);
        savePosting(bounty, SocialNetwork.REBOUNTY, null);
        addToQueue(QueueAction.POST_BOUNTY, "bountyId", bounty.getId());
    }

    public void promoteComment(@NonNull Comment comment) {
        // No validation and no local or database write; only the comment id is queued.
        addToQueue(QueueAction.PROMOTE_COMMENT, "commentId", comment.getId());
    }

    public void rateBounty(@NonNull Bounty bounty, String comment, int pointsSpent, @NonNull Points balance,
            IdentityMode identityMode) throws ValidationException {
        // Only non-owners may rate, and only once: isRatedByMe checks the existing rating and a
        // second attempt throws.
        new Validator(bounty, "rate").ensureNotMine();
        if (isRatedByMe(bounty.getRating())) {
            throw new ValidationException(bounty, "rate", "Already rated by you");
        }
        // The points are spent in the currency of the balance passed in.
        PointCurrency currency = balance.getCurrencyAsEnum();
        Points points = new Points(pointsSpent, currency);
        // The user's entry is added to the rating, the new total for that currency is read back,
        // and both the total and the per-user ratings are written to every copy from
        // getBountyRefs.
        bounty.setRating(PointsUtils.addRating(bounty.getRating(), getMyUserId(), points));
        Points total = PointsUtils.getPoints(bounty.getRating(), currency);
        for (DatabaseReference ref : getBountyRefs(bounty)) {
            ref.child("rating").child("points").child(currency.name()).setValue(total);
            ref.child("rating").child("userRatings").setValue(bounty.getRating().getUserRatings());
        }
        // The local balance is lowered by the points spent; for example, a balance of 100 with
        // pointsSpent 10 leaves 90.
        getServices().getUserService().setMyPoints(
                new Points(balance.getAmount() - points.getAmount(), currency));
        // The reward is attached here and addComment is then called without points, so the comment
        // carries this one reward and no second one.
        Comment c = Comment.newComment(comment, identityMode);
        c.setReward(Reward.valueOf(points));
        addComment(bounty, c);
    }

    public Task<RebountyResult> rebountyBounty(@NonNull Bounty bounty, Reward reward,
            @NonNull Consumer<Result<RebountyResult>> onCompletion) {
        // When the bounty already has rebounties, the first entry of the map is returned at once,
        // both to onCompletion and as an already completed Task, without a server request.
        // Otherwise a REBOUNTY_BOUNTY request is made with the reward.
        Bounty.Rebounties rebs = bounty.getRebounties();
        if (rebs != null && rebs.hasRebounties()) {
            Bounty.Rebounties.RebountyInfo info =
                    rebs.getMap().values().iterator().next();
            if (info != null) {
                RebountyResult result = new RebountyResult();
                result.setRebountyInfo(info);
                onCompletion.accept(new Result<>(result));
                return Tasks.forResult(result);
            }
        }
        return reqTask(RebountyResult.class, onCompletion, QueueAction.REBOUNTY_BOUNTY, "bountyId", bounty.getId(),
                "reward", reward);
    }

    public void refund(@NonNull Bounty order, @NonNull Reward reward, String reason) throws ValidationException {
        // Only checks that the bounty is an order; there is no state or ownership check. The
        // reason is queued under the key "note".
        Validator v = new Validator(order, "refund");
        v.assertTrue(order.getTypeAsEnum() == Bounty.BountyType.ORDER, "missing order");
        addToQueue(QueueAction.REFUND_BOUNTY, "bountyId", order.getId(), "reward", reward, "note", reason);
    }

    public void rejectBounty(@NonNull Bounty bounty, String reason) throws ValidationException {
        Validator v = new Validator(bounty, "reject");
        // Recipient-side: there is no ownership check, and the bounty must be PENDING, ACTIVE,
        // PAUSED, SEALED, CLOSED, EXPIRED or ARCHIVED; NONE, DRAFT, REJECTED and RETRACTED are
        // refused.
        Validator.requireState(v, Bounty.BountyState.PENDING, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED,
                Bounty.BountyState.SEALED, Bounty.BountyState.CLOSED, Bounty.BountyState.EXPIRED,
                Bounty.BountyState.ARCHIVED);
        // Removes only the bounty child of the inbound card, whereas retractBounty removes the
        // whole card.
        getInboundBountyRef(bounty).removeValue();
        addToQueue(QueueAction.REJECT_BOUNTY, "bountyId", bounty.getId(), "reason", reason);
    }

    public void rejectClaim(@NonNull Bounty bounty, @NonNull Bounty.ClaimSnippet claim, String reason) throws ValidationException {
        // Owner-only in ACTIVE, PAUSED or CLOSED. claim.reject records the reason on the snippet,
        // and that rejection is written under the claim on the outbound copy. The claim itself
        // stays in place, unlike cancelClaim, which removes it; the claimant's id is queued with
        // the claim id.
        Validator v = new Validator(bounty, "claim-reject");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED, Bounty.BountyState.CLOSED);
        claim.reject(reason);
        getOutboundBountyRef(bounty).child("snippets/claims").child(claim.getClaimId()).child("rejection").setValue(
                claim.getRejection());
        addToQueue(QueueAction.REJECT_CLAIM, "bountyId", bounty.getId(), "claimantId", claim.getFrom().getId(),
                "claimId", claim.getClaimId(), "reason", reason);
    }

    public void rejectParticipantToBounty(@NonNull Bounty bounty, User user) throws ValidationException {
        // Same write pattern as acceptParticipantToBounty but with REJECTED and a rejection time;
        // only ownership is checked, not the bounty state.
        new Validator(bounty, "reject_participant").ensureMine();
        Bounty.Work work = new Bounty.Work();
        work.setStatus(Bounty.Work.Status.REJECTED.toString());
        work.setRejectedAt(System.currentTimeMillis());
        Map<String, Object> updates = new HashMap<>();
        updates.put("status", work.getStatus());
        updates.put("rejectedAt", work.getRejectedAt());
        getOutboundBountyRef(bounty).child("participants/map").child(user.getId()).child("work").updateChildren(
                updates);
        addToQueue(QueueAction.REJECT_PARTICIPANT, "bountyId", bounty.getId(), "participantId", user.getId());
    }

    public void removeAttachment(Bounty bounty, Attachments.Attachment attachment) {
        // Removes the attachment from the local list and queues its id; no Firebase copy is
        // written here.
        bounty.getAttachments().remove(attachment);
        addToQueue(QueueAction.DELETE_ATTACHMENT, "bountyId", bounty.getId(), "attachmentId", attachment.getId());
    }

    public void removeBadge(@NonNull Bounty bounty, Badges.BadgeType type) {
        // No validation; the badge type is queued as given.
        addToQueue(QueueAction.REMOVE_BADGE, "bountyId", bounty.getId(), "badgeType", type);
    }

    public void removeFromFavorites(Bounty bounty) throws ValidationException {
        // Mirror of addToFavorites: the local field and both Firebase entries are cleared only for
        // a bounty stored in Firebase, and REMOVE_FAVORITE is queued in every case.
        if (bounty.isStoredInFirebase()) {
            bounty.setFavoritedAt(null);
            getBountyRef(bounty).child("favoritedAt").removeValue();
            getServices().getUserService().getMyFavorites().child(bounty.getId()).removeValue();
        }
        addToQueue(QueueAction.REMOVE_FAVORITE, "bountyId", bounty.getId());
    }

    public void reportBounty(@NonNull Bounty bounty, String report) throws ValidationException {
        // Only for bounties the current user did not create; the report text is queued under
        // "reason".
        new Validator(bounty, "report").ensureNotMine();
        addToQueue(QueueAction.REPORT_BOUNTY, "bountyId", bounty.getId(), "reason", report);
    }

    public void requestBadge(@NonNull Bounty bounty, Badges.BadgeType type) {
        // No validation; only the request is queued.
        addToQueue(QueueAction.REQUEST_BADGE, "bountyId", bounty.getId(), "badgeType", type);
    }

    public void resetBounty(@lombok.NonNull Bounty bounty) throws ValidationException {
        // Owner-only with no state check; nothing is changed locally.
        new Validator(bounty, "reset").ensureMine();
        addToQueue(QueueAction.RESET_BOUNTY, "bountyId", bounty.getId());
    }

    public void resumeBounty(@NonNull Bounty bounty) throws ValidationException {
        // Owner-only and only from PAUSED; updateBountyState writes ACTIVE before RESUME_BOUNTY is
        // queued.
        Validator v = new Validator(bounty, "resume");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.PAUSED);
        updateBountyState(bounty, Bounty.BountyState.ACTIVE);
        addToQueue(QueueAction.RESUME_BOUNTY, "bountyId", bounty.getId());
    }

    public void retractBounty(@NonNull Bounty bounty) throws ValidationException {
        // Owner-only from PENDING, ACTIVE, SEALED, PAUSED, CLOSED or EXPIRED. The origin's
        // rebounties map drops this bounty, RETRACTED is written to the outbound copy's state, and
        // the whole inbound card is removed.
        Validator v = new Validator(bounty, "retract");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.PENDING, Bounty.BountyState.ACTIVE, Bounty.BountyState.SEALED,
                Bounty.BountyState.PAUSED, Bounty.BountyState.CLOSED, Bounty.BountyState.EXPIRED);
        adjustOriginRebounties(bounty, false);
        String bountyId = bounty.getId();
        bounty.setState(Bounty.BountyState.RETRACTED.name());
        getOutboundBountyRef(bounty).child("state").setValue(bounty.getState());
        // getInboundCardRef uses the sub-card path for a sub-bounty, so the card removed is the
        // one the bounty actually occupies.
        getInboundCardRef(bounty).removeValue();
        addToQueue(QueueAction.RETRACT_BOUNTY, "bountyId", bountyId);
    }

    public void savePosting(@NonNull Bounty bounty, @NonNull SocialNetwork network, String postRef) throws ValidationException {
        // Keeps one Posting per network name: the map and the entry are created on first use, and
        // a later call overwrites the id and the time. Only the outbound copy is written, so the
        // creator check of getOutboundBountyRef applies.
        if (bounty.getPostings() == null) {
            bounty.setPostings(new HashMap<>());
        }
        String name = network.name();
        Bounty.Posting posting = bounty.getPostings().get(name);
        if (posting == null) {
            posting = new Bounty.Posting();
            bounty.getPostings().put(name, posting);
        }
        posting.setPostingId(postRef);
        posting.setPostedAt(System.currentTimeMillis());
        getOutboundBountyRef(bounty).child("postings").child(name).setValue(posting);
    }

    public void sealBounty(@NonNull Bounty bounty) throws ValidationException {
        // Owner-only while ACTIVE; nothing is changed locally or in Firebase.
        Validator v = new Validator(bounty, "seal");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE);
        addToQueue(QueueAction.SEAL_BOUNTY, "bountyId", bounty.getId());
    }

    public void sendBountiesToUser(ArrayList<Bounty> bounties, @NonNull String recipientId) throws ValidationException {
        // Each bounty is validated and queued in turn; a ValidationException on one stops the
        // loop, and the earlier bounties stay queued.
        for (Bounty bounty : bounties) {
            sendBountyToUser(bounty, recipientId);
        }
    }

    public void sendBountyToList(@NonNull Bounty bounty, @NonNull UserContactList recipientList) throws ValidationException {
        // Owner-only in ACTIVE or PAUSED; the recipient list is identified only by its id in the
        // queued action.
        Validator v = new Validator(bounty, "send");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED);
        addToQueue(QueueAction.SEND_BOUNTY, "bountyId", bounty.getId(), "listId", recipientList.getId());
    }

    public void sendBountyToUser(@NonNull Bounty bounty, @NonNull String recipientId) throws ValidationException {
        // Same checks as sendBountyToList; the recipient's user id is queued under "userId".
        Validator v = new Validator(bounty, "send");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED);
        addToQueue(QueueAction.SEND_BOUNTY, "bountyId", bounty.getId(), "userId", recipientId);
    }

    void setSurveyChoice(@NonNull Bounty bounty, @NonNull Survey.Option option, boolean autoUpdate) throws ValidationException {
        // Precondition: after markSurveyCompleted the bounty must hold a Work object, since it is
        // read below without a null check. The work status, progress, start and completion times
        // are then merged into the work node of the copy getBountyRef picks.
        bounty.markSurveyCompleted();
        Bounty.Work work = bounty.getWork();
        Map<String, Object> updates = new HashMap<>();
        updates.put("status", work.getStatus());
        updates.put("progress", work.getProgress());
        updates.put("workStartedAt", work.getWorkStartedAt());
        updates.put("workCompletedAt", work.getWorkCompletedAt());
        getBountyRef(bounty).child("work").updateChildren(updates);
        // The ref is captured in a final local so the asynchronous callback writes to the same
        // copy as the work update above.
        final DatabaseReference bountyRef = getBountyRef(bounty);
        // With autoUpdate, the stored survey result is loaded, the chosen option is added to it
        // locally, and the whole summary is rewritten with it. Nothing happens when no survey
        // result is stored, and the result is not written back to the surveys tree here.
        if (autoUpdate) {
            getSurveyResult(bounty.getId(), pr -> {
                if (pr.hasData()) {
                    Survey.SurveyResult surveyResult = pr.getData();
                    surveyResult.addAnswer(option, null);
                    Bounty.Summary summary = ObjectUtil.firstNonNull(bounty.getSummary(), new Bounty.Summary());
                    summary.setSurveyResult(surveyResult);
                    // The progress state is set to IN_PROGRESS only when the summary has none yet,
                    // so a later state is not overwritten.
                    if (summary.getProgressState() == null) {
                        summary.setProgressState(Bounty.ProgressState.IN_PROGRESS.name());
                    }
                    bounty.setSummary(summary);
                    bountyRef.child("summary").setValue(summary);
                }
            });
        }
    }

    @NonNull
    public DatabaseReference setupNewBounty(@NonNull Bounty bounty) {
        // Pushes a new key under the outbound folder and adopts it as the bounty id; createBounty
        // writes the node itself later. The type and parent must already be set, because
        // getOutboundRef uses them to choose the folder.
        DatabaseReference ref = getOutboundRef(bounty).push();
        bounty.setId(ref.getKey());
        return ref;
    }

    public void simulateSurvey(@NonNull Bounty bounty) throws ValidationException {
        // Owner-only in ACTIVE or PAUSED; only SIMULATE_BOUNTY is queued.
        Validator v = new Validator(bounty, "simulate");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED);
        addToQueue(QueueAction.SIMULATE_BOUNTY, "bountyId", bounty.getId());
    }

    public void toggleBadgeType(Bounty bounty, Badges.BadgeType type, boolean enable) throws ValidationException {
        // No ownership check; allowed in ACTIVE, PAUSED or CLOSED.
        Validator.requireState(new Validator(bounty, "editBadge"), Bounty.BountyState.ACTIVE,
                Bounty.BountyState.PAUSED, Bounty.BountyState.CLOSED);
        // The ref is resolved before updateBadges runs, so a ValidationException from getBountyRef
        // leaves the local badges untouched; afterwards the whole badges value is written to that
        // copy.
        DatabaseReference bountyRef = getBountyRef(bounty);
        BountyUtils.updateBadges(getContext(), bounty, type, enable);
        bountyRef.child("badges").setValue(bounty.getBadges());
        addToQueue(QueueAction.BOUNTY_EDIT_BADGE, "bountyId", bounty.getId(), "badgeType", type, "mark", enable);
    }

    public void toggleLikedState(@NonNull Bounty bounty, boolean likedState) throws ValidationException {
        // likedState is the state before the toggle. True means the bounty is liked now, so
        // likedAt is cleared and the count goes down. False sets likedAt to now and raises the
        // count. The count is written to every copy, while likedAt goes only to the copy
        // getBountyRef picks.
        if (likedState) {
            bounty.setLikedAt(null);
            decreaseLikesStat(bounty);
        }
        else {
            bounty.setLikedAt(System.currentTimeMillis());
            increaseLikesStat(bounty);
        }
        getBountyRef(bounty).child("likedAt").setValue(bounty.getLikedAt());
        addToQueue(QueueAction.LIKE_BOUNTY, "bountyId", bounty.getId(), "likedAt", bounty.getLikedAt());
    }

    public void touchBounty(@NonNull Bounty bounty, Timestamp touchAt) {
        // No validation; the touch time is queued in milliseconds, or as null when none is given.
        addToQueue(QueueAction.TOUCH_BOUNTY, "bountyId", bounty.getId(), "outbound", bounty.isOutbound(),
                "touchAt", touchAt != null ? touchAt.getTime() : null);
    }

    public void unmarkBountyInteraction(@NonNull Bounty bounty, @NonNull Bounty.Interaction interaction) throws ValidationException {
        // Mirror of markBountyInteraction: interactions are rewritten only when removeInteraction
        // reports a change.
        if (!bounty.removeInteraction(interaction)) {
            return;
        }
        getBountyRef(bounty).child("interactions").setValue(bounty.getInteractions());
    }

    public void updateBounty(@NonNull Bounty bountyBefore, @NonNull Bounty bountyUpdate) throws ValidationException {
        // Owner-only diff update from DRAFT, REJECTED, RETRACTED, ACTIVE or PAUSED. For each field
        // that differs between the two objects, the new value goes to updatedFields, which is
        // written to Firebase, and an old/new record goes to changes, which is queued. If nothing
        // differs, nothing is written or queued at all.
        Validator v = new Validator(bountyBefore, "update");
        v.ensureMine();
        Validator.requireState(v, Bounty.BountyState.DRAFT, Bounty.BountyState.REJECTED,
                Bounty.BountyState.RETRACTED, Bounty.BountyState.ACTIVE, Bounty.BountyState.PAUSED);
        if (StringUtils.isEmpty(bountyBefore.getId())) {
            throw new IllegalArgumentException("No ID for bounty" + bountyBefore);
        }
        // An update with an empty id is accepted as the same bounty, so bountyId below is taken
        // from the bounty before the update.
        if (StringUtils.isNotEmpty(bountyUpdate.getId()) && !StringUtils.equals(bountyBefore.getId(), bountyUpdate.getId())) {
            throw new IllegalArgumentException("Not the same bounty: " + bountyBefore + " | " + bountyUpdate);
        }
        String bountyId = bountyBefore.getId();

        if (bountyUpdate.getAgentInfo() == null) {
            bountyUpdate.setAgentInfo(new Bounty.AgentInfo());
        }
        // Set on bountyUpdate before the comparison but added to updatedFields only after the
        // empty check, so the agent stamp alone never triggers an update.
        bountyUpdate.getAgentInfo().setEditedOn(getServices().getAgent());
        HashMap<String, Object> updatedFields = new HashMap<>();
        HashMap<String, Object> changes = new HashMap<>();
        if (!ObjectUtil.equals(bountyBefore.getDescription(), bountyUpdate.getDescription())) {
            updatedFields.put("description", bountyUpdate.getDescription());
            changes.put("description", new Change(bountyBefore.getDescription(), bountyUpdate.getDescription()).toMap());
        }
        if (!ObjectUtil.equals(bountyBefore.getReward(), bountyUpdate.getReward())) {
            updatedFields.put("reward", bountyUpdate.getReward() != null ? bountyUpdate.getReward().toMap() : null);
            changes.put("reward", new Change(bountyBefore.getReward(), bountyUpdate.getReward()).toMap());
        }
        // Distribution uses its own equality helper. A distribution change also rewrites the
        // recipients under "to" from bountyUpdate, and "to" is never compared on its own.
        if (!Bounty.Distribution.equals(bountyBefore.getDistribution(), bountyUpdate.getDistribution())) {
            updatedFields.put("distribution",
                    bountyUpdate.getDistribution() != null ? bountyUpdate.getDistribution().toMap() : null);
            changes.put("distribution", new Change(bountyBefore.getDistribution(), bountyUpdate.getDistribution()).toMap());
            updatedFields.put("to", DataUtils.toMap(bountyUpdate.getTo()));
        }
        if (!ObjectUtil.equals(bountyBefore.getAttachments(), bountyUpdate.getAttachments())) {
            updatedFields.put("attachments", bountyUpdate.getAttachments());
            changes.put("attachments", new Change(bountyBefore.getAttachments(), bountyUpdate.getAttachments()).toMap());
        }
        // Dates are compared with DateUtil.cmp rather than equals, and any nonzero result counts
        // as a change; the same holds for postAt below.
        if (DateUtil.cmp(bountyBefore.getExpiresAt(), bountyUpdate.getExpiresAt()) != 0) {
            updatedFields.put("expiresAt", bountyUpdate.getExpiresAt());
            changes.put("expiresAt", new Change(bountyBefore.getExpiresAt(), bountyUpdate.getExpiresAt()).toMap());
        }
        if (DateUtil.cmp(bountyBefore.getPostAt(), bountyUpdate.getPostAt()) != 0) {
            updatedFields.put("postAt", bountyUpdate.getPostAt());
            changes.put("postAt", new Change(bountyBefore.getPostAt(), bountyUpdate.getPostAt()).toMap());
        }
        if (!ObjectUtil.equals(bountyBefore.getOnBehalfOf(), bountyUpdate.getOnBehalfOf())) {
            updatedFields.put("onBehalfOf", bountyUpdate.getOnBehalfOf());
            changes.put("onBehalfOf", new Change(bountyBefore.getOnBehalfOf(), bountyUpdate.getOnBehalfOf()).toMap());
        }
        if (!ObjectUtil.equals(bountyBefore.getTitle(), bountyUpdate.getTitle())) {
            updatedFields.put("title", bountyUpdate.getTitle());
            changes.put("title", new Change(bountyBefore.getTitle(), bountyUpdate.getTitle()).toMap());
        }
        if (!ObjectUtil.equals(bountyBefore.getTargetUrl(), bountyUpdate.getTargetUrl())) {
            updatedFields.put("targetUrl", bountyUpdate.getTargetUrl());
            changes.put("targetUrl", new Change(bountyBefore.getTargetUrl(), bountyUpdate.getTargetUrl()).toMap());
        }
        if (!ObjectUtil.equals(bountyBefore.getTerms(), bountyUpdate.getTerms())) {
            updatedFields.put("terms", bountyUpdate.getTerms() != null ? bountyUpdate.getTerms().toMap() : null);
            changes.put("terms", new Change(bountyBefore.getTerms(), bountyUpdate.getTerms()).toMap());
        }
        if (!StringUtils.equals(bountyBefore.getListId(), bountyUpdate.getListId())) {
            updatedFields.put("listId", bountyUpdate.getListId());
            changes.put("listId", new Change(bountyBefore.getListId(), bountyUpdate.getListId()).toMap());
        }
        if (!StringUtils.equals(bountyBefore.getListCode(), bountyUpdate.getListCode())) {
            updatedFields.put("listCode", bountyUpdate.getListCode());
            changes.put("listCode", new Change(bountyBefore.getListCode(), bountyUpdate.getListCode()).toMap());
        }
        if (!ObjectUtil.equals(bountyBefore.getSummary(), bountyUpdate.getSummary())) {
            updatedFields.put("summary", bountyUpdate.getSummary());
            changes.put("summary", new Change(bountyBefore.getSummary(), bountyUpdate.getSummary()).toMap());
        }
        if (!ObjectUtil.equals(bountyBefore.getInteractions(), bountyUpdate.getInteractions())) {
            updatedFields.put("interactions", bountyUpdate.getInteractions());
            changes.put("interactions", new Change(bountyBefore.getInteractions(), bountyUpdate.getInteractions()).toMap());
        }
        if (!ObjectUtil.equals(bountyBefore.getIdentityMode(), bountyUpdate.getIdentityMode())) {
            updatedFields.put("identityMode", bountyUpdate.getIdentityMode());
            changes.put("identityMode", new Change(bountyBefore.getIdentityMode(), bountyUpdate.getIdentityMode()));
        }

        if (!ObjectUtil.equals(bountyBefore.getProduct(), bountyUpdate.getProduct())) {
            updatedFields.put("product", bountyUpdate.getProduct());
            changes.put("product", new Change(bountyBefore.getProduct(), bountyUpdate.getProduct()));
        }
        // Precondition: when the orders differ, both bounties hold an order, since both are read
        // without a null check. Status and shipping info are each recorded with old and new values
        // only when the updated order has them, and the same OrderChanges object goes into both
        // maps.
        if (!ObjectUtil.equals(bountyBefore.getOrder(), bountyUpdate.getOrder())) {
            BountyChanges.OrderChanges orderChanges = new BountyChanges.OrderChanges();
            if (bountyUpdate.getOrder().getStatus() != null) {
                BountyChanges.Changes<String> statusChanges = new BountyChanges.Changes<>();
                statusChanges.setOldValue(bountyBefore.getOrder().getStatus());
                statusChanges.setNewValue(bountyUpdate.getOrder().getStatus());
                orderChanges.setStatus(statusChanges);
            }
            if (bountyUpdate.getOrder().getShippingInfo() != null) {
                BountyChanges.Changes<ShippingInfo> shippingInfoChanges = new BountyChanges.Changes<>();
                shippingInfoChanges.setOldValue(bountyBefore.getOrder().getShippingInfo());
                shippingInfoChanges.setNewValue(bountyUpdate.getOrder().getShippingInfo());
                orderChanges.setShippingInfo(shippingInfoChanges);
            }
            updatedFields.put("order", orderChanges);
            changes.put("order", orderChanges);
        }
        if (!ObjectUtil.equals(bountyBefore.getResponseVisibilityMode(), bountyUpdate.getResponseVisibilityMode())) {
            // Compared through the response visibility mode but stored and queued under the key
            // "visibilityMode".
            updatedFields.put("visibilityMode", bountyUpdate.getResponseVisibilityMode());
            changes.put("visibilityMode", new Change(bountyBefore.getResponseVisibilityMode(), bountyUpdate.getResponseVisibilityMode()));
        }
        if (!ObjectUtil.equals(bountyBefore.getVisibility(), bountyUpdate.getVisibility())) {
            updatedFields.put("visibility", bountyUpdate.getVisibility());
            changes.put("visibility", new Change(bountyBefore.getVisibility(), bountyUpdate.getVisibility()));
        }
        if (updatedFields.isEmpty()) {
            Timber.i("Nothing really changed in bounty %s", bountyId);
            return;
        }
        // One timestamp serves editedAt and the updatedAt and priority refresh below. Drafts get
        // no editedAt, but their updatedAt and priority still move.
        long editedAt = System.currentTimeMillis();
        if (!bountyUpdate.getStateAsEnum().isDraft()) {
            bountyUpdate.setEditedAt(editedAt);
            updatedFields.put("editedAt", editedAt);
            changes.put("editedAt", editedAt);
        }
        // A slash path inside updateChildren updates only that nested field, so the rest of
        // agentInfo in Firebase is left alone.
        updatedFields.put("agentInfo/editedOn", bountyUpdate.getAgentInfo().getEditedOn());

        Timber.i("updating bounty with: %s", updatedFields);
        // Written at bountyBefore's location. bountyUpdate's id is only compared, never used to
        // choose where to write.
        getOutboundBountyRef(bountyBefore).updateChildren(updatedFields);
        updateBountyTimestamp(bountyBefore, editedAt);
        addToQueue(QueueAction.UPDATE_BOUNTY, "bountyId", bountyId, "changes", changes);
    }

    void updateBountyTimestamp(@NonNull Bounty bounty, long timestamp) {
        bounty.setUpdatedAt(timestamp);
        updatePriority(bounty);
    }

    /**
     * Renumbers children in list order from 0 and writes each child's orderInParentSortKey under
     * the parent's sub-bounty tree. Children missing from the list keep their old keys.
     * createBounty gives new children 0, -1, -2 and so on, so they sort before children renumbered
     * here from 1 upward.
     */
    public void updateOrderInParent(@NonNull Bounty parentBounty, @NonNull List<String> orderedBountyIds) {
        // getRef() drops the ordering added by getBountySubbounties and gives the writable parent
        // node.
        DatabaseReference ref = getBountySubbounties(parentBounty).getRef();
        // Each index j becomes that child's sort key. A queued UPDATE_BOUNTY action is sent per
        // child, under that child's id.
        for (int j = 0; j < orderedBountyIds.size(); j++) {
            String sortKey = KeyUtils.getParentOrderSortKey(parentBounty.getId(), j);
            ref.child(orderedBountyIds.get(j)).child("bounty").child("orderInParentSortKey").setValue(sortKey);
            addToQueue(QueueAction.UPDATE_BOUNTY, "bountyId", orderedBountyIds.get(j), "orderInParentSortKey",
                    sortKey);
        }
    }

    public void updateOrderStatus(@NonNull Bounty bounty, Bounty.Order.OrderStatus status) throws ValidationException {
        // Only ACTIVE orders, with no ownership check and no local or Firebase write; the status
        // is queued as its toString value.
        Validator v = new Validator(bounty, "order-status");
        Validator.requireState(v, Bounty.BountyState.ACTIVE);
        v.assertTrue(bounty.getTypeAsEnum() == Bounty.BountyType.ORDER, "Must be order");
        addToQueue(QueueAction.ORDER_STATUS, "bountyId", bounty.getId(), "orderStatus", status.toString());
    }

    public void workCompletedOnBounty(@NonNull Bounty bounty) throws ValidationException {
        // Non-owner only, and only while ACTIVE: unlike starting, pausing or reporting progress,
        // completing is refused on a SEALED bounty. Work must be APPLIED, ACCEPTED, WORKING or
        // PAUSED.
        Validator v = new Validator(bounty, "work_done");
        v.ensureNotMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE);
        Validator.requireWorkStatus(v, Bounty.Work.Status.APPLIED, Bounty.Work.Status.ACCEPTED,
                Bounty.Work.Status.WORKING, Bounty.Work.Status.PAUSED);
        if (bounty.getWork() == null) {
            bounty.setWork(new Bounty.Work());
        }

        Bounty.Work work = bounty.getWork();
        // COMPLETED and the completion time are merged into the inbound work node; other work
        // fields such as progress stay as they were.
        work.setStatus(Bounty.Work.Status.COMPLETED.toString());
        work.setWorkCompletedAt(System.currentTimeMillis());
        Map<String, Object> updates = new HashMap<>();
        updates.put("status", work.getStatus());
        updates.put("workCompletedAt", work.getWorkCompletedAt());
        getInboundBountyRef(bounty).child("work").updateChildren(updates);

        addToQueue(QueueAction.WORK_COMPLETED_BOUNTY, "bountyId", bounty.getId());
    }

    public void workPausedOnBounty(@NonNull Bounty bounty) throws ValidationException {
        // Only WORKING can pause, while the bounty is ACTIVE or SEALED; PAUSED and the pause time
        // are merged into the inbound work node.
        Validator v = new Validator(bounty, "work_paused");
        v.ensureNotMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.SEALED);
        Validator.requireWorkStatus(v, Bounty.Work.Status.WORKING);
        if (bounty.getWork() == null) {
            bounty.setWork(new Bounty.Work());
        }

        Bounty.Work work = bounty.getWork();
        work.setStatus(Bounty.Work.Status.PAUSED.toString());
        work.setWorkPausedAt(System.currentTimeMillis());
        Map<String, Object> updates = new HashMap<>();
        updates.put("status", work.getStatus());
        updates.put("workPausedAt", work.getWorkPausedAt());
        getInboundBountyRef(bounty).child("work").updateChildren(updates);

        addToQueue(QueueAction.WORK_PAUSED_BOUNTY, "bountyId", bounty.getId());
    }

    public void workProgressOnBounty(@NonNull Bounty bounty, Float progressPercentage, String comment) throws ValidationException {
        // Progress may be reported by a non-owner in any work status from APPLIED to COMPLETED
        // while the bounty is ACTIVE or SEALED, and the status itself is never changed here.
        Validator v = new Validator(bounty, "work_progress");
        v.ensureNotMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.SEALED);
        Validator.requireWorkStatus(v, Bounty.Work.Status.APPLIED, Bounty.Work.Status.ACCEPTED,
                Bounty.Work.Status.WORKING, Bounty.Work.Status.PAUSED, Bounty.Work.Status.COMPLETED);
        if (bounty.getWork() == null) {
            bounty.setWork(new Bounty.Work());
        }

        Bounty.Work work = bounty.getWork();
        // With a null percentage neither local field changes, the update map stays empty and only
        // the note is queued. A value such as 0.5f is stored as progress 0.5 together with the
        // current time.
        if (progressPercentage != null) {
            work.setProgress(progressPercentage);
            work.setProgressUpdatedAt(System.currentTimeMillis());
        }
        Map<String, Object> updates = new HashMap<>();
        if (progressPercentage != null) {
            updates.put("progress", progressPercentage);
            updates.put("progressUpdatedAt", work.getProgressUpdatedAt());
        }
        getInboundBountyRef(bounty).child("work").updateChildren(updates);

        addToQueue(QueueAction.WORK_PROGRESS_BOUNTY, "bountyId", bounty.getId(), "progress", progressPercentage,
                "note", comment);
    }

    public void workStartedOnBounty(@NonNull Bounty bounty) throws ValidationException {
        // Starting is allowed from APPLIED, ACCEPTED, PAUSED or COMPLETED but not from WORKING, so
        // a restart after a pause or a completion overwrites workStartedAt with the new time.
        Validator v = new Validator(bounty, "work_started");
        v.ensureNotMine();
        Validator.requireState(v, Bounty.BountyState.ACTIVE, Bounty.BountyState.SEALED);
        Validator.requireWorkStatus(v, Bounty.Work.Status.APPLIED, Bounty.Work.Status.ACCEPTED,
                Bounty.Work.Status.PAUSED, Bounty.Work.Status.COMPLETED);
        if (bounty.getWork() == null) {
            bounty.setWork(new Bounty.Work());
        }

        Bounty.Work work = bounty.getWork();
        work.setStatus(Bounty.Work.Status.WORKING.toString());
        work.setWorkStartedAt(System.currentTimeMillis());
        Map<String, Object> updates = new HashMap<>();
        updates.put("status", work.getStatus());
        updates.put("workStartedAt", work.getWorkStartedAt());
        getInboundBountyRef(bounty).child("work").updateChildren(updates);

        addToQueue(QueueAction.WORK_STARTED_BOUNTY, "bountyId", bounty.getId());
    }

    /**
     * A consumer whose accept may throw ValidationException, so a step that runs these validated
     * operations can be passed as a callback.
     */
    public interface ValidatedConsumer<T> {
        void accept(T t) throws ValidationException;
    }

    /**
     * Inner, non-static class, so it can call the service's isMyBounty, isSharedWithCompany and
     * isOutboundBounty. It holds the bounty under check and an op name, which appears in every
     * ValidationException and in the analytics event name bounty_<op>.
     */
    class Validator {
        @NonNull
        private final Bounty bounty;
        @NonNull
        private final String op;

        Validator(@NonNull Bounty bounty, @NonNull String op) {
            this.bounty = bounty;
            this.op = op;
        }

        /**
         * For operations without a bounty, such as placeOrder: a new empty Bounty lets assertTrue
         * still build its exception; state and ownership checks would examine that empty Bounty.
         */
        Validator(@NonNull String op) {
            this.bounty = new Bounty();
            this.op = op;
        }

        /**
         * Static forwarders called as Validator.requireState(v, ...) throughout the service; each
         * passes straight to the instance check.
         */
        static void requireState(Validator v, Bounty.BountyState... states) throws ValidationException {
            v.ensureState(states);
        }

        static void requireWorkStatus(Validator v, Bounty.Work.Status... states) throws ValidationException {
            v.ensureWorkStatus(states);
        }

        /**
         * Passes when the current state equals any of the given states. Otherwise it logs the
         * operation, bounty id and raw state string through Analytics.logInvalidOperation and
         * throws. With no states given, every call fails.
         */
        private void ensureState(@NonNull Bounty.BountyState... states) throws ValidationException {
            Bounty.BountyState current = bounty.getStateAsEnum();
            for (Bounty.BountyState state : states) {
                if (current == state) {
                    return;
                }
            }
            Analytics.logInvalidOperation("bounty_" + op, "bounty", bounty.getId(), "bad_state:" + bounty.getState());
            throw new ValidationException(bounty, op, "Cannot " + op + " when " + current);
        }

        private void ensureWorkStatus(@NonNull Bounty.Work.Status... states) throws ValidationException {
            // A bounty without a Work object counts as NONE, which is the status
            // applyAsParticipantToBounty requires.
            Bounty.Work.Status current = bounty.getWork() != null ? bounty.getWork().getStatusAsEnum() :
                    Bounty.Work.Status.NONE;
            for (Bounty.Work.Status state : states) {
                if (current == state) {
                    return;
                }
            }
            Analytics.logInvalidOperation("bounty_" + op, "bounty", bounty.getId(), "bad_state:" + current);
            throw new ValidationException(bounty, op, "Cannot " + op + " when " + current);
        }

        void assertTrue(boolean bool, String message) throws ValidationException {
            if (!bool) {
                throw new ValidationException(bounty, op, message);
            }
        }

        void ensureMine() throws ValidationException {
            // Company-shared bounties pass without a creator check, so for them the owner-only
            // operations do not depend on who created the bounty.
            if (isSharedWithCompany(bounty)) {
                return;
            }
            if (!isMyBounty(bounty)) {
                Analytics.logInvalidOperation("bounty_" + op, "bounty", bounty.getId(), "not_mine");
                throw new ValidationException(bounty, op, "Not your bounty");
            }
        }

        void ensureNotMine() throws ValidationException {
            // No company exemption here: a company-shared bounty created by the current user still
            // fails this check.
            if (isMyBounty(bounty)) {
                Analytics.logInvalidOperation("bounty_" + op, "bounty", bounty.getId(), "is_mine");
                throw new ValidationException(bounty, op, "It's my bounty");
            }
        }

        void ensureNotOutbound() throws ValidationException {
            // Checks only the outbound flag, not the creator, so a bounty loaded through
            // getOutgoingBounty fails it even when shared with a company.
            if (isOutboundBounty(bounty)) {
                Analytics.logInvalidOperation("bounty_" + op, "bounty", bounty.getId(), "is_outbound");
                throw new ValidationException(bounty, op, "It's outbound bounty");
            }
        }

    }
}
