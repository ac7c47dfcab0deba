/*
 * Compares an old and a new list of feed cards for the diffing base class DiffCallBack. Two items
 * count as the same when both are non-null, share a non-null CardType and wrap the same underlying
 * id: the bounty id for bounty-like, product, order, deal, album and contest cards, the bulletin
 * id for bulletins, and the response id for responses. Contents count as the same when the cards
 * are deepEquals. HIDDEN cards never match.
 */
package co.fenlafen.android.util;

import co.fenlafen.android.model.Card;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class CardsDiffCallback extends DiffCallBack<Card> {

    public CardsDiffCallback(List<Card> oldList, List<Card> newList) {
        super(oldList, newList);
    }

    @Override
    public boolean areContentsTheSame(int o, int n) {
        // For non-array values deepEquals falls back to Card.equals, so the content comparison
        // goes only as deep as that equals method.
        return Objects.deepEquals(oldList.get(o), newList.get(n));
    }

    @Override
    public boolean areItemsTheSame(int o, int n) {
        Card oldCard = oldList.get(o);
        Card newCard = newList.get(n);

        // A null card on either side is never treated as the same item.
        if (ObjectUtils.anyNull(oldCard, newCard)) {
            return false;
        }

        Card.CardType ctype = newCard.getCardType();
        // Cards whose type changed are different items even if they share an id, and a null type
        // on both sides also gives false.
        if (oldCard.getCardType() != ctype || ctype == null) {
            return false;
        }

        boolean areItemsSame = false;

        switch (ctype) {
            case BOUNTY:
            case BUNDLE:
            case SUBBOUNTY:
                // StringUtils.equals is null-safe, so two present bounties whose ids are both null
                // compare as the same item; a missing bounty on either side gives false.
                areItemsSame = ObjectUtils.allNotNull(oldCard.getBounty(), newCard.getBounty()) &&
                        StringUtils.equals(oldCard.getBounty().getId(), newCard.getBounty().getId());
                break;
            case BULLETIN:
                areItemsSame = ObjectUtils.allNotNull(oldCard.getBulletin(), newCard.getBulletin()) &&
                        StringUtils.equals(oldCard.getBulletin().getId(), newCard.getBulletin().getId());

                break;
            case JOB:
                areItemsSame = ObjectUtils.allNotNull(oldCard.getBounty(), newCard.getBounty()) &&
                        StringUtils.equals(oldCard.getBounty().getId(), newCard.getBounty().getId());
                break;
            case RESPONSE:
                areItemsSame = ObjectUtils.allNotNull(oldCard.getResponse(), newCard.getResponse()) &&
                        StringUtils.equals(oldCard.getResponse().getId(), newCard.getResponse().getId());
                break;
            case PRODUCT:
                areItemsSame = ObjectUtils.allNotNull(oldCard.getBounty(), newCard.getBounty()) &&
                        StringUtils.equals(oldCard.getBounty().getId(), newCard.getBounty().getId());
                break;
            case ORDER:
                areItemsSame = ObjectUtils.allNotNull(oldCard.getBounty(), newCard.getBounty()) &&
                        StringUtils.equals(oldCard.getBounty().getId(), newCard.getBounty().getId());
                break;
            case DEAL:
                areItemsSame = ObjectUtils.allNotNull(oldCard.getBounty(), newCard.getBounty()) &&
                        StringUtils.equals(oldCard.getBounty().getId(), newCard.getBounty().getId());
                break;
            case ALBUM:
                areItemsSame = ObjectUtils.allNotNull(oldCard.getBounty(), newCard.getBounty()) &&
                        StringUtils.equals(oldCard.getBounty().getId(), newCard.getBounty().getId());
                break;
            case CONTEST:
                areItemsSame = ObjectUtils.allNotNull(oldCard.getBounty(), newCard.getBounty()) &&
                        StringUtils.equals(oldCard.getBounty().getId(), newCard.getBounty().getId());
                break;
            // Hidden cards and any type without a case here never match, so no such new card is
            // paired with an old one.
            case HIDDEN:
            default:
                areItemsSame = false;
                break;
        }
        return areItemsSame;
    }
}
