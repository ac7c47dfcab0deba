/*
 * Firebase Realtime Database model for a group that stores its settings as raw strings and
 * converts them to enums on demand. Each nested asEnum maps blank text to a default constant and
 * unmatched text to UNKNOWN, so an unexpected stored value never throws on read. Lombok supplies
 * the accessors, equals, hashCode and the no-argument constructor that Firebase needs to
 * deserialize.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Stored keys that have no matching field are ignored when Firebase maps a snapshot onto this
 * class.
 */
@IgnoreExtraProperties
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Group implements HasId {
    private String id;

    private User user;

    private String shortId;

    private String groupType;

    private String joiningStrategy;

    private String streamKey;

    private String inheritRoles;

    private String visibilityRoles;

    /**
     * Excluded from Firebase mapping, so the id is neither written into nor read from the stored
     * object and must be set by the caller.
     */
    @Override
    @Exclude
    public String getId() {
        return id;
    }

    @Override
    @Exclude
    public void setId(String id) {
        this.id = id;
    }

    @Exclude
    public GroupType getGroupTypeAsEnum() {
        return GroupType.asEnum(groupType);
    }

    @Exclude
    public JoiningStrategy getJoiningStrategyAsEnum() {
        return JoiningStrategy.asEnum(joiningStrategy);
    }

    @Exclude
    @NonNull
    public List<String> getVisibilityRolesList() {
        // Parsing is delegated to RoleStringUtils; the NonNull annotation declares that the
        // returned list is never null.
        return RoleStringUtils.parseRoles(visibilityRoles);
    }

    public enum GroupType {
        GENERIC,
        INFLUENCERS,
        ORDER_HANDLING,
        SUPPORT,
        SUBS_ROOT,
        SUBSCRIPTION,
        UNKNOWN;

        /**
         * Blank or null text gives GENERIC; otherwise the text is trimmed and upper-cased with
         * Locale.US, so " support " becomes SUPPORT and an unmatched name such as "team" becomes
         * UNKNOWN.
         */
        public static GroupType asEnum(String value) {
            if (StringUtils.isEmpty(value)) return GENERIC;

            try {
                return valueOf(value.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Property-name constants equal to the field names, so callers can refer to stored keys
     * without repeating literals.
     */
    public static final class Fields {
        public static final String id = "id";
        public static final String user = "user";
        public static final String shortId = "shortId";
        public static final String groupType = "groupType";
        public static final String joiningStrategy = "joiningStrategy";
        public static final String streamKey = "streamKey";
        public static final String inheritRoles = "inheritRoles";
        public static final String visibilityRoles = "visibilityRoles";
    }
    public enum RoleScope {
        USER,
        MEMBER,
        INHERIT,
        VISIBILITY,
        UNKNOWN;

        /**
         * Same parsing as GroupType, except that a blank value defaults to USER.
         */
        public static RoleScope asEnum(String value) {
            if (StringUtils.isEmpty(value)) return USER;

            try {
                return valueOf(value.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }
    public enum JoiningStrategy {
        INVITE_ONLY,
        NEEDS_APPROVAL,
        OPEN,
        CLOSED,
        GROUPS_ONLY,
        UNKNOWN;

        /**
         * Same parsing as GroupType, except that a blank value defaults to INVITE_ONLY.
         */
        public static JoiningStrategy asEnum(String value) {
            if (StringUtils.isEmpty(value)) return INVITE_ONLY;

            try {
                return valueOf(value.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

}
