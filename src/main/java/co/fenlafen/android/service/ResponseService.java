/*
 * Stores and changes bounty responses in the Firebase Realtime Database and sends most user
 * actions to a server queue with addToQueue. A public action usually builds a ResponseValidator to
 * check the response id, its state and its ownership. It then changes the local model, writes the
 * same change to each database location that holds the response, and queues a QueueAction with the
 * parameters. getResponseRefs finds those locations: the inbound copy for any response that is not
 * a draft, and for my own responses the sent-items card plus, when the bounty is stored in
 * Firebase, the bounty's outboundResponses child. OutboundResponse wraps a bounty and one of my
 * responses, and handles creating the response with a pushed id, saving it with a priority to its
 * outbound locations, patching it and removing it. Model objects are changed in place before the
 * server confirms anything.
 */
package co.fenlafen.android.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.events.ResponseWriteFailedEvent;
import co.fenlafen.android.model.Applicant;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.CardRichKey;
import co.fenlafen.android.model.Change;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.EntityType;
import co.fenlafen.android.model.IdentityMode;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.model.RecommendationResponse;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.model.User;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.KeyUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.PointsUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Service that deals with responses.
 */
public class ResponseService extends BaseService {
    /**
     * Package-private, so only code in this package creates the service; the Services container
     * gives access to the user and bounty services used throughout.
     */
    ResponseService(final Services services) {
        super(services);
    }

    /**
     * Adjust comment count response stat.
     */
    private void adjustCommentStat(@NonNull final Bounty bounty,
                                   @NonNull final BountyResponse response,
                                   final int increment) {
        // A response that has no stats object gets a new ResponseStats, so the increment starts
        // from that object's default count and the getter chain below cannot hit null.
        if (response.getStats() == null) {
            response.setStats(new BountyResponse.ResponseStats());
        }

        // The value written is an absolute count computed from the local copy, not a database
        // increment; for example a local count of 3 with increment -1 writes 2 to every location.
        int commentCount = response.getStats().getCommentCount() + increment;
        response.getStats().setCommentCount(commentCount);

        // Every location from getResponseRefs gets the same number, so the inbound copy and my
        // sent copies stay in step; for someone else's draft the map is empty and nothing is
        // written.
        for (DatabaseReference ref : getResponseRefs(bounty, response).values()) {
            ref.child("stats/commentCount").setValue(commentCount);
        }

        //need to recalculating some sort keys
        updateSortKeys(bounty, response, BountyResponse.SortKey.SORT_ORDER_DISCUSSED);
    }

    /**
     * Adjust likes count response stat.
     */
    private void adjustLikesStat(@NonNull final Bounty bounty,
                                 @NonNull final BountyResponse response,
                                 final int increment) {
        // Same pattern as the comment counter: a missing stats object is created first so the
        // increment has something to start from.
        if (response.getStats() == null) {
            response.setStats(new BountyResponse.ResponseStats());
        }

        // Computed locally and written as an absolute value; for example 5 likes with increment 1
        // stores 6 in the model and in each ref.
        int likesCount = response.getStats().getLikesCount() + increment;
        response.getStats().setLikesCount(likesCount);

        // After the likes count is written to each location, the popular sort key on the inbound
        // copy is rebuilt from the new count.
        for (DatabaseReference ref : getResponseRefs(bounty, response).values()) {
            ref.child("stats/likesCount").setValue(likesCount);
        }

        //need to recalculating some sort keys
        updateSortKeys(bounty, response, BountyResponse.SortKey.SORT_ORDER_POPULAR);
    }

    /**
     * Returns a wrapper around the bounty's existing outbound response, or around a new one when
     * there is none; the recommendation methods below use it so they always work on a single
     * response.
     */
    @NonNull
    private OutboundResponse ensureSingleResponse(@NonNull final Bounty bounty) throws ValidationException {
        BountyResponse response = null;
        // find the response

        if (bounty.getOutboundResponses() != null && !bounty.getOutboundResponses().isEmpty()) {
            // Only the first entry the map's iterator returns is used; any other outbound
            // responses on the bounty are ignored.
            Map.Entry<String, BountyResponse> entry = bounty.getOutboundResponses().entrySet().iterator().next();

            response = entry.getValue();

            // A response read as a map value may lack its id, so the map key is copied in; the
            // ref-building code reads getId and would fail without it.
            if (response.getId() == null) {
                response.setId(entry.getKey());
            }
        }

        if (response != null) {
            return new OutboundResponse(bounty, response);
        } else {
            // newResponse pushes a new id and registers the response in the bounty's
            // outboundResponses map, but nothing is written to the database until the caller saves
            // or patches it.
            OutboundResponse outboundResponse = new OutboundResponse(bounty);
            outboundResponse.newResponse();
            return outboundResponse;
        }
    }

    /**
     * Routes by the bounty's effective response key rather than its id, so inbound responses are
     * grouped under that key.
     */
    @NonNull
    private DatabaseReference getInboundResponseRef(@NonNull final Bounty bounty,
                                                    @NonNull final BountyResponse response) {
        return getInboundResponseRef(bounty.getEffectiveResponseKey(), response.getId());
    }

    @NonNull
    private DatabaseReference getInboundResponseRef(@NonNull final String bountyOrResponseKey,
                                                    @NonNull final String responseId) {
        // Resolves to bountyResponses/{ownerId}/<key>/<responseId>/response through
        // getResponseCardRef and getResponseRef.
        return getResponseRef(bountyOrResponseKey, responseId, ResponseRefType.INBOUND_GLOBAL);
    }

    /**
     * Collection of inbound response cards for one bounty key; the {ownerId} placeholder is kept
     * in the path string as written and is resolved by getDBRef.
     */
    private DatabaseReference getInboundResponsesRef(final String bountyResponseKey) {
        return getDBRef("bountyResponses/{ownerId}/" + bountyResponseKey);
    }

    /**
     * Path to single outboundResponse.
     */
    private Map<ResponseRefType, DatabaseReference> getOutboundResponseRefs(@NonNull final Bounty bounty,
                                                                            @NonNull final BountyResponse response) {
        // Builds only the locations that belong to the sender; it does not include the inbound
        // copy.
        final HashMap<ResponseRefType, DatabaseReference> refs = new HashMap<>();

        // The copy inside the bounty's own outboundResponses node is added only when the bounty
        // itself is stored in Firebase.
        if (bounty.isStoredInFirebase()) {
            DatabaseReference bountyRef = getBountyOutboundResponsesRef(bounty).child(response.getId());
            refs.put(ResponseRefType.SENT_IN_BOUNTY, bountyRef);
        }

        // The sent-items entry is a card at mySent/<responseId>, and the response sits under its
        // "response" child; saveResponse writes the parent card because isCard is true for
        // SENT_ITEMS.
        DatabaseReference responseRef = getMySentRef()
                .child(response.getId())
                .child("response");
        refs.put(ResponseRefType.SENT_ITEMS, responseRef);


        return refs;
    }

    /**
     * Only INBOUND_GLOBAL has a card path here; the outbound types throw a RuntimeException
     * because their refs are built in getOutboundResponseRefs instead.
     */
    @NonNull
    private DatabaseReference getResponseCardRef(@NonNull final String bountyOrResponseKey,
                                                 @NonNull final String responseId,
                                                 final ResponseRefType responseType) {
        switch (responseType) {
            case INBOUND_GLOBAL:
                return getInboundResponsesRef(bountyOrResponseKey).child(responseId);

            case SENT_ITEMS:
            case SENT_IN_BOUNTY:
            default:
                throw new RuntimeException("Should never get here");
        }
    }

