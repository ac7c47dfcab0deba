/*
 * Lists each action a user can take on a bounty response, with the response states in which it
 * applies and whether it shows as a full button or as an icon-and-text control. Constants that
 * give only states get a false button flag; PUBLISH, EDIT, APPROVE and DECLINE pass true first.
 * isInvalidState answers whether a given state is outside an action's list. ResponseActionButton
 * reads isButton to choose the layout it inflates, and ResponseDetailsActivity receives these
 * constants as events.
 */
package co.fenlafen.android.response;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.BountyResponse;

public enum ResponseAction {

    /**
     * NONE calls the varargs constructor with no states, so validStates is an empty array rather
     * than null, and isInvalidState returns true for every state.
     */
    NONE,
    /**
     * The leading true marks this as a full button. PUBLISH is offered only while the response is
     * DRAFT or RETRACTED.
     */
    PUBLISH(true, BountyResponse.ResponseState.DRAFT, BountyResponse.ResponseState.RETRACTED),
    /**
     * EDIT covers every listed state except PENDING, APPROVAL, ACCEPTED, PAYING and PAID, so a
     * response can no longer be edited once it is accepted or in payment.
     */
    EDIT(true, BountyResponse.ResponseState.DRAFT, BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.REFUSED, BountyResponse.ResponseState.RETRACTED, BountyResponse.ResponseState.REJECTED),
    /**
     * APPROVE and DECLINE share the single APPROVAL state, so they always appear together, as a
     * pair of buttons.
     */
    APPROVE(true, BountyResponse.ResponseState.APPROVAL),
    DECLINE(true, BountyResponse.ResponseState.APPROVAL),
    RATE(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    /**
     * CHANGE_OFFER is drawn as an icon control, but ResponseActionButton reports EDIT to the
     * listener when it is tapped.
     */
    CHANGE_OFFER(BountyResponse.ResponseState.DRAFT, BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.REFUSED, BountyResponse.ResponseState.REJECTED),
    COMMENT(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    DEMOTE(BountyResponse.ResponseState.DRAFT, BountyResponse.ResponseState.PENDING, BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.REFUSED, BountyResponse.ResponseState.RETRACTED, BountyResponse.ResponseState.REJECTED),
    DELETE(BountyResponse.ResponseState.DRAFT, BountyResponse.ResponseState.REFUSED, BountyResponse.ResponseState.RETRACTED, BountyResponse.ResponseState.REJECTED),
    RETRACT(BountyResponse.ResponseState.PENDING, BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    /**
     * ACK applies only to ACTIVE, so once a response is ACKED it cannot be acknowledged again.
     */
    ACK(BountyResponse.ResponseState.ACTIVE),
    PROGRESS(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING),
    ACCEPT(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING),
    REFUSE(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING),
    MESSAGE(BountyResponse.ResponseState.PENDING, BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.REFUSED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    REPORT(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    CHANGE_RATING_VALUE(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    PIN_TO_TOP(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    UNPIN_FROM_TOP(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    REJECT(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED),
    /**
     * PAY is limited to ACCEPTED. Once a response reaches PAYING or PAID, PAY is no longer
     * offered.
     */
    PAY(BountyResponse.ResponseState.ACCEPTED),
    BOOKMARK(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    MARK_OFFICIAL(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    UNMARK_OFFICIAL(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    LIKE(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    TOUCH(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    MESSAGE_APPLICANT(BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID),
    MESSAGE_RESPONDER(BountyResponse.ResponseState.PENDING, BountyResponse.ResponseState.ACTIVE, BountyResponse.ResponseState.ACKED, BountyResponse.ResponseState.PROGRESSING, BountyResponse.ResponseState.ACCEPTED, BountyResponse.ResponseState.REFUSED, BountyResponse.ResponseState.PAYING, BountyResponse.ResponseState.PAID);

    /**
     * Each constant is a single shared instance, so changing this array's elements through
     * getValidStates changes the action everywhere it is used.
     */
    private final BountyResponse.ResponseState[] validStates;
    private final boolean button;

    /**
     * Main constructor, which stores the button flag and the allowed states as given.
     */
    ResponseAction(boolean button, BountyResponse.ResponseState... validStates) {
        this.button = button;
        this.validStates = validStates;
    }

    /**
     * Used by every constant whose argument list starts with a state; it passes false for the
     * button flag.
     */
    ResponseAction(BountyResponse.ResponseState... validStates) {
        this(false, validStates);
    }

    public BountyResponse.ResponseState[] getValidStates() {
        return validStates;
    }

    public boolean isButton() {
        return button;
    }

    /**
     * Compares the state by identity against each allowed state and returns false at the first
     * match. ACK.isInvalidState(ACTIVE) is false, while ACK.isInvalidState(ACKED) scans the
     * one-element array, finds no match and returns true. The null branch is reached only if an
     * explicit null array was passed to a constructor.
     */
    public boolean isInvalidState(@NonNull BountyResponse.ResponseState state) {
        if (validStates == null)
            return true;

        for (BountyResponse.ResponseState s : validStates) {
            if (state == s)
                return false;
        }

        return true;
    }

}
