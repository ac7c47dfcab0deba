/*
 * Models for search hits: Base holds the fields shared by all hit kinds, and the Bounty, Response,
 * Comment and User subclasses add their own. SearchObjectType links a hit's objectType string to
 * its subclass in both directions, Highlight and Text carry match-highlight data, and
 * SearchBucketingPolicy parses a bucketing policy from a string. Base writes equals and hashCode
 * by hand in the canEqual style, so Lombok's callSuper=true subclasses can build on them and keep
 * equality symmetric.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves only as a namespace for the nested types and has no members of its own.
 */
public class Search {

    public static class Base {
        String id;
        String objectID;
        String shortId;
        String authorId;
        String authorName;
        String authorAvatar;
        String searchBucketKey;
        String objectType;

        String text;
        /**
         * Under bean naming, get_tags keeps the underscore, so the property is "_tags", while
         * getHighlightResult exposes _highlightResult as "highlightResult".
         */
        List<String> _tags;
        List<String> mentions;
        Highlight _highlightResult;

        String email;
        String userId;

        String bountyId;

        String responseId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getObjectID() {
            return objectID;
        }

        public void setObjectID(String objectID) {
            this.objectID = objectID;
        }

        public String getShortId() {
            return shortId;
        }

        public void setShortId(String shortId) {
            this.shortId = shortId;
        }

        public String getAuthorId() {
            return authorId;
        }

        public void setAuthorId(String authorId) {
            this.authorId = authorId;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public String getAuthorAvatar() {
            return authorAvatar;
        }

        public void setAuthorAvatar(String authorAvatar) {
            this.authorAvatar = authorAvatar;
        }

        public String getSearchBucketKey() {
            return searchBucketKey;
        }

        public void setSearchBucketKey(String searchBucketKey) {
            this.searchBucketKey = searchBucketKey;
        }

        public String getObjectType() {
            return objectType;
        }

        public void setObjectType(String objectType) {
            this.objectType = objectType;
        }

        /**
         * Returns null when objectType is empty or names no constant; matching ignores case.
         */
        @Exclude
        public SearchObjectType getObjectTypeAsEnum() {
            return SearchObjectType.asEnum(objectType);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<String> get_tags() {
            return _tags;
        }

        public void set_tags(List<String> _tags) {
            this._tags = _tags;
        }

        public List<String> getMentions() {
            return mentions;
        }

        public void setMentions(List<String> mentions) {
            this.mentions = mentions;
        }

        public Highlight getHighlightResult() {
            return _highlightResult;
        }

        public void setHighlightResult(Highlight _highlightResult) {
            this._highlightResult = _highlightResult;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getBountyId() {
            return bountyId;
        }

        public void setBountyId(String bountyId) {
            this.bountyId = bountyId;
        }

        public String getResponseId() {
            return responseId;
        }

        public void setResponseId(String responseId) {
            this.responseId = responseId;
        }

        /**
         * Builds a new model User (not the nested Search.User, hence the full name) on each call
         * from the three author fields; changing it does not write back to this hit.
         */
        @Exclude
        public co.fenlafen.android.model.User getAuthor() {
            co.fenlafen.android.model.User author = new co.fenlafen.android.model.User();
            author.setId(authorId);
            author.setName(authorName);
            author.setAvatar(authorAvatar);
            return author;
        }

        /**
         * Lombok subclasses override this to test their own type, so Base.equals rejects a Base
         * compared with a Bounty: Bounty.canEqual(base) returns false.
         */
        protected boolean canEqual(Object other) {
            return other instanceof Base;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Base)) {
                return false;
            }
            Base other = (Base) o;
            if (!other.canEqual(this)) {
                return false;
            }
            // Null-safe comparison of all sixteen fields; a subclass's extra fields are checked in
            // its own generated equals.
            return Objects.equals(getId(), other.getId())
                    && Objects.equals(getObjectID(), other.getObjectID())
                    && Objects.equals(getShortId(), other.getShortId())
                    && Objects.equals(getAuthorId(), other.getAuthorId())
                    && Objects.equals(getAuthorName(), other.getAuthorName())
                    && Objects.equals(getAuthorAvatar(), other.getAuthorAvatar())
                    && Objects.equals(getSearchBucketKey(), other.getSearchBucketKey())
                    && Objects.equals(getObjectType(), other.getObjectType())
                    && Objects.equals(getText(), other.getText())
                    && Objects.equals(get_tags(), other.get_tags())
                    && Objects.equals(getMentions(), other.getMentions())
                    && Objects.equals(getHighlightResult(), other.getHighlightResult())
                    && Objects.equals(getEmail(), other.getEmail())
                    && Objects.equals(getUserId(), other.getUserId())
                    && Objects.equals(getBountyId(), other.getBountyId())
                    && Objects.equals(getResponseId(), other.getResponseId());
        }

        @Override
        public int hashCode() {
            // Hashes the same sixteen fields as equals, so equal objects hash alike; e.g. the
            // first null field gives 1 * 59 + 43 = 102. The arithmetic may overflow and wrap,
            // which is harmless.
            final int prime = 59;
            int result = 1;
            result = result * prime + hashOf(getId());
            result = result * prime + hashOf(getObjectID());
            result = result * prime + hashOf(getShortId());
            result = result * prime + hashOf(getAuthorId());
            result = result * prime + hashOf(getAuthorName());
            result = result * prime + hashOf(getAuthorAvatar());
            result = result * prime + hashOf(getSearchBucketKey());
            result = result * prime + hashOf(getObjectType());
            result = result * prime + hashOf(getText());
            result = result * prime + hashOf(get_tags());
            result = result * prime + hashOf(getMentions());
            result = result * prime + hashOf(getHighlightResult());
            result = result * prime + hashOf(getEmail());
            result = result * prime + hashOf(getUserId());
            result = result * prime + hashOf(getBountyId());
            result = result * prime + hashOf(getResponseId());
            return result;
        }

        /**
         * Null maps to the fixed value 43 so a null field still moves the hash.
         */
        private static int hashOf(Object value) {
            return value == null ? 43 : value.hashCode();
        }

        @Override
        public String toString() {
            // Lists and the highlight print through their own toString.
            return "Search.Base(" +
                    "id=" + getId() +
                    ", objectID=" + getObjectID() +
                    ", shortId=" + getShortId() +
                    ", authorId=" + getAuthorId() +
                    ", authorName=" + getAuthorName() +
                    ", authorAvatar=" + getAuthorAvatar() +
                    ", searchBucketKey=" + getSearchBucketKey() +
                    ", objectType=" + getObjectType() +
                    ", text=" + getText() +
                    ", _tags=" + get_tags() +
                    ", mentions=" + getMentions() +
                    ", _highlightResult=" + getHighlightResult() +
                    ", email=" + getEmail() +
                    ", userId=" + getUserId() +
                    ", bountyId=" + getBountyId() +
                    ", responseId=" + getResponseId() +
                    ')';
        }
    }