    /**
     * Adds the "response" child, so the ref points at the response object inside its inbound card
     * rather than at the card.
     */
    @NonNull
    private DatabaseReference getResponseRef(@NonNull final String bountyOrResponseKey /*routing key*/,
                                             @NonNull final String responseId,
                                             final ResponseRefType responseType) {
        return getResponseCardRef(bountyOrResponseKey, responseId, responseType)
                .child("response");
    }

    /**
     * Return a map of all refs for the response.
     */
    private Map<ResponseRefType, DatabaseReference> getResponseRefs(@NonNull final Bounty bounty,
                                                                    @NonNull final BountyResponse response) {
        // Result can hold zero to three entries, keyed by location type, so callers can loop over
        // whichever copies exist.
        final HashMap<ResponseRefType, DatabaseReference> refs = new HashMap<>();

        // Drafts are kept out of the inbound location; until a response leaves the draft state,
        // only its outbound copies exist.
        if (!response.getStateAsEnum().isDraft()) {
            refs.put(ResponseRefType.INBOUND_GLOBAL, getInboundResponseRef(bounty, response));
        }

        // Outbound locations are added only when the creator is the current user; for someone
        // else's active response only the inbound ref is returned.
        if (isMyResponse(response)) {
            refs.putAll(getOutboundResponseRefs(bounty, response));
        }

        return refs;
    }

    /**
     * Ownership is decided by the response's creator alone, as judged by UserService.isMe.
     */
    private boolean isMyResponse(final BountyResponse response) {
        return getServices().getUserService().isMe(response.getCreator());
    }

    /**
     * Stamps the bounty with the current wall-clock time in milliseconds through BountyService.
     */
    private void updateBountyModifiedTimestamp(@NonNull Bounty bounty) {
        getServices().getBountyService().updateBountyTimestamp(bounty, System.currentTimeMillis());
    }

    /**
     * The state field is patched at the refs worked out from the response's old state, because
     * response.setState runs only after the writes; for example, going from DRAFT to ACTIVE writes
     * the new state to the outbound copies but not to the inbound one.
     */
    private void updateResponseState(@NonNull Bounty bounty, @NonNull BountyResponse response, @NonNull BountyResponse.ResponseState state) throws ValidationException {
        final BountyResponse.ResponseState oldState = response.getStateAsEnum();

        // The wrapper is built before any write, so a null bounty throws ValidationException
        // before the database is touched; its constructor also clears the author when the identity
        // mode is REAL.
        OutboundResponse responseModel = new OutboundResponse(bounty, response);
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("state", state.toString());
        for (DatabaseReference ref : getResponseRefs(bounty, response).values()) {
            ref.updateChildren(updates);
        }

        response.setState(state.toString());

        // The outbound priority is rebuilt only when the change crosses the draft boundary; ACTIVE
        // to ACKED keeps it, while DRAFT to ACTIVE or ACTIVE to RETRACTED does not.
        if (state.isDraft() != oldState.isDraft()) {
            responseModel.updateOutboundPriority();
        }
    }

    /**
     * Update the given sort keys of the inbound response.
     */
    private void updateSortKeys(@NonNull Bounty bounty, @NonNull BountyResponse response, BountyResponse.SortKey... sortKey) {
        // Key info is read from the response as it is now, so callers must update stats or rating
        // on the model before calling this, or the sort keys will reflect the old values.
        KeyUtils.ResponseKeyInfo keyInfo = KeyUtils.ResponseKeyInfo.forResponse(response);
        // Only the inbound copy gets sort keys; the map from KeyUtils.getSortKeys is applied with
        // updateChildren, so only the listed keys change.
        getInboundResponseRef(bounty, response).updateChildren(KeyUtils.getSortKeys(keyInfo, sortKey));
    }

    /**
     * Allowed only from ACTIVE, ACKED or PROGRESSING; any other state throws before anything is
     * written or queued.
     */
    public void acceptResponse(@NonNull Bounty bounty, @NonNull BountyResponse response) throws ValidationException {
        ResponseValidator.requireState(new ResponseValidator(response, "accept"), new BountyResponse.ResponseState[]{BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING});
        updateResponseState(bounty, response, BountyResponse.ResponseState.ACCEPTED);
        addToQueue(QueueAction.ACCEPT_RESPONSE, "responseId", response.getId());
    }

    /**
     * Mark response as acknowledged
     */
    public void ackResponse(@NonNull Bounty bounty, @NonNull BountyResponse response) throws ValidationException {
        // Only an ACTIVE response can be acknowledged; the state is written first and the server
        // is told afterwards through the queue.
        ResponseValidator.requireState(new ResponseValidator(response, "ack"), new BountyResponse.ResponseState[]{BountyResponse.ResponseState.ACTIVE});
        updateResponseState(bounty, response, BountyResponse.ResponseState.ACKED);
        addToQueue(QueueAction.ACK_RESPONSE, "responseId", response.getId());
    }

    /**
     * Add comment to a bounty response
     */
    public void addComment(@NonNull Bounty bounty, @NonNull BountyResponse response, Comment comment) {
        // Tags the comment as a response comment keyed by the response id and sets the author to
        // the bounty's myself identity; storing and queueing are left to
        // BountyService.addCommentInternal.
        comment.setCommentType(EntityType.RESPONSE.toString());
        comment.setEntityId(response.getId());
        comment.setAuthor(bounty.getMyself());

        getServices().getBountyService().addCommentInternal(comment);
    }

    /**
     * One timestamp is used for the model, the database field, the favorites priority and the
     * queued parameter, so all four agree.
     */
    public void addToFavorites(@NonNull Bounty bounty, BountyResponse response) {
        long now = System.currentTimeMillis();

        response.setFavoritedAt(now);
        // getResponseRef picks the sent-items copy for my own responses and the inbound copy
        // otherwise, so favoritedAt lands on the copy the current user reads.
        getResponseRef(bounty, response).child("favoritedAt").setValue(now);

        // The favorite card holds what is needed to find the response later: card type, creator
        // id, bounty id and routing response key.
        CardRichKey card = new CardRichKey();
        card.setCardType(Card.CardType.RESPONSE.toString());
        card.setCreatorId(response.getCreator().getId());
        card.setBountyId(response.getBountyInfo().getId());
        card.setResponseKey(bounty.getEffectiveResponseKey());

        // The priority comes from the time the item was added, so the favorites list can be
        // ordered by when each item was starred.
        final String priority = KeyUtils.getFavoritePriority(now);
        getServices().getUserService().getMyFavorites().child(response.getId()).setValue(card, priority);

        addToQueue(QueueAction.ADD_FAVORITE, "responseId", response.getId(), "favoritedAt", now);
    }

    /**
     * Change value of star points for the response
     */
    public void changeResponseRatingValue(@NonNull Bounty bounty, @NonNull BountyResponse response, int starPointsValue) {
        // The new star value goes only to the inbound copy in the database; PointsUtils then
        // applies the same value to the local model.
        getInboundResponseRef(bounty, response).child("rating/starPointsValue").setValue(starPointsValue);
        PointsUtils.setStarPointsValue(response, starPointsValue);

        addToQueue(QueueAction.CHANGE_RESPONSE_RATING_VALUE, "responseId", response.getId(), "starPointsValue", starPointsValue);
    }

