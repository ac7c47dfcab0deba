/*
 * Models an invitation as stored in Firebase Realtime Database, keeping its status and type as raw
 * strings and turning them into enums only when read through the derived getters. Lombok generates
 * the accessors, and every derived getter is marked @Exclude so it stays out of what is written
 * back. Unknown stored properties are ignored on read.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@IgnoreExtraProperties
@Data
public class UserInvite implements HasId {

    public enum InviteStatus {
        PENDING,
        CANCELED,
        DELETED,
        ACCEPTED,
        DECLINED,
        UNKNOWN;

        /**
         * Null or empty maps to PENDING; otherwise the text is upper-cased with Locale.US so
         * "accepted" becomes ACCEPTED on any device locale, and any unmatched text yields UNKNOWN
         * rather than throwing.
         */
        public static InviteStatus asEnum(String status) {
            if(StringUtils.isEmpty(status)) {
                return PENDING;
            } else {
                try {
                    return valueOf(status.toUpperCase(Locale.US));
                } catch (IllegalArgumentException ex) {
                    return UNKNOWN;
                }
            }
        }
    }

    public enum InviteType {
        NONE,
        INVITE_TO_GROUP,
        COMPANY_ASSIGN,
        RECOMMENDATION,
        INVITE_TO_APP,
        UNKNOWN;

        /**
         * Same parsing rule as the status, except that null or empty maps to NONE: "invite_to_app"
         * gives INVITE_TO_APP, and "foo" gives UNKNOWN.
         */
        public static InviteType asEnum(String type) {
            if(StringUtils.isEmpty(type)) {
                return NONE;
            } else {
                try {
                    return valueOf(type.toUpperCase(Locale.US));
                } catch (IllegalArgumentException ex) {
                    return UNKNOWN;
                }
            }
        }
    }

    /**
     * Boolean wrappers may be null when the stored record lacks them, while the two long
     * timestamps default to 0.
     */
    private String id;
    private User creator;
    private User invitee;
    private User group;
    private String type;
    private String status;
    private String name;
    private String email;
    private String phone;
    private String note;
    private String roles;
    private Boolean requiresInviteeApproval;
    private Boolean requiresAdminApproval;
    private long lastSentAt;
    private long createdAt;

    /**
     * Firebase needs this public no-arg constructor to build instances when reading data.
     */
    public UserInvite() {}

    public UserInvite(final String id, final User creator, final User invitee,
                      final User group, final String type, final String status,
                      final String name, final String email, final String phone,
                      final String note, final String roles,
                      final Boolean requiresInviteeApproval, final Boolean requiresAdminApproval,
                      final long lastSentAt, final long createdAt) {
        this.id = id;
        this.creator = creator;
        this.invitee = invitee;
        this.group = group;
        this.type = type;
        this.status = status;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.note = note;
        this.roles = roles;
        this.requiresInviteeApproval = requiresInviteeApproval;
        this.requiresAdminApproval = requiresAdminApproval;
        this.lastSentAt = lastSentAt;
        this.createdAt = createdAt;
    }

    @Exclude
    public InviteStatus getStatusAsEnum() {
        return InviteStatus.asEnum(status);
    }

    @Exclude
    public InviteType getTypeAsEnum() {
        return InviteType.asEnum(type);
    }

    /**
     * Email wins over phone, and only null is skipped, so an empty email still wins; with name
     * "Ann", null email and phone "555" this gives "Ann (555)", and with no contact it gives "Ann
     * ()".
     */
    @Exclude
    public String getContactDetail() {
        StringBuilder detail = new StringBuilder();
        if(!StringUtils.isEmpty(this.name)) {
            detail.append(this.name);
            detail.append(" (");
            detail.append(this.email != null ? this.email : (this.phone != null ? this.phone : ""));
            detail.append(")");
        } else {
            detail.append(this.email != null ? this.email : (this.phone != null ? this.phone : ""));
        }

        return detail.toString();
    }

    @Exclude
    public boolean isValid() {
        return (this.invitee != null)
                || (!StringUtils.isEmpty(this.email))
                || (!StringUtils.isEmpty(this.phone));
    }

    @Exclude
    public boolean isAdminApprovalRequired() {
        // A null flag is treated as false.
        return (this.requiresAdminApproval != null && this.requiresAdminApproval);
    }

    @Exclude
    public boolean isInviteeApprovalRequired() {
        return (this.requiresInviteeApproval != null && this.requiresInviteeApproval);
    }
}
