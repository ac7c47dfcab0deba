/*
 * Records an edit to a bounty as before/after pairs, one per editable field, each held in the
 * generic Changes holder. Order and broadcast edits nest their own pairs in OrderChanges and
 * BroadcastChanges. Lombok's @Data supplies the accessors, equals, hashCode and toString.
 */
package co.fenlafen.android.model;

import java.util.List;

import lombok.Data;

@Data
public class BountyChanges {

    private Changes<Bounty.Description> description;
    private Changes<Reward> reward;
    private Changes<Bounty.Distribution> distribution;
    private Changes<String> listId;
    private Changes<String> listCode;
    private Changes<Bounty.Terms> terms;
    private Changes<Bounty.JobInfo> jobInfo;
    private Changes<Bounty.MatchInfo> matchInfo;
    private Changes<Bounty.ContestInfo> contestInfo;
    private Changes<Attachments> attachments;
    private Changes<Bounty.Interactions> interactions;
    private Changes<IdentityMode> identityMode;
    private Changes<VisibilityMode> responseVisibilityMode;
    private Changes<String> visibility;
    private Changes<Bounty.Product> product;
    private Changes<List<Bounty.BountyCategory>> bountyCategories;
    private OrderChanges order;
    private BroadcastChanges broadcastInfo;
    private Changes<Long> expiresAt;
    private Changes<Long> postedAt;
    private Changes<Long> postAt;
    private Changes<Long> timeLimit;
    private Changes<String> title;
    private Changes<String> targetUrl;
    private Changes<Tags> tags;
    /**
     * A plain flag rather than a pair, so it defaults to false when never set.
     */
    private boolean updateSortKeys;
    /**
     * A single boxed value, not a pair, so it stays null until set.
     */
    private Long editedAt;

    /**
     * Holds the value after an edit next to the value before it.
     */
    @Data
    public static class Changes<T> {

        private T newValue;
        private T oldValue;

        /**
         * Leaves both values null; it has to be written out because declaring the two-argument
         * constructor removes Java's implicit default one.
         */
        public Changes() {
        }

        /**
         * Takes the new value first and the old second, so swapping the arguments reverses the
         * recorded change.
         */
        public Changes(T newValue, T oldValue) {

            this.newValue = newValue;
            this.oldValue = oldValue;
        }
    }

    @Data
    public static class BroadcastChanges {

        private Changes<Bounty.BroadcastInfo.Status> status;
        private Changes<Long> plannedStartDate;
    }

    /**
     * Groups the order sub-fields' pairs under the single order entry.
     */
    @Data
    public static class OrderChanges {

        private Changes<String> status;
        private Changes<ShippingInfo> shippingInfo;
        private Changes<Bounty.Order.ChargebackInfo> chargebackInfo;
    }
}