    /**
     * Creates a new response carrying a recommendation for the applicant and saves it to the
     * outbound locations. It then returns a request Task that completes with the server's
     * RecommendationResponse, which is also passed to responseConsumer.
     */
    public Task<RecommendationResponse> createRecommendation(@NonNull Bounty bounty, @NonNull Applicant applicant, @Nullable String introNote, @NonNull Consumer<Result<RecommendationResponse>> responseConsumer) throws ValidationException {
        OutboundResponse response = new OutboundResponse(bounty);
        BountyResponse bountyResponse = response.newResponse();
        BountyResponse.Recommendation recommendation = new BountyResponse.Recommendation();
        bountyResponse.setRecommendation(recommendation);
        recommendation.setApplicant(applicant);
        bountyResponse.setNote(introNote);

        // The save happens first, so the pushed response id exists and can be sent as the
        // responseId parameter.
        response.saveResponse();
        return reqTask(RecommendationResponse.class, responseConsumer, QueueAction.CREATE_RECOMMENDATION, "bountyId",
                bounty.getId(), "applicant", applicant, "introNote", introNote, "responseId", response.getResponseId());
    }

    /**
     * Saves the caller's response and then publishes it; if publishing fails its state or
     * ownership check, the ValidationException comes after the save, so the saved copy stays in
     * the database.
     */
    public void createResponse(Bounty bounty, BountyResponse bountyResponse) throws ValidationException {
        new OutboundResponse(bounty, bountyResponse).saveResponse();
        publishResponse(bounty, bountyResponse);
    }

    /**
     * Marks the bounty's single recommendation response as DECLINED with a reason and a timestamp,
     * and creates that response first if the bounty has none.
     */
    public void declineRecommendation(@NonNull Bounty bounty, @NonNull BountyResponse.Recommendation.ApplicantDismissReason reason) throws ValidationException {
        String bId = bounty.getId();
        Timber.d("Dismiss recommendation bounty %s", bId);
        String applicantResponse = BountyResponse.Recommendation.ApplicantResponse.DECLINED.toString();
        OutboundResponse responseModel = ensureSingleResponse(bounty);
        BountyResponse.Recommendation recommendation = responseModel.getBountyResponse().ensureRecommendation();
        recommendation.setApplicantResponse(applicantResponse);
        recommendation.setApplicantDismissReason(reason.toString());
        recommendation.setApplicantRespondedAt(System.currentTimeMillis());

        // The patch repeats the values just set on the model, so the recommendation fields in the
        // database match the local object.
        Map<String, Object> updates = new HashMap<>();
        updates.put("applicantResponse", applicantResponse);
        updates.put("applicantDismissReason", reason.toString());
        updates.put("applicantRespondedAt", recommendation.getApplicantRespondedAt());

        responseModel.updateRecommendation(updates);

        updateBountyModifiedTimestamp(bounty);
        // TALENT_INTEREST is queued for declining, for showing interest and for undoing a decline;
        // the server tells them apart by applicantResponse.
        addToQueue(QueueAction.TALENT_INTEREST, "bountyId", bId, "bountyResponseId", responseModel.getResponseId(),
                "applicantResponse", applicantResponse, "applicantDismissReason", reason.toString());
    }

    /**
     * Decrements the comment count by one and writes the new total to every copy of the response.
     */
    public void decreaseCommentStat(@NonNull Bounty bounty, @NonNull BountyResponse response) {
        adjustCommentStat(bounty, response, -1);
    }

    /**
     * Decrements the likes count by one, writes it to every copy and rebuilds the popular sort
     * key.
     */
    public void decreaseLikesStat(@NonNull Bounty bounty, @NonNull BountyResponse response) {
        adjustLikesStat(bounty, response, -1);
    }

    /**
     * Remove response from the bounty and my sent items
     */
    public void deleteResponse(@NonNull Bounty bounty, @NonNull BountyResponse response, boolean force) throws ValidationException {
        // The validator is created first, so a response without an id throws before the force flag
        // is checked.
        ResponseValidator responseValidator = new ResponseValidator(response, "delete");
        // force skips the state check; the survey path uses it to remove an already published
        // choice response. The ownership check below still runs.
        if (!force) {
            ResponseValidator.requireState(responseValidator, new BountyResponse.ResponseState[]{
                    BountyResponse.ResponseState.DRAFT,
                    BountyResponse.ResponseState.RETRACTED,
                    BountyResponse.ResponseState.REJECTED,
                    BountyResponse.ResponseState.REFUSED});
        }
        responseValidator.ensureMine();
        // Removes the response from the bounty's map and from its outbound locations only; the
        // inbound copy is left for the server to handle through the queued DELETE_RESPONSE.
        new OutboundResponse(bounty, response).removeResponse();
        addToQueue(QueueAction.DELETE_RESPONSE, "bountyId", bounty.getId(), "responseId", response.getId());
    }

    /**
     * Demote the response.
     * Only from some states
     */
    public void demoteResponse(@NonNull Bounty bounty, @NonNull BountyResponse response) throws ValidationException {
        // Demoting is allowed from all the listed states, including drafts; nothing changes
        // locally, and the server does the work from the queued action.
        ResponseValidator.requireState(new ResponseValidator(response, "demote"), new BountyResponse.ResponseState[]{
                BountyResponse.ResponseState.DRAFT,
                BountyResponse.ResponseState.PENDING,
                BountyResponse.ResponseState.ACTIVE,
                BountyResponse.ResponseState.ACKED,
                BountyResponse.ResponseState.REFUSED,
                BountyResponse.ResponseState.RETRACTED,
                BountyResponse.ResponseState.REJECTED});
        addToQueue(QueueAction.DEMOTE_RESPONSE, "bountyId", bounty.getId(), "responseId", response.getId());
    }

    /**
     * Outbound responses of a bounty live under the bounty's inbound ref, in its outboundResponses
     * child.
     */
    public DatabaseReference getBountyOutboundResponsesRef(final Bounty bounty) {
        return getServices().getBountyService().getInboundBountyRef(bounty).child("outboundResponses");
    }

    /**
     * Path to ordered collection comments for bounty response.
     */
    @NonNull
    public Query getBountyResponseCommentsQuery(@NonNull final String bountyResponseId) {
        // Ordered by node priority, which is how the comment list is sorted.
        return getBountyResponseCommentsRef(bountyResponseId).orderByPriority();
    }

    /**
     * Path to collection comments for bounty response.
     */
    public DatabaseReference getBountyResponseCommentsRef(@NonNull final String bountyResponseId) {
        // Response comments are grouped under comments/responses/<responseId>.
        return getCommentsRef().child("responses").child(bountyResponseId);
    }

    public Task<BountyResponse> getInboundResponse(@NonNull final String bountyOrResponseKey,
                                                   @NonNull final String responseId,
                                                   Consumer<Result<BountyResponse>> responseConsumer) {
        // One read of the inbound copy mapped to BountyResponse; addConsumer attaches the callback
        // and returns the typed Task.
        Task responseTask = getAsync(getResponseRef(bountyOrResponseKey, responseId, ResponseRefType.INBOUND_GLOBAL), BountyResponse.class);
        return addConsumer(responseTask, responseConsumer);
    }