    /**
     * Each constant names the Base subclass used for that kind of hit.
     */
    public enum SearchObjectType {
        USER(User.class),
        BOUNTY(Bounty.class),
        RESPONSE(Response.class),
        COMMENT(Comment.class)
        ;

        public final Class<? extends Base> klass;

        SearchObjectType(Class<? extends Base> klass) {
            this.klass = klass;
        }

        /**
         * Uppercases with Locale.US so the result does not depend on the device locale; e.g.
         * "bounty" gives BOUNTY. Empty or unknown strings give null, not an exception.
         */
        public static SearchObjectType asEnum(final String str) {
            if (StringUtils.isEmpty(str)) {
                return null;
            }
            try {
                return valueOf(str.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                //ignore
            }
            return null;
        }

        /**
         * Compares Class references exactly, so only the four listed subclasses match; Base itself
         * or any further subclass throws IllegalArgumentException.
         */
        public static <T extends Base> SearchObjectType of(Class<T> klass) {
            for (SearchObjectType type : values()) {
                if (type.klass == klass) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown class: " + klass);
        }
    }

    /**
     * Adds bountyType; the generated equals and hashCode call Base's first, then add this field.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Bounty extends Base {
        String bountyType;

    }

    /**
     * Adds responseType on top of Base's fields.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Response extends Base {
        String responseType;
    }

    /**
     * Adds no fields; canEqual is generated for this type, so it never equals a Base or another
     * subclass.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Comment extends Base {
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class User extends Base {
    }

    /**
     * Holds highlight data for the text field only.
     */
    @Data
    public static class Highlight {
        private Text text;
    }

    /**
     * One field's highlight: its marked-up value, match level, whether it was fully highlighted
     * and which words matched.
     */
    @Data
    public static class Text {
        private String value;
        private String matchLevel;
        private Boolean fullyHighlighted;
        private List<String> matchedWords;
    }

    public enum SearchBucketingPolicy {
        NONE,
        COMMON,
        BY_TYPE,
        BY_COMPANY,
        BY_COMPANY_AND_TYPE,
        ;

        /**
         * Unlike SearchObjectType.asEnum, empty or unknown input falls back to NONE instead of
         * null; e.g. "by_type" gives BY_TYPE, "x" gives NONE.
         */
        public static SearchBucketingPolicy asEnum(final String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            }
            try {
                return valueOf(str.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return NONE;
            }
        }
    }
}
