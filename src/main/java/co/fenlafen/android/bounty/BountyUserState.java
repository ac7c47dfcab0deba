package co.fenlafen.android.bounty;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.Bounty;

import timber.log.Timber;

/**
 * The state a bounty is in for the current user. IN_ values are for bounties received and OUT_
 * values for bounties the user sent.
 */
public enum BountyUserState {
    // states for INBOUND bounties
    NONE, // no bounty, or inbound bounty without state

    IN_ACTIVE, // active AND NotWorkedByMe AND NotRebountiedByMe AND not expired
    IN_WIP, // active AND WorkedByMe
    IN_REBOUNTIED, // active AND RebountiedByMe

    IN_PAUSED, // state = PAUSED
    IN_CLOSED, // state = CLOSED, RETRACTED or ARCHIVED

    IN_RECEIVED, // bounties for which user has received payment

    // states for INBOUND & recommendation
    IN_TALENT_PENDING,
    IN_TALENT_REJECTED/*DECLINED*/,
    IN_TALENT_INTERESTED,

    IN_EXPIRED, // active bounty that has expired, or state = EXPIRED

    // state for OUTBOUND
    OUT_DRAFT, // state = NONE or DRAFT
    OUT_ACTIVE, // state = ACTIVE AND posted = false
    OUT_SCHEDULED, // state = ACTIVE AND posted = true AND scheduled = true
    OUT_POSTED, // state = ACTIVE AND posted = true AND scheduled = false
    OUT_PAUSED, // state = PAUSED
    OUT_CLOSED, // state = CLOSED
    OUT_REJECTED, // state = REJECTED
    OUT_RETRACTED, // state = RETRACTED

    OUT_ARCHIVED, // state = ARCHIVED
    OUT_EXPIRED, // active bounty that has expired, or state = EXPIRED

    UNKNOWN, // state not handled by fromBounty
    ;

    @NonNull
    public static BountyUserState fromBounty(Bounty bounty) {
        if (bounty == null) {
            return NONE;
        }

        final boolean isOutbound = bounty.isOutbound();

        // Received payment takes priority over expiry and every model state for inbound bounties.
        if (!isOutbound && bounty.isPaymentReceived()) {
            return IN_RECEIVED;
        }

        // return expired states before the other states (e.g. if state is ACTIVE, we want to return in_expired/out_expired)
        if (bounty.getStateAsEnum().isActive() && bounty.isExpired()) {
            // Only states whose isActive is true are checked for expiry here. A stored EXPIRED
            // state is handled in the switch below.
            return isOutbound ? OUT_EXPIRED : IN_EXPIRED;
        }

        switch (bounty.getStateAsEnum()) {
            case NONE:
                // An inbound bounty with state NONE is logged as an error but still gets NONE.
                if (isOutbound) {
                    return OUT_DRAFT;
                }
                Timber.e("BountyUserState NONE for Tmob bounty type, id: %s", bounty.getId());
                return NONE;

            case DRAFT:
                return OUT_DRAFT;

            case ACTIVE:
                if (isOutbound) {
                    if (!bounty.isPosted()) {
                        return OUT_ACTIVE;
                    }
                    return bounty.isScheduled() ? OUT_SCHEDULED : OUT_POSTED;
                }

                // only for inbound types and states
                if (bounty.getTypeAsEnum().isRecommendation()) {
                    switch (bounty.getApplicantResponse()) {
                        case INTERESTED:
                            return IN_TALENT_INTERESTED;
                        case DECLINED:
                            return IN_TALENT_REJECTED;
                        case PENDING:
                            return IN_TALENT_PENDING;
                        default:
                            return isOutbound ? OUT_PAUSED : IN_PAUSED;
                    }
                }

                if (bounty.isWorkedByMe()) {
                    return IN_WIP;
                }

                if (bounty.isRebountiedByMe()) {
                    return IN_REBOUNTIED;
                }

                return IN_ACTIVE;

            case PAUSED:
                return isOutbound ? OUT_PAUSED : IN_PAUSED;

            case CLOSED:
                return isOutbound ? OUT_CLOSED : IN_CLOSED;

            case EXPIRED:
                return isOutbound ? OUT_EXPIRED : IN_EXPIRED;

            // For inbound bounties, retracted and archived both collapse into IN_CLOSED.
            case RETRACTED:
                return isOutbound ? OUT_RETRACTED : IN_CLOSED;

            case ARCHIVED:
                return isOutbound ? OUT_ARCHIVED : IN_CLOSED;

            // REJECTED maps to OUT_REJECTED even when the bounty is inbound.
            case REJECTED:
                return OUT_REJECTED;

            default:
                Timber.e("BountyUserState UNKNOWN for Tmob bounty type, id: %s", bounty.getId());
                return UNKNOWN;
        }
    }

    public boolean isClosed() {
        return this == IN_CLOSED || this == OUT_CLOSED || this == OUT_ARCHIVED;
    }

    /**
     * Rejected and retracted outbound bounties count as drafts, so they are treated as editable in
     * the same way as OUT_DRAFT.
     */
    public boolean isDraft() {
        return this == OUT_DRAFT || this == OUT_REJECTED || this == OUT_RETRACTED;
    }

    public boolean isExpired() {
        return this == IN_EXPIRED || this == OUT_EXPIRED;
    }

    /**
     * OUT_POSTED is excluded, so only bounties that are unposted or still scheduled count here.
     */
    public boolean isOutActive() {
        return this == OUT_ACTIVE || this == OUT_SCHEDULED;
    }

    public boolean isVisible() {
        // every state except IN_ACTIVE is visible
        return this != IN_ACTIVE;
    }
}
