package co.fenlafen.android.model;

import co.fenlafen.android.util.DateUtil;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Bulletin are messages used for communicating with users.
 */
@IgnoreExtraProperties
@NoArgsConstructor
@AllArgsConstructor
@Data
public class Bulletin implements HasId {

    private String id;
    private String type; // bulletin type
    private Message message; // main message
    private CallToAction cta; // call to action
    private long postedAt;
    private long expiresAt;

    /**
     * Excluded so Firebase does not write the derived values back as fields.
     */
    @Exclude
    public BulletinType getTypeAsEnum() {
        return BulletinType.asEnum(type);
    }

    @Exclude
    public boolean hasMessage() {
        return message != null && !message.isEmpty();
    }

    @Exclude
    public boolean isExpired() {
        return DateUtil.isExpired(getExpiresAt());
    }

    @Exclude
    public boolean isValid() {
        // An empty message still counts as valid; hasMessage also checks the content.
        return message != null;
    }

    @Data
    public static class Message {
        private String html;
        private String text;

        @Exclude
        public boolean isEmpty() {
            return StringUtils.isEmpty(html) && StringUtils.isEmpty(text);
        }
    }

    public enum BulletinType {

        NONE(BulletinAction.NONE), // dummy enum

        WELCOME_COMPANY_OWNER(BulletinAction.ADMIN_WELCOME_OK), // show when becoming company owner (creator)
        WELCOME_COMPANY_ADMIN(BulletinAction.ADMIN_WELCOME_OK), // show when becoming company admin (approved by)
        WELCOME_COMPANY_USER(BulletinAction.EMPLOYEE_COUNT_ME_IN), // show when joining a company
        WELCOME_USER(BulletinAction.SIGN_ME_UP_AS_COMPANY), // show when signing up or becoming a company pending user

        WELCOME_PENDING_USER(BulletinAction.DISMISS),         // show when joining a company (as pending user)
        ADMIN_REJECTED_USER(BulletinAction.DISMISS),          // show when admin rejects a pending user
        COMPANY_INVITE_TEAM(BulletinAction.INVITE_TEAM),      // show when just created a company, to invite team members
        COMPANY_CREATE_BOUNTY(BulletinAction.CREATE_BOUNTY),  // show when person (admin) has just created a company to create the first bounty

        UNKNOWN(BulletinAction.UNKNOWN); // dummy enum


        private final BulletinAction defaultAction;

        BulletinType(BulletinAction defaultAction) {
            this.defaultAction = defaultAction;
        }

        /**
         * NONE and UNKNOWN are the parse placeholders for empty and unmatched input.
         */
        public boolean isValid() {
            return this != NONE && this != UNKNOWN;
        }

        public BulletinAction getDefaultAction() {
            return defaultAction;
        }

        public static BulletinType asEnum(String value) {
            return asEnum(value, false);
        }

        /**
         * Empty or null input is NONE. An unmatched name is UNKNOWN unless strict, when valueOf's
         * IllegalArgumentException is rethrown.
         */
        public static BulletinType asEnum(String value, boolean strict) {
            if (StringUtils.isEmpty(value)) {
                return NONE;
            }

            try {
                // Locale.US, as in BulletinAction, so "welcome_pending_user" matches under a
                // Turkish locale too.
                return BulletinType.valueOf(value.toUpperCase(Locale.US));

            } catch (IllegalArgumentException e) {
                if (strict) {
                    throw e;
                }

                return UNKNOWN;
            }
        }

        /**
         * Any "ALL" entry, matched case-insensitively, returns every constant, NONE and UNKNOWN
         * included, and drops the names already parsed. The returned list is fixed-size, while the
         * normal path gives a mutable list. A null name throws.
         */
        public static List<BulletinType> asEnums(List<String> names, boolean strict) {
            List<BulletinType> enums = new ArrayList<>();
            for (String name : names) {
                if (name.equalsIgnoreCase("ALL")) {
                    return Arrays.asList(BulletinType.values());
                }

                enums.add(asEnum(name, strict));
            }

            return enums;
        }
    }

    public enum BulletinAction {
        NONE,
        SIGN_ME_UP_AS_COMPANY,
        ADMIN_WELCOME_OK,
        INVITE_TEAM,
        CREATE_BOUNTY,
        EMPLOYEE_COUNT_ME_IN,
        DISMISS,

        UNKNOWN;

        /**
         * Empty input gives NONE and unmatched input gives UNKNOWN; this parse never throws.
         */
        public static BulletinAction asEnum(String value) {
            if (StringUtils.isEmpty(value)) {
                return NONE;
            }

            try {
                return BulletinAction.valueOf(value.toUpperCase(Locale.US));

            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

    }

    // CTA type specifies what kind of action is expected upon user selection
    @Data
    public static class CallToAction {

        private String text; // call to action text

        private String link;

        private String type; // cta action type

        private Map<String, String> extras;

        public BulletinAction getTypeAsEnum() {
            return BulletinAction.asEnum(type);
        }

    }
}