    public Query getInboundResponsesByBountySortedBy(@NonNull final Bounty bounty, @NonNull BountyResponse.SortKey sortKey) {
        // Starts from all inbound cards stored under the bounty's effective response key.
        Query query = getInboundResponsesRef(bounty.getEffectiveResponseKey());

        //should we fetch only my responses?
        if (bounty.getTypeAsEnum().getBehaviour().isOnlyPrivateResponses() && !getServices().getBountyService().isMyBounty(bounty)) {
            // For bounty types whose behaviour allows only private responses, a viewer who is not
            // the bounty owner sees only their own responses; in that case the requested sortKey
            // is ignored.
            query = query.orderByChild("response/creator").equalTo(getMyUserId());
        } else {
            // Otherwise results are ordered by the named sort key child inside each card's
            // response.
            query = query.orderByChild("response/" + sortKey.getSortKeyName());
        }

        return query;
    }

    /**
     * The Boolean may be null; null or false both choose the inbound card, and only true chooses
     * my sent-items card.
     */
    public DatabaseReference getResponseCardRef(@NonNull final String bountyOrResponseKey /*routing key*/,
                                                String responseId,
                                                final Boolean isResponseSent) {
        // Sent items are keyed by response id alone, so the routing key is not used on this path.
        if (isResponseSent != null && isResponseSent) {
            return getMySentRef().child(responseId);
        }

        return getResponseCardRef(bountyOrResponseKey, responseId, ResponseRefType.INBOUND_GLOBAL);
    }

    /**
     * Returns the response inside my sent-items card for my own responses, and the inbound copy
     * for anyone else's; the favorites methods read and write through it.
     */
    @NonNull
    public DatabaseReference getResponseRef(@NonNull Bounty bounty, @NonNull BountyResponse response) {
        if (isMyResponse(response)) {
            return getMySentRef().child(response.getId()).child("response");
        } else {
            return getResponseRef(bounty.getEffectiveResponseKey(), response.getId(), ResponseRefType.INBOUND_GLOBAL);
        }
    }

    public void increaseCommentStat(@NonNull final Bounty bounty, @NonNull BountyResponse response) {
        adjustCommentStat(bounty, response, 1);
    }

    public void increaseLikesStat(@NonNull final Bounty bounty, @NonNull final BountyResponse response) {
        adjustLikesStat(bounty, response, 1);
    }

    /**
     * Pin the response at the top of responses.
     */
    public void pinToTop(@NonNull BountyResponse response, boolean pinned) throws ValidationException {
        // Pinning needs an id and one of the listed live states; nothing is changed locally and
        // only the queued action carries the change.
        ResponseValidator responseValidator = new ResponseValidator(response, "pinToTop");
        ResponseValidator.requireState(responseValidator, new BountyResponse.ResponseState[]{
                BountyResponse.ResponseState.ACTIVE,
                BountyResponse.ResponseState.ACCEPTED,
                BountyResponse.ResponseState.ACKED,
                BountyResponse.ResponseState.PAID,
                BountyResponse.ResponseState.PAYING});
        // Unpinning sends a null pinnedAt; pinning sends the current time in milliseconds.
        Long pinnedAt = pinned ? Long.valueOf(System.currentTimeMillis()) : null;
        addToQueue(QueueAction.PIN_RESPONSE, "responseId", response.getId(), "pin", pinned, "pinnedAt", pinnedAt);
    }

    /**
     * Creates a response with a pushed id and registers it on the bounty, but saves nothing;
     * createResponse saves and publishes it later.
     */
    public BountyResponse prepareNewResponse(@NonNull Bounty bounty, String note) throws ValidationException {
        BountyResponse response = new OutboundResponse(bounty).newResponse();
        response.setNote(note);
        return response;
    }

    /**
     * Copies a response onto the bounty's origin bounty. The parent bounty is fetched
     * asynchronously, and PROMOTE_RESPONSE is queued straight away without waiting for that fetch.
     */
    public void promoteResponse(@NonNull Bounty bounty, @NonNull BountyResponse response, @Nullable String note) throws ValidationException {

        if (bounty.getOriginBounty() == null) {
            // Without an origin bounty there is nothing to promote to, so the call fails before
            // any fetch or queue entry.
            throw new ValidationException(bounty, "promote-response", "no-parent");
        }

        // first fetch parent
        getServices().getBountyService()
                .getIncomingBounty(bounty.getOriginBounty().getId(), result -> {
                    if (result.hasData()) {
                        Bounty parentBounty = result.getData();

                        // A parent response whose origin id matches this response is reused, so
                        // promoting the same response again overwrites the earlier copy instead of
                        // adding another one.
                        BountyResponse parentResponse = parentBounty.getOutboundResponseByResponseOriginId(response.getId());
                        OutboundResponse outboundResponse = null;
                        BountyResponse bountyResponse;
                        try {
                            if (parentResponse != null) {
                                outboundResponse = new OutboundResponse(parentBounty, parentResponse);
                                bountyResponse = outboundResponse.getBountyResponse();
                            } else {
                                outboundResponse = new OutboundResponse(parentBounty);
                                bountyResponse = outboundResponse.newResponse();
                            }
                        } catch (ValidationException e) {
                            // In this callback ValidationException can come only from the
                            // OutboundResponse constructor, when the fetched bounty is null; it is
                            // logged and nothing is saved, but the queued action has already been
                            // added.
                            Timber.e(e);
                            return;
                        }

                        // copy recommendation
                        if (response.getRecommendation() != null) {
                            // The applicant is cloned, so the parent response gets its own object
                            // and does not share it with the source response.
                            Applicant a = AppUtil.clone(response.getRecommendation().getApplicant(), Applicant.class);
                            bountyResponse.ensureRecommendation().setApplicant(a);
                        }


                        // Records which response this copy came from;
                        // getOutboundResponseByResponseOriginId uses this field to find it on a
                        // later promotion.
                        bountyResponse.setOriginResponseId(response.getId());
                        bountyResponse.setNote(note);

                        // The save writes the parent copy to its outbound locations, with the note
                        // given to this call replacing any earlier note.
                        outboundResponse.saveResponse();
                    }
                });


        // Queued outside the callback, so the server is told even if the parent fetch returns no
        // data.
        addToQueue(QueueAction.PROMOTE_RESPONSE, "bountyId", bounty.getId(), "responseId", response.getId(), "note", note);
    }

    /**
     * Publishing is allowed from DRAFT, RETRACTED or REJECTED, and only for my own responses; the
     * state becomes ACTIVE.
     */
    public void publishResponse(@NonNull Bounty bounty, @NonNull BountyResponse makePublished) throws ValidationException {
        ResponseValidator validator = new ResponseValidator(makePublished, "publish");
        ResponseValidator.requireState(validator, new BountyResponse.ResponseState[]{BountyResponse.ResponseState.DRAFT, BountyResponse.ResponseState.RETRACTED, BountyResponse.ResponseState.REJECTED});
        validator.ensureMine();

        updateResponseState(bounty, makePublished, BountyResponse.ResponseState.ACTIVE);
        // The identity type worked out from the response's identity mode is sent, so the server
        // knows how to show the author.
        addToQueue(QueueAction.PUBLISH_RESPONSE, "bountyId", bounty.getId(), "responseId", makePublished.getId(),
                "identityType", IdentityMode.getIdentityTypeAsEnum(makePublished));
    }

