/*
 * Holds one bucket's search settings: a bucket key, a bucketing policy stored as a string, and
 * optional per-entity indexing flags. The @Exclude accessors are derived values that Firebase
 * Realtime Database serialization leaves out, so only the three fields are stored. Bounty and
 * response indexing count as on unless explicitly set to false, while user and comment indexing
 * count as off unless explicitly set to true. getIndexName combines a base name with the policy,
 * the bucket key and the object type to pick an index.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import com.google.firebase.database.Exclude;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldNameConstants;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor
@Data
@FieldNameConstants
public class SearchInfo {

    /**
     * Shared instance with no bucket key, so isEmpty() on it returns true.
     */
    public static final SearchInfo EMPTY = new SearchInfo();

    /**
     * Joins the base name, bucket key and type when building index names.
     */
    public static final String SEP = "_";

    @Data
    @FieldNameConstants
    public static class SearchConf {

        /** Flag to turn indexing of bounties on/off. Default is true */
        private Boolean indexBounties;

        /** Flag to turn indexing of responses on/off. Default is true */
        private Boolean indexResponses;

        /** Flag to turn indexing of users on/off. Default is false */
        private Boolean indexUsers;

        /** Flag to turn indexing of comments on/off. Default is false */
        private Boolean indexComments;
    }

    private String bucketKey;
    private String bucketingPolicy;
    private SearchConf conf;

    @Exclude
    public Search.SearchBucketingPolicy getBucketingPolicyAsEnum() {
        return Search.SearchBucketingPolicy.asEnum(bucketingPolicy);
    }

    @Exclude
    public boolean isBountyIndexingOn() {
        // A null conf or a null flag both count as on; only an explicit false turns bounty
        // indexing off.
        return (conf == null) || (conf.indexBounties == null) || conf.indexBounties;
    }

    @Exclude
    public boolean isCommentIndexingOn() {
        // The reverse default of bounties: only an explicit true turns comment indexing on.
        return (conf != null) && (conf.indexComments != null) && conf.indexComments;
    }

    @Exclude
    public boolean isEmpty() {
        // Emptiness depends on bucketKey alone; policy and conf are not consulted.
        return StringUtils.isEmpty(bucketKey);
    }

    @Exclude
    public boolean isIndexingOn(EntityType type) {
        switch (type) {
            case BOUNTY:
                return isBountyIndexingOn();
            case COMMENT:
                return isCommentIndexingOn();
            case RESPONSE:
                return isResponseIndexingOn();
            case USER:
                return isUserIndexingOn();
            default:
                // Any entity type without a case here reports indexing as off.
                return false;
        }
    }

    @Exclude
    public boolean isNone() {
        return getBucketingPolicyAsEnum() == Search.SearchBucketingPolicy.NONE;
    }

    @Exclude
    public boolean isResponseIndexingOn() {
        return (conf == null) || (conf.indexResponses == null) || conf.indexResponses;
    }

    @Exclude
    public boolean isUserIndexingOn() {
        return (conf != null) && (conf.indexUsers != null) && conf.indexUsers;
    }

    @Exclude
    public String getIndexName(@NonNull String basename, @NonNull Search.SearchObjectType type) {
        // With basename "idx" and bucketKey "k1", COMMON gives "idx_COMMON", BY_COMPANY gives
        // "idx_k1", and BY_COMPANY_AND_TYPE gives "idx_k1_" plus the type's toString(); NONE
        // returns null, so callers must handle a null name.
        switch (getBucketingPolicyAsEnum()) {
            case NONE:
                return null;
            case COMMON:
                return basename + SEP + "COMMON";
            case BY_TYPE:
                return basename + SEP + type.toString();
            case BY_COMPANY:
                return basename + SEP + getBucketKey();
            case BY_COMPANY_AND_TYPE:
                return basename + SEP + getBucketKey() + SEP + type.toString();
            default:
                throw new IllegalArgumentException("Unknown policy");
        }
    }
}
