/*
 * Builds the string sort keys that order bounties, responses, comments, members, bulletins, cart
 * products and invites in Firebase, where keys compare as text. Most keys go through KeyTuple,
 * which joins type, list code, category prefix, a 16-digit hex sort value and a control letter
 * with dashes, filling in defaults for null parts. Timestamps and scores become fixed-width
 * big-endian hex, inverted against Long.MAX_VALUE when larger values must come first.
 * BountyKeyInfo and ResponseKeyInfo snapshot the model fields the keys read, and updateAllSortKeys
 * writes every key back onto the model, so it must run again after any of those fields change.
 */
package co.fenlafen.android.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Bulletin;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserInvite;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Rules for coding Firebase sort keys:
 * <ul><li>Parts are joined with {@link #KEY_SEP}: type/element key, list code, category ("pinned" or not),
 *     sort value, ctrl</li>
 * <li>Firebase sorts keys from SMALLER to BIGGER</li>
 * <li>For BIGGER numbers (i.e. most recent) to be FIRST (top), descending keys encode (MAX - NUMBER) as hex
 * - i.e. invert the order</li></ul>
 */
public class KeyUtils {
    /**
     * Joins every multi-part key; the dash is below digits and uppercase letters in ASCII, so a
     * part that is a prefix of another sorts first.
     */
    public static final String KEY_SEP = "-";

    /**
     * Uppercase digits come before 'A'-'F' in ASCII, so equal-length hex strings compare in the
     * same order as the unsigned numbers they encode.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Emits two characters per byte, high nibble first, so the 8 bytes from longToBytes always
     * give exactly 16 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed; the mask turns e.g. (byte) 0xF0 into 240 instead of -16,
            // which would give a negative array index.
            int v = bytes[i] & 0xff;
            hexChars[i * 2] = HEX_ARRAY[v >>> 4];
            hexChars[i * 2 + 1] = HEX_ARRAY[v & 0xf];
        }
        return new String(hexChars);
    }

    /**
     * Weighs a response as ten comments, e.g. 3 comments and 2 responses score 3 + 20 = 23.
     */
    private static int getDiscussionScore(@NonNull BountyKeyInfo k) {
        return (k.getNrComments() + (k.getNrResponses() * 10));
    }

    /**
     * Gives e.g. "NN-GG-NN-<16 hex>-A"; only the descending timestamp varies, so favorites order
     * newest first.
     */
    public static String getFavoritePriority(long timestamp) {
        // i.e. most recent at top
        KeyTuple tuple = new KeyTuple();
        tuple.setType(Category.NORMAL.prefix);
        tuple.setList("GG"); // irrelevant
        tuple.setCategory(Category.NORMAL.prefix); // irrelevant
        tuple.setSort1(getTimestampAsSortKeyDesc(timestamp));
        tuple.setCtrl(Ctrl.SHOWN.prefix);
        return tuple.toString();
    }

    public static String getInboundPriority(@NonNull Bounty o) {
        return getInboundPriority(BountyKeyInfo.forBounty(o));
    }

    public static String getInboundPriority(@NonNull BountyResponse o) {
        return getInboundPriority(ResponseKeyInfo.forResponse(o));
    }

    /**
     * Type is fixed to the NORMAL prefix, so every inbound bounty shares one type bucket, split by
     * list code; a pinned bounty gets GN and its pin time inside getSortKey.
     */
    public static String getInboundPriority(@NonNull BountyKeyInfo k) {
        return getSortKey(k, Category.NORMAL.prefix, ts(k));
    }

    public static String getInboundPriority(@NonNull ResponseKeyInfo k) {
        // A pinned response sorts by its pin time in the GN category, which is ahead of every
        // unpinned NN key.
        Category category = (k.getPinnedAt() != null ? Category.IMPORTANT : Category.NORMAL);
        long timestamp = ObjectUtil.firstNonNull(k.getPinnedAt(), ts(k));

        List<String> keyParts = new ArrayList<String>() {
            {
                add(category.prefix); // pinned/not
                String statusCode;

                // The codes order states inside a category: CC (draft, none, rejected, retracted)
                // < DC pending < DG active < DK < DN < DR accepted < HK paying < HR paid < LL
                // refused < SL, since the keys compare letter by letter.
                switch (BountyResponse.ResponseState.asEnum(k.getState())) {
                    case ACTIVE:   statusCode = "DG"; break;
                    case ACKED:    statusCode = "DK"; break;
                    case PROGRESSING: statusCode = "DN"; break;
                    case ACCEPTED: statusCode = "DR"; break;
                    case PAYING:   statusCode = "HK"; break;
                    case PAID:     statusCode = "HR"; break;
                    case REFUSED:  statusCode = "LL"; break;
                    case PENDING:  statusCode = "DC"; break;
                    case DRAFT:
                    case NONE:
                    case REJECTED:
                    case RETRACTED:statusCode = "CC"; break;
                    // Any state not listed above gets SL, the last of these codes.
                    default:       statusCode = "SL"; break;
                }

                add(statusCode);
                add(getTimestampAsSortKeyDesc(timestamp));
            }
        } ;
        // Gives category-status-timestamp with no type, list or control part, unlike the KeyTuple
        // keys.
        return MiscStringUtils.join(keyParts, KEY_SEP);
    }

    public static String getOutboundPriority(@NonNull Bounty o) {
        return getOutboundPriority(BountyKeyInfo.forBounty(o));
    }

    public static String getOutboundPriority(@NonNull BountyResponse o) {
        return getOutboundPriority(ResponseKeyInfo.forResponse(o));
    }

    public static String getOutboundPriority(@NonNull BountyKeyInfo k) {
        // i.e. pinned at top if draft
        return getOutboundPriority(k.getState().isDraft(), ts(k));
    }

    public static String getOutboundPriority(@NonNull ResponseKeyInfo k) {
        // i.e. pinned at top if draft
        return getOutboundPriority(BountyResponse.ResponseState.asEnum(k.getState()).isDraft(), ts(k));
    }

    /**
     * Drafts get GN, which sorts before the NN of sent items, so drafts stay on top; each group is
     * newest first.
     */
    private static String getOutboundPriority(boolean draft, long timestamp) {
        Category category = (draft ? Category.IMPORTANT : Category.NORMAL);
        KeyTuple tuple = new KeyTuple();
        tuple.setType(Category.NORMAL.prefix); // irrelevant
        tuple.setList("GG"); // irrelevant
        tuple.setCategory(category.prefix);
        tuple.setSort1(getTimestampAsSortKeyDesc(timestamp));
        tuple.setCtrl(Ctrl.SHOWN.prefix);
        return tuple.toString();
    }

    /**
     * Get the sort key to give the order.
     * @param parentId id of parent to sort.
     * @param order the object's sort order (any int);
     *              if negative, will apply key so "pinned" to top
     * @return a priority string
     */
    public static String getParentOrderSortKey(@NonNull String parentId, int order) {
        // Negative orders are shifted up by Integer.MAX_VALUE so they stay non-negative: -1
        // becomes 2147483646 and -2 becomes 2147483645, so more negative values sort first inside
        // GN. Adding a negative int to MAX_VALUE cannot overflow.
        Category category = (order < 0 ? Category.IMPORTANT : Category.NORMAL);
        // "%07d" pads to at least seven digits, e.g. 5 gives "0000005", so values of equal length
        // compare numerically as text.
        String orderStr = String.format(Locale.US, "%07d", (order < 0 ? Integer.MAX_VALUE + order : order));

        return KeyTuple.stitchParts(parentId, category.prefix, orderStr);
    }

    public static String getPriority(@NonNull Bounty o) {
        // Outbound bounties use the draft-first outbound key, all others the list-bucketed inbound
        // key.
        if (o.isOutbound()) {
            return getOutboundPriority(o);
        }

        return getInboundPriority(o);
    }

    /**
     * Uses GN as the type, while favorites and outbound keys use NN, so in a shared ordering
     * bulletins come first, newest posting on top.
     */
    public static String getPriority(@NonNull Bulletin o) {
        KeyTuple tuple = new KeyTuple();
        tuple.setType(Category.IMPORTANT.prefix);
        tuple.setList("GG"); // irrelevant
        tuple.setCategory(Category.NORMAL.prefix);
        tuple.setSort1(getTimestampAsSortKeyDesc(o.getPostedAt()));
        tuple.setCtrl(Ctrl.SHOWN.prefix);
        return tuple.toString();
    }

    public static String getPriority(@NonNull Comment o) {
        // Empty text gives SN (last), a reward gives GN (first), anything else NN.
        Category category = (StringUtils.isEmpty(o.getText()) ? Category.UNIMPORTANT :
                (o.getReward() == null ? Category.NORMAL : Category.IMPORTANT));
        // The edit time wins over the send time, so an edited comment moves to its edit position.
        Long timestamp = ObjectUtil.firstNonNull(o.getEditedAt(), o.getSentAt());

        List<String> keyParts = new ArrayList<String>() {
            {
                add("00");
                add(category.prefix);
                add("GG"); // irrelevant
                // Ascending hex, so older comments come before newer ones within a category.
                add(getTimestampAsSortKeyAsc(timestamp));
            }
        } ;

        return MiscStringUtils.join(keyParts, KEY_SEP);
    }

    public static String getPriority(@NonNull Member o) {
        // Upper-casing with Locale.US makes the name order ignore case; a missing user sorts as
        // "ANON", and a null name becomes "" because upperCase(null) gives null and trimToEmpty
        // turns it into "".
        String name = StringUtils.trimToEmpty(StringUtils.upperCase(o.getUser() != null ?
                o.getUser().getName() : "anon", Locale.US));
        List<String> keyParts = new ArrayList<String>() {
            {
                add((o.isGroup() ? Category.IMPORTANT : Category.NORMAL).prefix);
                // i.e. sort group members above contact members and both set by alpha name order
                add(Category.NORMAL.prefix);
                add(name);
            }
        } ;

        return MiscStringUtils.join(keyParts, KEY_SEP);
    }

    public static String getPriority(@NonNull ShoppingCart.ProductInfo o) {
        // Ascending, oldest addition first; a missing addedAt becomes 0, "0000000000000000", which
        // sorts before every positive time.
        return getTimestampAsSortKeyAsc(o.getAddedAt() != null ? o.getAddedAt() : 0L);
    }

    public static String getPriority(@NonNull UserInvite o) {
        // Descending, so the most recently sent invite comes first.
        return getTimestampAsSortKeyDesc(o.getLastSentAt());
    }

    public static String getSortKey(Bounty.SortKey key, @NonNull BountyKeyInfo k) {
        // Each enum constant maps to one builder; a constant with no case reaches the default and
        // throws.
        switch (key) {
            case SORT_ORDER_CREATOR: return getSortKeyByCreator(k);
            case SORT_ORDER_BY_TYPE_RECENT: return getSortKeyByType(k);
            case SORT_ORDER_BY_TYPE_POPULAR: return getSortKeyByTypeAndPopularity(k);
            case SORT_ORDER_BY_TYPE_DISCUSSED: return getSortKeyByTypeAndMostDiscussed(k);
            case SORT_ORDER_BY_LIST_RECENT: return getSortKeyByList(k);
            case SORT_ORDER_BY_LIST_POPULAR: return getSortKeyByListAndPopularity(k);
            case SORT_ORDER_BY_LIST_DISCUSSED: return getSortKeyByListAndMostDiscussed(k);
            case SORT_ORDER_BY_STREAM_RECENT: return getSortKeyByStream(k);
            case SORT_ORDER_BY_STREAM_POPULAR: return getSortKeyByStreamAndPopularity(k);
            case SORT_ORDER_BY_STREAM_DISCUSSED: return getSortKeyByStreamAndMostDiscussed(k);
            default: throw new IllegalStateException("Unknown key: " + key);
        }
    }

    /**
     * Same mapping for responses; an unmapped constant throws.
     */
    public static String getSortKey(BountyResponse.SortKey key, @NonNull ResponseKeyInfo k) {
        switch (key) {
            case SORT_ORDER_CREATOR: return getSortKeyByCreator(k);
            case SORT_ORDER_RECENT: return getSortKeyByBounty(k);
            case SORT_ORDER_POPULAR: return getSortKeyByBountyAndPopularity(k);
            case SORT_ORDER_DISCUSSED: return getSortKeyByBountyMostDiscussed(k);
            default: throw new IllegalStateException("Unknwon key: " + key);
        }
    }

    /**
     * Builds a sort key bucketed by "type" (and by list for inbound bounties), so that
     * sorting by the given value only applies inside that bucket; pinned items use the
     * pin time and sort first.
     */
    private static String getSortKey(@NonNull BountyKeyInfo k, String type, long timestamp) {
        // The list id is turned into its list code; with no list id the code stays null and the
        // next check sets it to "GG".
        String list = (k.getListId() != null ? Lists.ListType.asEnum(k.getListId()).getCode() : null);
        // only use list on INBOUND bounties, else irrelevant (i.e. "GG")
        if (TextUtils.isEmpty(list) || k.isOutbound() || StringUtils.equals(type, list)) {
            // do not repeat the list when the type already is that list
            list = "GG";
        }
        Category category = Category.NORMAL;
        long ts = timestamp;

        // A pin replaces both the category and the sort value; for popularity or discussion keys
        // the score is dropped and the pin time used, so pinned items sort among themselves by pin
        // time.
        if (k.getPinnedAt() != null) {
            category = Category.IMPORTANT;
            ts = k.getPinnedAt();
        }

        KeyTuple tuple = new KeyTuple();
        tuple.setType(type);
        tuple.setList(list);
        tuple.setCategory(category.prefix);
        // Scores go through the same inversion as times, so higher comes first: a score of 6 gives
        // "7FFFFFFFFFFFFFF9", a score of 5 gives "...FA".
        tuple.setSort1(getTimestampAsSortKeyDesc(ts));
        tuple.setCtrl(Ctrl.SHOWN.prefix);
        return tuple.toString();
    }

    /**
     * Same as the bounty form but the list part is always GG, since responses have no list.
     */
    private static String getSortKey(@NonNull ResponseKeyInfo k, String type, long timestamp) {
        Category category = Category.NORMAL;
        long ts = timestamp;

        if (k.getPinnedAt() != null) {
            category = Category.IMPORTANT;
            ts = k.getPinnedAt();
        }

        KeyTuple tuple = new KeyTuple();
        tuple.setType(type);
        tuple.setList("GG"); // irrelevant
        tuple.setCategory(category.prefix);
        tuple.setSort1(getTimestampAsSortKeyDesc(ts));
        tuple.setCtrl(Ctrl.SHOWN.prefix);
        return tuple.toString();
    }

    public static String getSortKeyByBounty(@NonNull ResponseKeyInfo k) {
        // A response without bounty info has a null bountyId; KeyTuple then writes "0" as the
        // type, which puts all such responses in one bucket.
        return getSortKey(k, k.getBountyId(), ts(k));
    }

    public static String getSortKeyByBountyAndPopularity(@NonNull ResponseKeyInfo k) {
        // Likes and star rating are added with equal weight, e.g. 4 stars and 7 likes score 11.
        return getSortKey(k, k.getBountyId(), (k.getNrLikes() + k.getStarRating()));
    }

    public static String getSortKeyByBountyMostDiscussed(@NonNull ResponseKeyInfo k) {
        return getSortKey(k, k.getBountyId(), k.getNrComments());
    }

    public static String getSortKeyByCreator(@NonNull BountyKeyInfo k) {
        return getSortKey(k, k.getCreatorId(), ts(k));
    }

    public static String getSortKeyByCreator(@NonNull ResponseKeyInfo k) {
        return getSortKey(k, k.getCreatorId(), ts(k));
    }

    public static String getSortKeyByList(@NonNull BountyKeyInfo k) {
        // Uses raw updatedAt, not ts(), so an updatedAt of 0 gives "7FFFFFFFFFFFFFFF" and sorts
        // after all positive times.
        return getSortKeyByList(k, k.getUpdatedAt());
    }

    private static String getSortKeyByList(@NonNull BountyKeyInfo k, long timestamp) {
        String list = k.getListId();
        // Items without a list fall into the same "STREAM" bucket that getSortKeyByStream uses.
        if (StringUtils.isEmpty(list)) {
            // bucket for things w/o list
            list = "STREAM";
        }

        return getSortKey(k, list, timestamp);
    }

    public static String getSortKeyByListAndMostDiscussed(@NonNull BountyKeyInfo k) {
        return getSortKeyByList(k, getDiscussionScore(k));
    }

    public static String getSortKeyByListAndPopularity(@NonNull BountyKeyInfo k) {
        return getSortKeyByList(k, k.getStarRating());
    }

    public static String getSortKeyByRecommendationApplicant(@NonNull ResponseKeyInfo k) {
        return getSortKey(k, k.getBountyId(), ts(k));
    }

    public static String getSortKeyByStream(@NonNull BountyKeyInfo k) {
        return getSortKeyByStream(k, k.getUpdatedAt());
    }

    private static String getSortKeyByStream(@NonNull BountyKeyInfo k, long timestamp) {
        return getSortKey(k, "STREAM", timestamp);
    }

    public static String getSortKeyByStreamAndMostDiscussed(@NonNull BountyKeyInfo k) {
        return getSortKeyByStream(k, getDiscussionScore(k));
    }

    public static String getSortKeyByStreamAndPopularity(@NonNull BountyKeyInfo k) {
        return getSortKeyByStream(k, k.getStarRating());
    }

    public static String getSortKeyByType(@NonNull BountyKeyInfo k) {
        return getSortKeyByType(k, k.getUpdatedAt());
    }

    private static String getSortKeyByType(@NonNull BountyKeyInfo k, long timestamp) {
        return getSortKey(k, k.getBountyType().toString(), timestamp);
    }

    public static String getSortKeyByTypeAndMostDiscussed(@NonNull BountyKeyInfo k) {
        return getSortKeyByType(k, getDiscussionScore(k));
    }

    public static String getSortKeyByTypeAndPopularity(@NonNull BountyKeyInfo k) {
        return getSortKeyByType(k, (k.getStarRating() + k.getNrLikes()));
    }

    /**
     * Null or empty keys means every Bounty.SortKey; each key's value is stored under its sort-key
     * name, and a repeated key overwrites its identical earlier value.
     */
    public static Map<String, Object> getSortKeys(@NonNull BountyKeyInfo k, Bounty.SortKey... keys) {
        if (keys == null || keys.length == 0) {
            keys = Bounty.SortKey.values();
        }

        Map<String, Object> map = new HashMap<>();

        for (Bounty.SortKey key: keys) {
            String keyValue = getSortKey(key, k);

            map.put(key.getSortKeyName(), keyValue);
        }

        return map;
    }

    /**
     * Same as the bounty form, over BountyResponse.SortKey.
     */
    public static Map<String, Object> getSortKeys(@NonNull ResponseKeyInfo k, BountyResponse.SortKey... keys) {
        if (keys == null || keys.length == 0) {
            keys = BountyResponse.SortKey.values();
        }

        Map<String, Object> map = new HashMap<>();

        for (BountyResponse.SortKey key: keys) {
            String keyValue = getSortKey(key, k);

            map.put(key.getSortKeyName(), keyValue);
        }

        return map;
    }

    /**
     * Big-endian fixed width makes text order equal numeric order for non-negative values; a
     * negative value starts with 8-F and sorts after all of them.
     */
    public static String getTimestampAsSortKeyAsc(long timestamp) {
        return bytesToHex(longToBytes(timestamp));
    }

    /**
     * Subtracting from Long.MAX_VALUE reverses the order: 1 gives "7FFFFFFFFFFFFFFE", 10 gives
     * "7FFFFFFFFFFFFFF5", 1000 (0x3E8) gives "7FFFFFFFFFFFFC17", so later times sort first.
     */
    public static String getTimestampAsSortKeyDesc(long timestamp) {
        return bytesToHex(longToBytes(Long.MAX_VALUE - timestamp));
    }

    /**
     * A result of zero or less means neither value was set, so the current clock is used; keys
     * built from unset times therefore depend on when they are computed.
     */
    private static long latest(long a, long b) {
        long res = Math.max(a, b);
        if (res <= 0) {
            return System.currentTimeMillis();
        }
        return res;
    }

    /**
     * Fills from the last byte back, giving big-endian order (most significant byte first), which
     * the hex text order relies on.
     */
    private static byte[] longToBytes(long x) {
        byte[] b = new byte[8];

        for (int i = 7; i >= 0; i--) {
            b[i] = (byte)(x & 0xFFL);
            // The arithmetic shift fills with the sign bit, but only eight bytes are ever read, so
            // every value still round-trips in two's complement.
            x >>= 8;
        }

        return b;
    }

    /**
     * Prints the descending keys for 1, 10 and 1000, showing larger times giving smaller strings.
     */
    public static void main(String ... args) {
        // prints sample descending sort keys
        for (Long time: Arrays.asList(1L, 10L, 1000L)) {
            System.out.println(time + " -> " + getTimestampAsSortKeyDesc(time));
        }
    }

    /**
     * Takes the latest of posted, updated and created time; if posted and updated are both unset,
     * the inner call already returns the current time, and the outer max keeps it.
     */
    private static long ts(@NonNull BountyKeyInfo k) {
        return latest(latest(k.getPostedAt(), k.getUpdatedAt()), k.getCreatedAt());
    }

    private static long ts(@NonNull ResponseKeyInfo k) {
        return latest(k.getUpdatedAt(), k.getCreatedAt());
    }

    /**
     * Builds the snapshot once and writes all ten bounty keys from it; the values are copies, so a
     * later change to stats, pin, list or state needs another call.
     */
    public static void updateAllSortKeys(@NonNull Bounty o) {
        BountyKeyInfo k = BountyKeyInfo.forBounty(o);

        o.setCreatorUpdatedAtSortKey(getSortKeyByCreator(k));
        o.setTypeCreatedAtSortKey(getSortKeyByType(k));
        o.setTypePopularitySortKey(getSortKeyByTypeAndPopularity(k));
        o.setTypeDiscussedSortKey(getSortKeyByTypeAndMostDiscussed(k));
        o.setListCreatedAtSortKey(getSortKeyByList(k));
        o.setListPopularitySortKey(getSortKeyByListAndPopularity(k));
        o.setListDiscussedSortKey(getSortKeyByListAndMostDiscussed(k));
        o.setStreamCreatedAtSortKey(getSortKeyByStream(k));
        o.setStreamPopularitySortKey(getSortKeyByStreamAndPopularity(k));
        o.setStreamDiscussedSortKey(getSortKeyByStreamAndMostDiscussed(k));
    }

    public static void updateAllSortKeys(@NonNull BountyResponse o) {
        ResponseKeyInfo k = ResponseKeyInfo.forResponse(o);

        o.setCreatorUpdatedAtSortKey(getSortKeyByCreator(k));
        o.setBountyCreatedAtSortKey(getSortKeyByBounty(k));
        o.setBountyPopularitySortKey(getSortKeyByBountyAndPopularity(k));
        o.setBountyDiscussedSortKey(getSortKeyByBountyMostDiscussed(k));

        // Only responses with a recommendation that names an applicant get this key; it equals the
        // by-bounty recent key.
        if (o.getRecommendation() != null && o.getRecommendation().getApplicant() != null) {
            o.getRecommendation().setApplicantSortKey(getSortKeyByRecommendationApplicant(k));
        }
    }

    /**
     * In text order the prefixes run BN < GN < NN < SN < WN, so URGENT sorts first and GARBAGE
     * last inside the same key position.
     */
    enum Category {
        URGENT("BN"),
        IMPORTANT("GN"),
        NORMAL("NN"),
        UNIMPORTANT("SN"),
        GARBAGE("WN");

        private final String prefix;

        Category(String prefix) {
            this.prefix = prefix;
        }

        /**
         * Matches the constant name (e.g. "URGENT"), not the prefix; null, empty or unknown text
         * yields NORMAL.
         */
        public static Category asEnum(String category) {
            if (TextUtils.isEmpty(category)) {
                return NORMAL;
            }

            try {
                return Category.valueOf(category);
            } catch (IllegalArgumentException e) {
                return NORMAL;
            }
        }
    }

    @Data
    @AllArgsConstructor
    public static class BountyKeyInfo {
        private final String creatorId;
        private final Bounty.BountyType bountyType;
        private final Long pinnedAt;
        private final int starRating;
        private final int nrResponses;
        private final int nrComments;
        private final int nrLikes;
        private final long createdAt;
        private final long updatedAt;
        private final long postedAt;
        private final String listId;
        /**
         * Lombok names the getter isOutbound() for a boolean field that already starts with "is".
         */
        private final boolean isOutbound;
        private final Bounty.BountyState state;

        @NonNull
        public static KeyUtils.BountyKeyInfo forBounty(@NonNull Bounty bounty) {
            int nrResponses = 0;
            int nrComments = 0;
            int nrLikes = 0;
            Bounty.BountyStats stats = bounty.getStats();

            if (stats != null) {
                nrResponses = stats.getResponseCount();
                nrComments = stats.getCommentCount();
                nrLikes = stats.getLikesCount();
            }

            int starRating = PointsUtils.getStarRating(bounty.getRating());

            // A draft is flagged outbound as well, so drafts never get a list code in getSortKey.
            return new BountyKeyInfo(User.ensureUser(bounty.getCreator()).getId(), bounty.getTypeAsEnum(), bounty.getPinnedAt(),
                    starRating, nrResponses, nrComments, nrLikes, bounty.getCreatedAt(),
                    ObjectUtil.firstNonNull(bounty.getUpdatedAt(), 0L).longValue(), ObjectUtil.firstNonNull(bounty.getPostedAt(), 0L).longValue(),
                    bounty.getEffectiveListId(), (bounty.isOutbound() || bounty.getStateAsEnum().isDraft()), bounty.getStateAsEnum());
        }
    }

    @Data
    @AllArgsConstructor
    public static class ResponseKeyInfo {
        private final String creatorId;
        private final String bountyId;
        private final String state;
        private final Long pinnedAt;
        private final int starRating;
        private final int nrComments;
        private final int nrLikes;
        private final long createdAt;
        private final long updatedAt;

        @NonNull
        public static KeyUtils.ResponseKeyInfo forResponse(@NonNull BountyResponse response) {
            int nrComments = 0;
            int nrLikes = 0;
            BountyResponse.ResponseStats stats = response.getStats();

            if (stats != null) {
                nrComments = stats.getCommentCount();
                nrLikes = stats.getLikesCount();
            }

            int starRating = PointsUtils.getStarRating(response.getRating());
            // A missing creator or bounty leaves the id null instead of failing; the key builders
            // then fall back to the "0" type.
            String creatorId = (response.getCreator() != null ? response.getCreator().getId() : null);
            String bountyId = (response.getBountyInfo() != null ? response.getBountyInfo().getId() : null);

            return new ResponseKeyInfo(creatorId, bountyId, response.getState(), response.getPinnedAt(),
                    starRating, nrComments, nrLikes, response.getCreatedAt(), response.getUpdatedAt());
        }
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class KeyTuple {
        private String type;
        private String list;
        private String category;
        private String sort1;
        private String ctrl;

        @Exclude
        public static String stitchParts(String... parts) {
            if (parts == null || parts.length == 0) {
                return "";
            }

            return TextUtils.join(KEY_SEP, parts);
        }

        @NonNull
        @Override
        public String toString() {
            // A fully empty tuple yields "0-GG-NN-7FFFFFFFFFFFFFFF-A"; the "0" type sorts before
            // any letter type, and the sort1 default is descending time 0, the last possible time
            // position.
            return stitchParts((type != null ? type : "0"), (list != null ? list : "GG"),
                    (category != null ? category : Category.NORMAL.prefix),
                    (sort1 != null ? sort1 : getTimestampAsSortKeyDesc(0L)),
                    (ctrl != null ? ctrl : Ctrl.SHOWN.prefix));
        }
    }

    /**
     * "A" sorts before "Z", so with the earlier parts equal a shown item comes before a hidden
     * one.
     */
    public enum Ctrl {
        SHOWN("A"),
        HIDDEN("Z");

        private final String prefix;

        Ctrl(String prefix) {
            this.prefix = prefix;
        }

        public String getPrefix() {
            return prefix;
        }
    }
}