    /**
     * Moves amount points from my balance into the response's rating, in the currency of
     * startingPoints only, and then posts a comment carrying that reward.
     */
    public void rateResponse(Bounty bounty, BountyResponse response,
                             String note, int amount, @NonNull Points startingPoints,
                             IdentityMode commentIdentity) throws ValidationException {
        //take [amount] of points from me and add it to the rating of the response
        //only for single point currency

        if (isRatedByMe(response.getRating())) {
            // Each user can rate a given response only once; a second call throws before any
            // points move.
            throw new ValidationException(response, "rate", "Already rated by you");
        }

        // For example, with startingPoints of 50 and an amount of 10, the rating gains 10 in that
        // currency and my balance is set to 40.
        PointCurrency pointCurrency = startingPoints.getCurrencyAsEnum();
        Points points = new Points(amount, pointCurrency);
        // addRating returns the rating with my entry added, and it replaces the response's rating
        // on the model.
        response.setRating(PointsUtils.addRating(response.getRating(), getMyUserId(), points));
        // The currency total after adding my points is what gets written to the database, not just
        // my share.
        Points responsePoints = PointsUtils.getPoints(response.getRating(), pointCurrency);

        //update firebase with new points
        for (DatabaseReference ref : getResponseRefs(bounty, response).values()) {
            ref.child("rating").child("points").child(pointCurrency.name()).setValue(responsePoints);
            // The whole userRatings map is overwritten at each location with the local copy.
            ref.child("rating").child("userRatings").setValue(response.getRating().getUserRatings());
        }

        //need to recalculating some sort keys
        updateSortKeys(bounty, response, BountyResponse.SortKey.SORT_ORDER_POPULAR);

        //remove rated points from my points
        getServices().getUserService().setMyPoints(new Points(startingPoints.getAmount() - points.getAmount(), pointCurrency));

        // The comment goes through addComment, so it gets the response type, response id and
        // author, and it carries the points as its reward.
        Comment comment = Comment.newComment(note, commentIdentity);
        comment.setReward(Reward.valueOf(points));
        addComment(bounty, response, comment);
    }

    /**
     * Mark response as refused.
     */
    public void refuseResponse(@NonNull Bounty bounty, @NonNull BountyResponse response, BountyResponse.ResponseRefusalReason refusalReason) throws ValidationException {
        // Refusal is allowed from the same states as acceptance; the reason is optional.
        ResponseValidator.requireState(new ResponseValidator(response, "refuse"), new BountyResponse.ResponseState[]{
                BountyResponse.ResponseState.ACTIVE,
                BountyResponse.ResponseState.ACKED,
                BountyResponse.ResponseState.PROGRESSING});
        // A null refusalReason is sent as a null reason parameter.
        String reason = refusalReason != null ? refusalReason.toString() : null;
        updateResponseState(bounty, response, BountyResponse.ResponseState.REFUSED);
        addToQueue(QueueAction.REFUSE_RESPONSE, "responseId", response.getId(), "reason", reason);
    }



    /**
     * Mark response as rejected.
     */
    public void rejectResponse(@NonNull Bounty bounty, @NonNull BountyResponse response, String explanation) throws ValidationException {
        // Only an ACTIVE response can be rejected; the free-text explanation is queued as the
        // reason.
        ResponseValidator.requireState(new ResponseValidator(response, "reject"), new BountyResponse.ResponseState[]{BountyResponse.ResponseState.ACTIVE});
        updateResponseState(bounty, response, BountyResponse.ResponseState.REJECTED);
        addToQueue(QueueAction.REJECT_RESPONSE, "responseId", response.getId(), "reason", explanation);
    }

    /**
     * The attachment is removed from the local list by equality, and the server is told through
     * the queue; nothing is written to the database here, and getAttachments must not be null.
     */
    public void removeAttachment(BountyResponse response, Attachments.Attachment attachment) {
        response.getAttachments().remove(attachment);
        addToQueue(QueueAction.DELETE_ATTACHMENT, "responseId", response.getId(), "attachmentId", attachment.getId());
    }

    /**
     * Clears the timestamp on the model, on the response copy and in my favorites list, then tells
     * the server.
     */
    public void removeFromFavorites(@NonNull Bounty bounty, BountyResponse response) {
        response.setFavoritedAt(null);

        getResponseRef(bounty, response).child("favoritedAt").removeValue();
        getServices().getUserService().getMyFavorites().child(response.getId()).removeValue();

        addToQueue(QueueAction.REMOVE_FAVORITE, "responseId", response.getId());
    }

    public void reportResponse(@NonNull BountyResponse response, String reason) throws ValidationException {
        // Only someone other than the creator can report a response; there is no state check.
        new ResponseValidator(response, "report").ensureNotMine();
        addToQueue(QueueAction.REPORT_RESPONSE, "responseId", response.getId(), "message", reason);
    }

    public void retractResponse(@NonNull Bounty bounty, @NonNull BountyResponse response) throws ValidationException {
        // Retracting is allowed from ACTIVE, ACKED or ACCEPTED, and only by the creator.
        ResponseValidator responseValidator = new ResponseValidator(response, "retract");
        ResponseValidator.requireState(responseValidator, new BountyResponse.ResponseState[]{
                BountyResponse.ResponseState.ACTIVE,
                BountyResponse.ResponseState.ACKED,
                BountyResponse.ResponseState.ACCEPTED});
        responseValidator.ensureMine();

        updateResponseState(bounty, response, BountyResponse.ResponseState.RETRACTED);
        addToQueue(QueueAction.RETRACT_RESPONSE, "bountyId", bounty.getId(), "responseId", response.getId());
    }

    /**
     * Like createRecommendation but fire-and-forget: it saves the new response, queues
     * SEND_RECOMMENDATION with both notes, and returns the new response id.
     */
    public String sendRecommendation(@NonNull Bounty bounty, @NonNull Applicant applicant, @Nullable String noteForTargetUser, @Nullable String note) throws ValidationException {
        OutboundResponse response = new OutboundResponse(bounty);
        BountyResponse bountyResponse = response.newResponse();
        BountyResponse.Recommendation recommendation = new BountyResponse.Recommendation();
        bountyResponse.setRecommendation(recommendation);
        recommendation.setApplicant(applicant);
        bountyResponse.setNote(noteForTargetUser);

        response.saveResponse();

        addToQueue(QueueAction.SEND_RECOMMENDATION, "bountyId", bounty.getId(), "applicant", applicant, "introNote", noteForTargetUser,
                "helloNote", note, "responseId", response.getResponseId());
        return response.getResponseId();
    }

    /**
     * Creates, saves and publishes a text response in one call and returns its pushed id.
     */
    public String sendResponse(@NonNull Bounty bounty, String text) throws ValidationException {
        OutboundResponse response = new OutboundResponse(bounty);
        BountyResponse bountyResponse = response.newResponse();
        bountyResponse.setNote(text);
        response.saveResponse();
        publishResponse(bounty, bountyResponse);
        return response.getResponseId();
    }

    /**
     * Only queues the raw text; no local response or id is created.
     */
    public void sendResponseDirectly(@NonNull Bounty bounty, String response) {
        addToQueue(QueueAction.SEND_RESPONSE, "bountyId", bounty.getId(), "response", response);
    }

