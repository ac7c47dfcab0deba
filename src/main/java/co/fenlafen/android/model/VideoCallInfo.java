/*
 * Lombok data class carrying what a client needs to join a call room, plus an enum for how a call
 * ended and string constants naming each field.
 */
package co.fenlafen.android.model;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains information necessary to start video call
 */
@Data
public class VideoCallInfo {

    private String bountyId;

    private String roomId;

    private User caller;

    private String topic;

    private Integer ringDurationInMs;

    private String twilioAccessToken;

    public enum CancelCallMethod {
        NONE,
        DECLINE,
        NO_ANSWER,

        UNKNOWN;

        /**
         * Null or empty gives NONE; input is upper-cased with Locale.US so "decline" becomes
         * DECLINE, and any unmatched text yields UNKNOWN.
         */
        public static CancelCallMethod asEnum(String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            }

            try {
                return CancelCallMethod.valueOf(str.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Each constant equals its field's name, for code that refers to properties by string.
     */
    public static final class Fields {
        public static final String bountyId = "bountyId";
        public static final String roomId = "roomId";
        public static final String caller = "caller";
        public static final String topic = "topic";
        public static final String ringDurationInMs = "ringDurationInMs";
        public static final String twilioAccessToken = "twilioAccessToken";
    }
}
