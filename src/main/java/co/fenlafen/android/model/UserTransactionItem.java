/*
 * Holds one entry of a user's transaction list as a Lombok data class that Firebase Realtime
 * Database can read, skipping unknown stored properties. The raw type string is what gets stored,
 * and it is mapped to TransactionType on demand; @Exclude keeps the derived getters out of
 * serialized data.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@IgnoreExtraProperties
@Data
public class UserTransactionItem implements HasId {

    private String id;

    private String type;

    private User actor;

    private BountyInfo bountyInfo;

    private Reward reward;

    private String note;

    private long createdAt;

    @Exclude
    public TransactionType getTypeAsEnum() {
        return TransactionType.asEnum(type);
    }

    @Exclude
    public boolean isBountyTx() {
        // A bounty transaction needs a non-null bountyInfo with a non-empty bountyId, so an empty
        // id counts as absent.
        return bountyInfo != null && !StringUtils.isEmpty(bountyInfo.bountyId);
    }

    @Exclude
    public boolean isNegative() {
        // A missing reward counts as not negative rather than throwing.
        return reward != null && reward.isNegative();
    }

    @Data
    public static class BountyInfo {

        private String bountyId;

        private User parentAuthor;

        private User creator;
    }

    public enum TransactionType {

        NONE,

        CREDIT_CHARGE,
        AD_FEE,
        BOUNTY_PAYMENT,
        ORDER_PAYMENT,
        DISTRO_PAYMENT,
        RATING_SENT,
        RATING_RECV,
        TRANSFER_IN,
        TRANSFER_OUT,
        TAX_FEE,
        PLATFORM_FEE,
        PROCESSING_FEE,
        CASHOUT,
        ADD_VOUCHER,
        ADD_BADGE,
        ADJUSTMENT,
        INITIAL_BALANCE,
        REVERSAL,
        DAILY_BONUS,
        POSTING_BONUS,
        CHARGEBACK_FEE,
        CHARGEBACK,
        ADD_INVITE,
        DELIVERY_FEE,
        ASSIGN_BADGE_IN,
        ASSIGN_BADGE_OUT,
        BADGE_REWARD,
        FUNDING_PAYMENT,

        UNKNOWN;

        /**
         * Null or empty gives NONE; other text is upper-cased in the US locale, so "ad_fee" gives
         * AD_FEE, while unmatched names like "gift" give UNKNOWN instead of throwing.
         */
        public static TransactionType asEnum(String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            }

            try {
                return TransactionType.valueOf(str.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }
}