    /**
     * Send or remove survey response by me.
     */
    public String sendSurveyResponse(@NonNull Bounty bounty, @NonNull Survey.Option selectedOption) throws ValidationException {
        // Uses BountyService's inner Validator, so the bounty checks and their error reporting
        // come from that service.
        BountyService.Validator validator = getServices().getBountyService().new Validator(bounty, "survey-response");
        validator.ensureNotOutbound();
        // Both checks run before the choice logic, so an answered or unanswerable survey throws
        // before anything changes.
        validator.assertTrue(!bounty.isSurveyAnswered(), "Survey already answered");
        validator.assertTrue(bounty.isSurveyAnswerable(), "Survey is not answerable");

        String newChoice = selectedOption.getCode();

        // Choosing an option that is already among the bounty's choices takes the choice back
        // instead of adding it again.
        if (bounty.getSurveyChoices().contains(newChoice)) {
            //delete response
            if (bounty.getOutboundResponses() != null) {
                for (BountyResponse bountyResponse : bounty.getOutboundResponses().values()) {
                    // The matching response must be of CHOICE type with the same option code;
                    // force is passed because a published choice is ACTIVE, which the normal
                    // delete check does not allow.
                    if (bountyResponse.getTypeAsEnum() == BountyResponse.ResponseType.CHOICE && newChoice.equals(bountyResponse.getChoice())) {
                        deleteResponse(bounty, bountyResponse, true);
                        return bountyResponse.getId();
                    }
                }
            }

            // An empty string means no matching response was found, so nothing was deleted.
            return "";
        } else {
            //add new response
            OutboundResponse response = new OutboundResponse(bounty);
            BountyResponse bountyResponse = response.newResponse();
            bountyResponse.setType(BountyResponse.ResponseType.CHOICE.toString());

            // The note reads as the option code, a colon and the reward formatted together with
            // the option text.
            String note = selectedOption.getCode() + ": " + CurrencyUtils.formatReward(getContext(), selectedOption.getReward(), selectedOption.getText());
            bountyResponse.setNote(note);
            bountyResponse.setChoice(selectedOption.getCode());

            response.saveResponse();
            publishResponse(bounty, bountyResponse);
            // The choice is recorded on the bounty only after the response is saved and published.
            getServices().getBountyService().setSurveyChoice(bounty, selectedOption, false);

            return response.getResponseId();
        }
    }

    /**
     * Approving or declining is allowed only in the APPROVAL state and only for someone else's
     * response; the decision goes only through the queue.
     */
    public void setApprovedState(@NonNull Bounty bounty, @NonNull BountyResponse response, boolean isApproved) throws ValidationException {
        ResponseValidator responseValidator = new ResponseValidator(response, "approve");
        ResponseValidator.requireState(responseValidator, new BountyResponse.ResponseState[]{BountyResponse.ResponseState.APPROVAL});
        responseValidator.ensureNotMine();
        addToQueue(QueueAction.APPROVE_RESPONSE, "bountyId", bounty.getId(), "responseId", response.getId(),
                "isApproved", isApproved);
    }

    /**
     * Stores the resume location and upload time on the bounty's single recommendation response,
     * creating that response if needed.
     */
    public void setUploadedResumeLocation(@NonNull Bounty bounty, @NonNull final String location) throws ValidationException {
        OutboundResponse response = ensureSingleResponse(bounty);

        BountyResponse.Recommendation recommendation = response.getBountyResponse().ensureRecommendation();
        recommendation.setResumeUrl(location);
        recommendation.setResumeSentAt(System.currentTimeMillis());

        Map<String, Object> updates = new HashMap<>();
        updates.put("resumeUrl", recommendation.getResumeUrl());
        updates.put("resumeSentAt", recommendation.getResumeSentAt());
        // The patch is written as a nested recommendation map on each outbound copy through
        // updateRecommendation.
        response.updateRecommendation(updates);

        updateBountyModifiedTimestamp(bounty);
        addToQueue(QueueAction.BOUNTY_ATTACHMENT, "bountyId", bounty.getId(), "bountyResponseId",
                response.getResponseId(), "attachmentType", Attachments.Attachment.Meaning.RESUME.toString(), "url", location);
    }

    /**
     * Sets the applicant response to INTERESTED on the bounty's single response and clears any
     * earlier dismiss reason.
     */
    public void showInterestInRecommendationBounty(@NonNull Bounty bounty, String note) throws ValidationException {
        String bId = bounty.getId();
        Timber.d("show interest in recommendation %s", bId);
        String applicantResponse = BountyResponse.Recommendation.ApplicantResponse.INTERESTED.toString();

        OutboundResponse responseModel = ensureSingleResponse(bounty);
        BountyResponse.Recommendation recommendation = responseModel.getBountyResponse().ensureRecommendation();
        recommendation.setApplicantResponse(applicantResponse);
        // The dismiss reason from an earlier decline is cleared; the null in the update map below
        // removes that field in the database.
        recommendation.setApplicantDismissReason(null);
        recommendation.setApplicantRespondedAt(System.currentTimeMillis());

        Map<String, Object> updates = new HashMap<>();
        updates.put("applicantResponse", applicantResponse);
        updates.put("applicantDismissReason", null);
        updates.put("applicantRespondedAt", recommendation.getApplicantRespondedAt());

        // The optional note is sent only in the queued action, not stored in the recommendation.
        responseModel.updateRecommendation(updates);

        updateBountyModifiedTimestamp(bounty);
        addToQueue(QueueAction.TALENT_INTEREST, "bountyId", bId, "bountyResponseId", responseModel.getResponseId(),
                "applicantResponse", applicantResponse, "note", note);
    }

    /**
     * Toggle badge state of the given response.
     * Badge changed IMMEDIATELY, without waiting for the response from the server.
     *
     * @param mark True to mark, false to unmark (toggle).
     */
    public void toggleBadgeType(@NonNull Bounty bounty, @NonNull BountyResponse response, Badges.BadgeType badge, boolean mark) throws ValidationException {
        // Badges can be edited only on live responses: ACTIVE, ACCEPTED, ACKED, PAID or PAYING.
        ResponseValidator.requireState(new ResponseValidator(response, "editBadges"), new BountyResponse.ResponseState[]{
                BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.ACKED,
                BountyResponse.ResponseState.PAID, BountyResponse.ResponseState.PAYING});
        // The local badges are changed first, and then the whole badges object is written to every
        // copy, replacing what was there.
        BountyUtils.updateBadges(getContext(), response, badge, mark);

        for (DatabaseReference ref : getResponseRefs(bounty, response).values()) {
            ref.child("badges").setValue(response.getBadges());
        }

        addToQueue(QueueAction.RESPONSE_EDIT_BADGE, "responseId", response.getId(), "badgeType", badge, "mark", mark);
    }

    /**
     * Toggle "liked" status for the given response.
     * State changed IMMEDIATELY, without waiting for the response from the server.
     */
    public void toggleLikedState(@NonNull Bounty bounty, @NonNull BountyResponse response, boolean isLiked) {
        // isLiked is the current state, not the wanted one: true means the response is being
        // unliked.
        if (isLiked) {
            //mark as unliked
            response.setLikedAt(null);
            decreaseLikesStat(bounty, response);
        } else {
            //like
            response.setLikedAt(System.currentTimeMillis());
            increaseLikesStat(bounty, response);
        }

        for (DatabaseReference ref : getResponseRefs(bounty, response).values()) {
            // When unliking, likedAt is null, and setting null removes the field at each location.
            ref.child("likedAt").setValue(response.getLikedAt());
        }
        addToQueue(QueueAction.LIKE_RESPONSE, "responseId", response.getId(), "likedAt", response.getLikedAt());
    }

    /**
     * Only queues the touch; a null touchAt is sent as null, otherwise its time in milliseconds.
     */
    public void touchResponse(@NonNull Bounty bounty, @NonNull BountyResponse response, Timestamp touchAt) {
        addToQueue(QueueAction.TOUCH_RESPONSE, "responseId", response.getId(), "outbound", response.isOutbound(),
                "touchAt", touchAt != null ? Long.valueOf(touchAt.getTime()) : null);
    }

