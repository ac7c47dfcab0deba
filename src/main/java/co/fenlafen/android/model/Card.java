/*
 * Wraps one feed item for Firebase: a bounty, bulletin or response. When more than one is set,
 * bounty wins over bulletin and bulletin over response. getCardType picks how the card is shown
 * and hides dismissed cards until they resurface. isValid and isExpired pass the check to the
 * payload that wins. The id is not read from the stored record, so it must be set through setId
 * before postParse copies it into the payloads.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Locale;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@IgnoreExtraProperties
@NoArgsConstructor
@Data
public class Card implements HasId, HasEmpty {

    public static final String DISMISSED_KEY_PREFIX = "XX.";
    public static final String REMIND_LATER_KEY_PREFIX = "RL.";


    /**
     * Left out of Firebase mapping, so it arrives only through setId.
     */
    @Exclude
    private String id;

    private Bounty bounty;
    private Bulletin bulletin;
    private BountyResponse response;

    /**
     * Any positive value hides the card until resurfaceAt passes; null or 0 means not dismissed.
     */
    private Long dismissedAt; // can be hidden or (temporarily) remind later

    /**
     * Null with a positive dismissedAt hides the card for good. With resurfaceAt=1000 and
     * now=1500, the card shows again.
     */
    private Long resurfaceAt; // Used in remind later feature to bring card back

    private String sortKey;


    /**
     * Dismissal is checked before any payload. Returns null, not HIDDEN, when no payload is set.
     */
    @Exclude
    public CardType getCardType() {

        // a dismissed card stays hidden until its resurfaceAt time
        if (dismissedAt != null && dismissedAt > 0 && (resurfaceAt == null || resurfaceAt > System.currentTimeMillis())) {
            return CardType.HIDDEN;
        }

        if (bounty != null) {
            final Bounty.BountyType bountyType = bounty.getTypeAsEnum();

            // PRODUCT, ORDER, DEAL and JOB bounties whose detail object is missing become HIDDEN,
            // so no card is drawn without data. Types not handled here fall through to the checks
            // below.
            switch (bountyType) {
                case PRODUCT:
                    return bounty.getProduct() != null ? CardType.PRODUCT : CardType.HIDDEN;

                case ORDER:
                    return bounty.getOrder() != null ? CardType.ORDER : CardType.HIDDEN;

                case DEAL:
                    return bounty.getAsDealInfo() != null && bounty.getAsDealInfo().isValid() ? CardType.DEAL : CardType.HIDDEN;

                case JOB:
                    return bounty.getJobInfo() != null ? CardType.JOB : CardType.HIDDEN;

                case ALBUM:
                    // An outbound album still in draft shows as a plain BOUNTY card.
                    return bounty.isOutbound() && bounty.getStateAsEnum().isDraft() ? CardType.BOUNTY : CardType.ALBUM;

                case CONTEST:
                case TRIVIA:
                    return CardType.CONTEST;
            }

            // Reached only for bounty types the switch did not return.
            if (bountyType.isBundle()) {
                return CardType.BUNDLE;
            }

            return bounty.isSubBounty() ? CardType.SUBBOUNTY : CardType.BOUNTY;

        } else if (bulletin != null) {
            return CardType.BULLETIN;

        } else if (response != null) {
            return CardType.RESPONSE;

        } else {
            return null;
        }
    }

    /**
     * Uses the same bounty, bulletin, response order as getCardType; a card with no payload is
     * invalid.
     */
    @Exclude
    public boolean isValid() {
        if (bounty != null) {
            return bounty.isValid();

        } else if (bulletin != null) {
            return bulletin.isValid();

        } else if (response != null) {
            return response.isValid();

        } else {
            return false;
        }
    }

    @Exclude
    @Override
    public boolean isEmpty() {
        // A card is never treated as empty, whatever its payload.
        return false;
    }

    @Exclude
    public boolean isExpired() {
        if (bounty != null) {
            return bounty.isExpired();

        } else if (bulletin != null) {
            return bulletin.isExpired();

        } else if (response != null) {
            return response.isExpired();

        } else {
            return false;
        }
    }

    @Exclude
    public boolean isVisibleTo(String viewerUserId) {
        if (response != null) {
            return response.isVisibleTo(viewerUserId);
        }

        return true;
    }

    /**
     * Does nothing when id is null or empty, so the payloads keep their own ids.
     */
    public void postParse() {
        if (!StringUtils.isEmpty(id)) {
            if (bulletin != null) {
                bulletin.setId(id);
            }

            if (bounty != null) {
                bounty.setId(id);
            }

            if (response != null) {
                response.setId(id);
            }
        }
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Property names as string keys, for queries and updates on the stored record.
     */
    public static final class Fields {

        public static final String bounty = "bounty";
        public static final String bulletin = "bulletin";
        public static final String response = "response";
        public static final String id = "id";
        public static final String dismissedAt = "dismissedAt";
        public static final String resurfaceAt = "resurfaceAt";

        public static final String sortKey = "sortKey";
    }

    public enum CardType {

        HIDDEN, // hidden or bounty removed

        BOUNTY, // network bounty simplified card
        PRODUCT, // company bounty product card
        ORDER,
        DEAL,
        BUNDLE,
        ALBUM,
        CONTEST,
        JOB,
        SUBBOUNTY,

        BULLETIN, // non-bounty specific card type

        RESPONSE;

        public boolean isHidden() {
            return this == HIDDEN;
        }

        public boolean hasRoundedEdge() {
            return this == BUNDLE || this == ALBUM || this == JOB || this == SUBBOUNTY;
        }

        public boolean hasExtraOffset() {
            return this == CONTEST;
        }

        /**
         * There are 12 constants with ordinals 0 to 11, so -1 or 12 falls back to HIDDEN.
         */
        public static CardType valueOf(int ordinal) {
            return ordinal >= 0 && ordinal <= CardType.values().length - 1 ? CardType.values()[ordinal] : HIDDEN;
        }

        /**
         * Matches case-insensitively under Locale.US; empty or unknown names give HIDDEN instead
         * of throwing.
         */
        public static CardType asEnum(String strTypeId) {
            if (StringUtils.isEmpty(strTypeId)) {
                return HIDDEN;
            }

            try {
                return CardType.valueOf(strTypeId.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return HIDDEN;
            }
        }
    }
}
