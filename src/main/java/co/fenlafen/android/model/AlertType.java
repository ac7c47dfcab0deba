/*
 * Classifies alert kinds and gives each one an importance level and an in-app toast flag. Each
 * constant's integer priority is turned into an Importance by Importance.valueOf(int) when the
 * constant is built, and that Importance in turn maps to an Android notification priority.
 * Incoming names go through asEnum, which returns NONE for empty input and UNKNOWN for names with
 * no constant, so callers never get an exception. Both getters carry Firebase's Exclude
 * annotation, which keeps them out of database serialization.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public enum AlertType {
    /**
     * asEnum returns NONE for a null or empty name; its priority 100 resolves to EVERYTHING, which
     * has the lowest Android priority, -2.
     */
    NONE(100),
    /**
     * Priority 0 resolves to MANDATORY, which shares Android priority 2 with CRITICAL (20).
     */
    DEVICE_ACCEPTED(0),
    DEVICE_REJECTED(0),
    BOUNTY_REPORTED(0),
    RESPONSE_REPORTED(0),
    CHARGE_FAILED(0),
    REACTIVATE_USER(0),
    BLACKLISTED_USER(0),
    CUSTOM_ALERT(0),
    DEVICE_REVIEW(0),
    INCOMING_CALL(0),
    DISMISS_CALL(0),
    SIGN_OUT(0),
    RECOMMENDATION(20),
    INVITE(20),
    PAYOUT_RECEIVED(20),
    OFFICIAL_RESPONSE_REQUESTED(20),
    USER_BLOCKED(20),
    REQUEST_ACCESS(20),
    DEVICE_COLLECT(20),
    DEVICE_PENDING(20),
    BOUNTY_REJECTED(20),
    REFUSED_RESPONSE(20),
    RESPONSE_REJECTED(20),
    KYC_USER_MESSAGE(20),
    REJECT_CLAIM(40),
    BOUNTY_PENDING(40),
    ADD_TX(40),
    CHANGE_RATE(40),
    ACCEPTED_RESPONSE(40),
    OFFICIAL_RESPONSE_PROVIDED(40),
    RE_ENGAGE(40),
    BOUNTY_APPROVED(40),
    SHARE_LINK(40),
    NEW_COMPANY(40),
    ASSIGN_COMPANY(40),
    JOIN_COMPANY(40),
    DAILY_USER_COUNT_REPORT(40),
    BOUNTY_PAID(40),
    ORDER_CHARGEBACK(40),
    RESPONSE_PENDING(40),
    LIKE_BOUNTY(40),
    KYC_VERIFIED(40),
    ACCEPTED_HIRED_APPLICANT(40),
    KYC_REJECT_MESSAGE(40),
    CLAIM_BOUNTY(60),
    FOLLOWED_BY_USER(60),
    USER_ENDORSE(60),
    USER_CASHOUT(60),
    USER_INVITE(60),
    CANCEL_INVITE(60),
    WEEKLY_SUMMARY_REPORT(60),
    WEEKLY_USER_REPORT(60),
    /**
     * Only this constant and POSTING_BONUS pass true for toastInApp; every other constant uses the
     * one-argument constructor, which passes false.
     */
    DAILY_ACTIVITY_REWARD(60, true),
    POSTING_BONUS(60, true),
    DEEP_LINK_IN(60),
    BOUNTY_RECV(60),
    BOUNTY_ATTACHMENT(60),
    PROMOTED_COMMENT(60),
    BOUNTY_DISMISSED(60),
    LEADERBOARD_POSITION_CHANGE(60),
    WORK_COMPLETED_ON_BOUNTY(60),
    CHARGE_SUCCEEDED(60),
    NEW_BOUNTY_TO_GROUP(60),
    NEW_BOUNTY_TO_GROUP_VERIFIED(60),
    WORKING_ON_BOUNTY(60),
    NEW_COMMENT(60),
    NEW_RESPONSE(60),
    TRENDING(60),
    ADD_RATE(60),
    CHAT(60),
    ORDER_SHIPPED(60),
    GROUP_ADMIN_HEADS_UP(60),
    GROUP_MEMBER_REVIEW(60),
    GROUP_MEMBER_ADDED(60),
    GROUP_MEMBER_PENDING(60),
    GROUP_MEMBER_ACCEPTED(60),
    GROUP_MEMBER_REJECTED(60),
    INVITE_POINT_REWARD(60),
    INVITATION_USED(60),
    INVITE_DEAL_COMPLETED(60),
    INVITE_CODE_INVALID(60),
    INVITE_CODE_USED(60),
    INVITE_CODE_USED_OWN(60),
    DAILY_SENTIMENT_REPORT(60),
    BOUNTY_SENTIMENT_REVIEW(60),
    BOUNTY_NEEDS_APPROVAL(60),
    RESPONSE_SENTIMENT_REVIEW(60),
    RESPONSE_NEEDS_APPROVAL(60),
    RESPONSE_APPROVED(60),
    NEW_ORDER(60),
    RECOMMENDATION_REPORT(60),
    NO_ADDRESS(60),
    NO_BADGE(60),
    SUBSCRIPTION_GRACE(60),
    SUBSCRIPTION_CANCELED(60),
    SUBSCRIPTION_INACTIVATED(60),
    SUBSCRIPTION_PAID(60),
    REQUEST_BIO(60),
    NEW_BOUNTY_VERIFIED(60),
    NEW_RECV_ORDER(60),
    NEGOTIATION_COMPLETED(60),
    NEGOTIATION_UPDATE(60),
    KYC_PENDING_REVIEW(60),
    KYC_PENDING_DOCUMENTS(60),
    KYC_PENDING_UPDATE(60),
    OLD_APP_VERSION(60),
    KYC_LEVEL_PASSED(60),
    KYC_LEVEL_REJECTED(60),
    MATCH_STARTED(60),
    MATCH_HALF_TIME_BREAK(60),
    MATCH_SECOND_HALF_STARTED(60),
    MATCH_FINISHED(60),
    MATCH_RED_CARD(60),
    MATCH_PENALTY(60),
    MATCH_MY_TEAM_GOAL(60),
    MATCH_OTHER_TEAM_GOAL(60),
    MATCH_MY_TEAM_OWN_GOAL(60),
    MATCH_OTHER_TEAM_OWN_GOAL(60),
    SUSPENDED_USER(60),
    KYC_DOCUMENTS_REQUIRED(60),
    NEW_BOUNTY(80),
    UPDATE_BOUNTY(80),
    RESPONSE_RETRACTED(80),
    RESPONSE_DELETED(80),
    DROP_OFF_BOUNTY(80),
    CANCEL_CLAIM(80),
    UNFOLLOWED_BY_USER(80),
    BOUNTY_CLOSED(80),
    BOUNTY_EXPIRED(80),
    BOUNTY_RETRACTED(80),
    RESPONSE_UPDATED(80),
    LEAVE_COMPANY(80),
    EDIT_COMMENT(80),
    ACKED_RESPONSE(80),
    STATS_UPDATE(80),
    BOUNTY_PAUSED(80),
    BOUNTY_RESUMED(80),
    CLAIM_BOUNTY_ALREADY(80),
    BOUNTY_ARCHIVED(80),
    WORK_PAUSED_ON_BOUNTY(80),
    EMPLOYEE_INTEREST(80),
    BOUNTY_INTEREST(80),
    SUSPICIOUS_ACTIVITY_ALERT(80),
    RESPONSE_APPLIED(80),
    WELCOME(100),
    WORK_PROGRESS_ON_BOUNTY(100),
    /**
     * asEnum falls back to this constant for a name that matches no constant.
     */
    UNKNOWN(100),
    ;

    /**
     * Levels keyed by the same numbers the AlertType constants use; a lower number means more
     * urgent, as the mapping in getAndroidPriority shows (0 gives 2, 100 gives -2).
     */
    public enum Importance {
        MANDATORY(0),
        CRITICAL(20),
        IMPORTANT(40),
        NORMAL(60),
        INFO(80),
        EVERYTHING(100),
        ;

        private final int priority;

        Importance(int priority) {
            this.priority = priority;
        }

        /**
         * Scans the levels in order for an exact priority match; a number with no match, such as
         * 50, falls through to EVERYTHING rather than to the nearest level.
         */
        static Importance valueOf(int importance) {
            for (Importance type : values()) {
                if (type.priority == importance) return type;
            }
            return EVERYTHING;
        }

        // Maps to Android notification priorities (MAX .. MIN)
        public int getAndroidPriority() {
            switch (this) {
                case MANDATORY:
                case CRITICAL:
                    return 2;
                case IMPORTANT:
                    return 1;
                case NORMAL:
                    return 0;
                case INFO:
                    return -1;
                // EVERYTHING is the only level left, so it gets -2.
                default:
                    return -2;
            }
        }

        public int getPriority() {
            return priority;
        }
    }

    private final Importance importance;
    private final boolean toastInApp;

    AlertType(int priority) {
        this(priority, false);
    }

    AlertType(int priority, boolean toastInApp) {
        // Resolved once per constant; for example, NEW_BOUNTY(80) becomes INFO, and
        // getAndroidPriority then gives -1.
        importance = Importance.valueOf(priority);
        this.toastInApp = toastInApp;
    }

    public static AlertType asEnum(String name) {
        // StringUtils.isEmpty treats null and "" alike, so toUpperCase is never reached with null.
        if (StringUtils.isEmpty(name)) return NONE;
        try {
            // Locale.US lets a lowercase name such as "new_bounty" match and keeps locale-specific
            // case rules, like the Turkish dotted and dotless i, from changing the letters.
            return valueOf(name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            // valueOf throws this exception for a name with no constant; it becomes UNKNOWN
            // instead of reaching the caller.
            return UNKNOWN;
        }
    }

    @Exclude
    public Importance getImportance() {
        return importance;
    }

    @Exclude
    public boolean isToastInApp() {
        return toastInApp;
    }
}