    /**
     * Returns the recommendation to PENDING, clears the dismiss reason and stamps the time of the
     * change.
     */
    public void undoDeclineRecommendationBounty(@NonNull Bounty bounty) throws ValidationException {
        String bId = bounty.getId();
        Timber.d("undo decline recommendation bounty %s", bId);
        String applicantResponse = BountyResponse.Recommendation.ApplicantResponse.PENDING.toString();

        OutboundResponse responseModel = ensureSingleResponse(bounty);
        BountyResponse.Recommendation recommendation = responseModel.getBountyResponse().ensureRecommendation();
        recommendation.setApplicantResponse(applicantResponse);
        recommendation.setApplicantDismissReason(null);
        recommendation.setApplicantRespondedAt(System.currentTimeMillis());

        Map<String, Object> updates = new HashMap<>();
        updates.put("applicantResponse", applicantResponse);
        updates.put("applicantDismissReason", null);
        updates.put("applicantRespondedAt", recommendation.getApplicantRespondedAt());

        responseModel.updateRecommendation(updates);

        updateBountyModifiedTimestamp(bounty);
        addToQueue(QueueAction.TALENT_INTEREST, "bountyId", bId, "bountyResponseId", responseModel.getResponseId(),
                "applicantResponse", applicantResponse);
    }

    /**
     * @param updatedResponse    New object structure of the response.
     */
    public void updateResponse(@NonNull Bounty bounty,
                               @NonNull BountyResponse response,
                               @NonNull BountyResponse updatedResponse) throws ValidationException {
        // Ownership is checked first, then the id rules below; none of these checks look at the
        // response state.
        new ResponseValidator(response, "update").ensureMine();
        // The existing response must have an id, because the refs and the queued action use it.
        if (StringUtils.isEmpty(response.getId())) {
            throw new IllegalArgumentException("No ID for bounty" + response);
        }
        // The updated object may have no id, but if it has one it must equal the original id.
        if (StringUtils.isNotEmpty(updatedResponse.getId()) && !StringUtils.equals(response.getId(), updatedResponse.getId())) {
            throw new IllegalArgumentException("Not the same bounty: " + response + " | " + updatedResponse);
        }

        // updates holds the new values for the database; changes holds old and new pairs for the
        // server.
        HashMap<String, Object> updates = new HashMap<>();
        HashMap<String, Object> changes = new HashMap<>();

        // Each field is compared on its own, so only fields that differ are written; for example,
        // a changed note alone produces one update plus editedAt.
        if (!ObjectUtil.equals(response.getNote(), updatedResponse.getNote())) {
            updates.put("note", updatedResponse.getNote());
            changes.put("note", new Change(response.getNote(), updatedResponse.getNote()).toMap());
            // Only the note and the applicant are set on the local response; attachments, identity
            // mode and visibility mode are written to the database but not set on the model here.
            response.setNote(updatedResponse.getNote());
        }

        // The applicant is kept inside the recommendation, so one is created when missing.
        if (!ObjectUtil.equals(response.getApplicant(), updatedResponse.getApplicant())) {
            updates.put("applicant", updatedResponse.getApplicant());
            changes.put("applicant", new Change(response.getApplicant(), updatedResponse.getApplicant()).toMap());

            if (updatedResponse.getApplicant() != null) {
                if (response.getRecommendation() == null) {
                    response.setRecommendation(new BountyResponse.Recommendation());
                }

                response.getRecommendation().setApplicant(updatedResponse.getApplicant());
            } else {
                // Clearing the applicant drops the whole local recommendation, not just its
                // applicant field.
                response.setRecommendation(null);
            }
        }

        if (!ObjectUtil.equals(response.getAttachments(), updatedResponse.getAttachments())) {
            updates.put("attachments", updatedResponse.getAttachments());
            changes.put("attachments", new Change(response.getAttachments(), updatedResponse.getAttachments()).toMap());
        }

        if (!ObjectUtil.equals(response.getIdentityMode(), updatedResponse.getIdentityMode())) {
            updates.put("identityMode", updatedResponse.getIdentityMode());
            changes.put("identityMode", new Change(response.getIdentityMode(), updatedResponse.getIdentityMode()).toMap());
        }

        if (!ObjectUtil.equals(response.getVisibilityMode(), updatedResponse.getVisibilityMode())) {
            updates.put("visibilityMode", updatedResponse.getVisibilityMode());
            changes.put("visibilityMode", new Change(response.getVisibilityMode(), updatedResponse.getVisibilityMode()).toMap());
        }

        // editedAt is added only after a real field change, so calling with an identical object
        // writes nothing and queues nothing.
        boolean changed = !updates.isEmpty();
        if (changed) {
            long now = System.currentTimeMillis();
            updates.put("editedAt", now);
            changes.put("editedAt", now);

            Timber.i("updating bounty with: %s", updates);
            // Goes through OutboundResponse, so only my outbound copies are patched; the inbound
            // copy is left to the server.
            OutboundResponse outboundResponse = new OutboundResponse(bounty, response);
            outboundResponse.updateResponse(updates);

            addToQueue(QueueAction.UPDATE_RESPONSE, "bountyId", bounty.getId(), "responseId", response.getId(), "changes",
                    changes);
        } else {
            Timber.i("Nothing really changed in response %s", updatedResponse.getId());
        }
    }

    /**
     * Names each place a response is stored: the shared inbound copy, my sent-items card, and the
     * copy inside the bounty's outboundResponses.
     */
    enum ResponseRefType {
        INBOUND_GLOBAL, SENT_ITEMS, SENT_IN_BOUNTY;

        /**
         * Only a sent-items ref points inside a card, so writers go up to the parent to store the
         * whole Card.
         */
        public boolean isCard() {
            return this == SENT_ITEMS;
        }

        /**
         * True for the two locations that belong to the sender, and false for the inbound copy.
         */
        public boolean isOutbound() {
            return this == SENT_ITEMS || this == SENT_IN_BOUNTY;
        }
    }

    /**
     * Wraps the bounty and at most one of my responses; bountyResponse stays null until it is
     * passed in or newResponse creates it.
     */
    class OutboundResponse {
        private final Bounty bounty;
        private BountyResponse bountyResponse;

        /**
         * Starts with no response, so newResponse can be called once on this wrapper.
         */
        OutboundResponse(Bounty bounty) throws ValidationException {
            this(bounty, null);
        }

        /**
         * The fields are set before the null check, but the exception stops the object from being
         * used.
         */
        OutboundResponse(Bounty bounty, BountyResponse bountyResponse) throws ValidationException {
            this.bounty = bounty;
            this.bountyResponse = bountyResponse;

            if (bounty == null) {
                throw new ValidationException("Missing bounty");
            }

            if (bountyResponse != null) {
                // For responses that use the REAL identity type, the author field is cleared on
                // the model before anything is saved.
                if (bountyResponse.getIdentityMode() != null && bountyResponse.getIdentityMode().getIdentityTypeAsEnum() == IdentityMode.IdentityType.REAL) {
                    bountyResponse.setAuthor(null);
                }
            }
        }

        public Bounty getBounty() {
            return bounty;
        }

        public BountyResponse getBountyResponse() {
            return bountyResponse;
        }

        /**
         * For sent items the priority goes on the card node, the parent of the response ref, which
         * matches where saveResponse stores the card.
         */
        DatabaseReference getPriorityReference(ResponseRefType responseRef, DatabaseReference ref) {
            switch (responseRef) {
                case SENT_ITEMS:
                    return ref.getParent();
                default:
                    return ref;
            }
        }

