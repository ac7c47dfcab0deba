/*
 * Classifies a response from the current user's point of view. OUT_ values are for responses the
 * user wrote and IN_ values for other people's, combining the stored response state with
 * authorship.
 */
package co.fenlafen.android.response;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.service.Services;

public enum ResponseUserState {
    OUT_DRAFT,
    OUT_SUBMITTED,
    OUT_PENDING,
    OUT_ACKED,
    OUT_ACCEPTED,
    OUT_PAID,
    OUT_REFUSED,
    OUT_REJECTED,
    OUT_RETRACTED,
    IN_SUBMITTED,
    IN_ACKED,
    IN_ACCEPTED,
    IN_PAID,
    IN_REFUSED,
    OTHER;

    /**
     * Authorship only matters for submitted, acked, accepted, refused and paid states. DRAFT,
     * PENDING, REJECTED and RETRACTED always map to OUT_ values. For example, someone else's
     * ACCEPTED response gives IN_ACCEPTED, and their PAYING response gives IN_PAID.
     */
    public static ResponseUserState fromResponse(@NonNull final BountyResponse br) {
        final var state = br.getStateAsEnum();
        final var mine = Services.get().getUserService().isMe(br.getCreator());
        switch (state) {
            case NONE:
            case ACTIVE:
                return mine ? OUT_SUBMITTED : IN_SUBMITTED;
            case DRAFT:
                return OUT_DRAFT;
            case PENDING:
               return OUT_PENDING;
            case REJECTED:
                return OUT_REJECTED;
            case RETRACTED:
                return OUT_RETRACTED;
            case ACKED:
            case PROGRESSING:
                return mine ? OUT_ACKED : IN_ACKED;
            case ACCEPTED:
                return mine ? OUT_ACCEPTED : IN_ACCEPTED;
            case REFUSED:
                return mine ? OUT_REFUSED : IN_REFUSED;
            case PAYING:
            case PAID:
                return mine ? OUT_PAID : IN_PAID;
        }
        // Any state without a case above ends up as OTHER.
        return OTHER;
    }
}
