/*
 * Builds the list of people a bounty can be paid to, holding at most one entry per user id. Each
 * add method wraps its source (a claim, a server candidate, a chat, a comment or a response) in a
 * new PayeeCandidate and passes it to addRecipient. addRecipient rejects entries without a user or
 * user id and any id already present, so the first entry for a user wins. getPayoutList returns
 * the live list, which the adapter shows directly.
 */
package co.fenlafen.android.payment;

import android.text.TextUtils;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.PayeeCandidate;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/* package private */
class PayoutSet {
    final List<PayeeCandidate> payoutList = new ArrayList<>();

    /**
     * The claim time becomes the last interaction time, which the row shows as a relative time.
     */
    private boolean addClaim(Bounty.ClaimSnippet claimSnippet) {
        PayeeCandidate payeeCandidate = new PayeeCandidate();
        payeeCandidate.setUser(claimSnippet.getFrom());
        payeeCandidate.setActionType(PayeeCandidate.ActionType.CLAIM.toString());
        payeeCandidate.setLastInteractionAt(claimSnippet.getClaimedAt());
        return addRecipient(payeeCandidate);
    }

    /**
     * Returns true only when the candidate was appended; if "u1" is already present from a claim,
     * a later RESPONSE for "u1" is dropped and the row keeps CLAIM.
     */
    private boolean addRecipient(PayeeCandidate payeeCandidate) {
        // validation checks
        if (payeeCandidate.getUser() == null)
            return false;
        if (TextUtils.isEmpty(payeeCandidate.getUser().getId()))
            return false;

        // Because of the checks above, every stored entry has a user with a non-empty id, which
        // hasRecipient depends on.
        if (hasRecipient(payeeCandidate.getUser().getId())) {
            // User was already added to list
            return false;
        }

        payoutList.add(payeeCandidate);
        return true;
    }

    /**
     * A linear scan over the list, so each add costs time proportional to the number of entries.
     */
    private boolean hasRecipient(String userId) {
        for (PayeeCandidate p : payoutList)
            if (p.getUser().getId().equals(userId))
                return true;
        return false;
    }

    /**
     * Missing snippets or claims add nothing; claims are added in the iteration order of the
     * claims map values.
     */
    void addBounty(Bounty bounty) {
        if (bounty == null)
            return;
        if (bounty.getSnippets() == null)
            return;
        if (bounty.getSnippets().getClaims() == null)
            return;
        for (Bounty.ClaimSnippet c : bounty.getSnippets().getClaims().values())
            addClaim(c);
    }

    /**
     * Stores a new object holding only the user, action type and interaction time, so the caller's
     * candidate is never placed in the list.
     */
    boolean addCandidate(PayeeCandidate candidate) {
        PayeeCandidate payeeCandidate = new PayeeCandidate();
        payeeCandidate.setUser(candidate.getUser());
        payeeCandidate.setActionType(candidate.getActionType());
        payeeCandidate.setLastInteractionAt(candidate.getLastInteractionAt());

        return addRecipient(payeeCandidate);
    }

    /**
     * No interaction time is set for chats.
     */
    boolean addChat(UserChat chat) {
        if (chat.getCollocutor() == null)
            return false;

        PayeeCandidate payeeCandidate = new PayeeCandidate();
        payeeCandidate.setUser(chat.getCollocutor());
        payeeCandidate.setActionType(PayeeCandidate.ActionType.CHAT.toString());

        return addRecipient(payeeCandidate);
    }

    boolean addComment(Comment comment) {
        PayeeCandidate payeeCandidate = new PayeeCandidate();
        payeeCandidate.setUser(comment.getCreator());
        payeeCandidate.setActionType(PayeeCandidate.ActionType.COMMENT.toString());
        payeeCandidate.setLastInteractionAt(comment.getSentAt());

        return addRecipient(payeeCandidate);
    }

    /**
     * The user recorded for a response is whatever ViewUtils.getDisplayAuthor returns for it.
     */
    boolean addResponse(BountyResponse response) {
        PayeeCandidate payeeCandidate = new PayeeCandidate();
        payeeCandidate.setUser(ViewUtils.getDisplayAuthor(response));
        payeeCandidate.setActionType(PayeeCandidate.ActionType.RESPONSE.toString());
        payeeCandidate.setLastInteractionAt(response.getCreatedAt());

        return addRecipient(payeeCandidate);
    }

    /**
     * Returns the same list instance rather than a copy, so later adds change what the adapter
     * shows.
     */
    public List<PayeeCandidate> getPayoutList() {
        return payoutList;
    }
}