        /**
         * All refs for the bounty response.
         */
        Map<ResponseRefType, DatabaseReference> getRefs() {
            // Needs both a response and an id; calling this before newResponse, or on an unsaved
            // object without an id, throws IllegalStateException.
            if (bountyResponse == null) {
                throw new IllegalStateException("missing response");
            }
            if (bountyResponse.getId() == null) {
                throw new IllegalStateException("missing response id");
            }
            return getOutboundResponseRefs(bounty, bountyResponse);
        }

        /**
         * Null until a response is attached.
         */
        String getResponseId() {
            return bountyResponse != null ? bountyResponse.getId() : null;
        }

        /**
         * Allowed only once per wrapper; it throws if a response is already attached.
         */
        BountyResponse newResponse() {
            if (bountyResponse != null) {
                throw new IllegalStateException("already existing response");
            }

            // push only makes a unique key on the client; nothing is written to that ref here.
            DatabaseReference ref = getMySentRef().push();
            final String responseId = ref.getKey();
            // The new response copies the bounty's info and the identity mode OpManager picks for
            // this bounty.
            BountyResponse response = BountyResponse.newInstance(bounty.asBountyInfo(), OpManager.getIdentityMode(bounty));
            response.setAuthor(bounty.getMyself());
            response.setId(responseId);

            // The bounty's outbound map is created when missing, so the new response can be
            // registered right away.
            if (bounty.getOutboundResponses() == null) {
                bounty.setOutboundResponses(new HashMap<>());
            }
            bounty.getOutboundResponses().put(response.getId(), response);
            bountyResponse = response;
            return bountyResponse;
        }

        /**
         * A wrapper with no response does nothing; otherwise getRefs needs the response to have an
         * id.
         */
        void removeResponse() {
            //delete only if response exists
            if (bountyResponse == null) {
                return;
            }

            // The local map entry goes first, then each outbound location is deleted.
            if (bounty.getOutboundResponses() != null) {
                bounty.getOutboundResponses().remove(getResponseId());
            }

            for (DatabaseReference ref : getRefs().values()) {
                ref.removeValue();
            }
        }

        /**
         * Writes the response to every outbound location with its outbound priority; a missing
         * response is logged with a stack trace and nothing is written.
         */
        void saveResponse() {
            if (bountyResponse == null) {
                Timber.w(new Exception(), "no response to save");
                return;
            }

            // updateIdentity is applied to the response before it is copied into the map or the
            // database.
            updateIdentity(this.bountyResponse);

            // Needs the bounty's outboundResponses map to exist; newResponse creates it, but a
            // wrapper built around an existing response on a bounty with a null map throws
            // NullPointerException here.
            bounty.getOutboundResponses().put(bountyResponse.getId(), bountyResponse);

            //noinspection unchecked
            for (Map.Entry<ResponseRefType, DatabaseReference> kv : getRefs().entrySet()) {
                DatabaseReference ref = kv.getValue();
                // The priority depends only on the response, so every location gets the same
                // value.
                String priority = KeyUtils.getOutboundPriority(bountyResponse);

                final Object data;
                // For the sent-items entry a Card wrapping the response is written at the parent
                // node, replacing the whole card.
                if (kv.getKey().isCard()) {
                    Card card = new Card();
                    card.setResponse(bountyResponse);
                    data = card;
                    ref = ref.getParent();
                } else {
                    data = bountyResponse;
                }

                final DatabaseReference refFinal = ref;
                // Writes are not awaited; a failed write posts a ResponseWriteFailedEvent with the
                // ref path and the error, and a successful one reports nothing.
                ref.setValue(data, priority)
                        .addOnCompleteListener(task -> {
                            Exception e = task.getException();
                            if (e != null) {
                                EventBus.getDefault().post(new ResponseWriteFailedEvent(refFinal.toString(), e));
                            }
                        });
            }
        }

        /**
         * Sets the outbound priority again at each outbound location, using the card node for sent
         * items, without rewriting the data.
         */
        void updateOutboundPriority() {
            //noinspection unchecked
            for (Map.Entry<ResponseRefType, DatabaseReference> kv : getRefs().entrySet()) {
                DatabaseReference ref = getPriorityReference(kv.getKey(), kv.getValue());
                ref.setPriority(KeyUtils.getOutboundPriority(bountyResponse));
            }
        }

        /**
         * Nests the given fields under "recommendation" and applies them as one update to each
         * outbound copy.
         */
        void updateRecommendation(Map<String, Object> updates) {
            Map<String, Object> data = new HashMap<>();
            data.put("recommendation", updates);
            updateResponse(data);
        }

        /**
         * updateChildren changes only the listed keys, and null values remove their fields; the
         * inbound copy is not touched.
         */
        void updateResponse(Map<String, Object> updates) {
            //noinspection unchecked
            for (DatabaseReference ref : getRefs().values()) {
                ref.updateChildren(updates);
            }
        }
    }

    /**
     * Binds a response to an operation name that appears in the error messages and the
     * invalid-operation analytics.
     */
    private class ResponseValidator {
        @NonNull
        private final BountyResponse bountyResponse;
        @NonNull
        private final String op;

        /**
         * The id is required at construction, so every later check can log and report it.
         */
        ResponseValidator(@NonNull BountyResponse response, @NonNull String operation) throws ValidationException {
            if (StringUtils.isEmpty(response.getId())) {
                throw new ValidationException(response, operation, "Missing response id");
            }

            bountyResponse = response;
            op = operation;
        }

        /**
         * Passes only when the current state equals one of the given states; an empty list always
         * fails.
         */
        private void ensureState(@NonNull BountyResponse.ResponseState... validStates) throws ValidationException {
            BountyResponse.ResponseState state = bountyResponse.getStateAsEnum();
            boolean valid = false;

            for (BountyResponse.ResponseState vs : validStates) {
                if (state == vs) {
                    valid = true;
                    break;
                }
            }

            if (!valid) {
                // The invalid attempt is logged to analytics with the bad state before the
                // exception is thrown.
                Analytics.logInvalidOperation("response_" + op, "response", bountyResponse.getId(), "bad_state:" + state);
                throw new ValidationException(bountyResponse, op, "Cannot " + op + " when " + state);
            }
        }

        /**
         * Passes only when the response reports it was created by the current user.
         */
        void ensureMine() throws ValidationException {
            User me = getServices().getUserService().getMyUser();
            if (!bountyResponse.isCreatedByMe(me)) {
                Analytics.logInvalidOperation("bounty_response_" + op, "bounty", bountyResponse.getId(), "not_mine");
                throw new ValidationException(bountyResponse, op, "Not my response");
            }
        }

        /**
         * The opposite of ensureMine: it fails when the current user created the response.
         */
        void ensureNotMine() throws ValidationException {
            User me = getServices().getUserService().getMyUser();
            if (bountyResponse.isCreatedByMe(me)) {
                Analytics.logInvalidOperation("bounty_response_" + op, "bounty", bountyResponse.getId(), "is_mine");
                throw new ValidationException(bountyResponse, op, "It's my own response");
            }
        }

        /**
         * Takes the allowed states as an array and passes them to ensureState; callers write an
         * array literal listing the states they accept.
         */
        static void requireState(ResponseValidator responseValidator, BountyResponse.ResponseState[] responseStateArr) throws ValidationException {
            responseValidator.ensureState(responseStateArr);
        }
    }
}
