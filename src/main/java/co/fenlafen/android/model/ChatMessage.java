/*
 * Models a chat message as stored in Firebase, keeping status, type, source and flags as strings
 * or a string-keyed map. Each of these has a helper that turns it into an enum. Every parser maps
 * empty input to a default and unknown names to UNKNOWN instead of throwing. addFlag and
 * removeFlag keep flags null whenever it has no entries, and getFlagsAsEnums treats that the same
 * as an empty map.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
@IgnoreExtraProperties
public class ChatMessage implements HasId {
    /**
     * Addresses a message with a user id to send to and a user id to leave out. Its Fields class
     * names both properties.
     */
    @Data
    public static class Target {
        public static final class Fields {
            public static final String userId = "userId";
            public static final String excludedUserId = "excludedUserId";
        }

        private String userId;
        private String excludedUserId;
    }

    public enum MessageType {
        MSG, STATUS, INFO, HELP, UNKNOWN;

        /**
         * Input is trimmed and upper-cased before matching, so " info " gives INFO. Empty or null
         * gives MSG, and an unmatched name gives UNKNOWN.
         */
        public static MessageType asEnum(String str) {
            if (StringUtils.isEmpty(str)) {
                return MSG;
            }
            try {
                return MessageType.valueOf(str.trim().toUpperCase(Locale.US));
            }
            catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    public enum MessageSource {
        INTRINSIC, SLACK, TEAMS, WHATSAPP, UNKNOWN;

        /**
         * Follows the same rules as MessageType, except that empty or null input gives INTRINSIC.
         */
        public static MessageSource asEnum(String str) {
            if (StringUtils.isEmpty(str)) {
                return INTRINSIC;
            }
            try {
                return MessageSource.valueOf(str.trim().toUpperCase(Locale.US));
            }
            catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    public enum MessageStatus {
        NONE, SENT, DELIVERED, READ, FAILED, UNKNOWN;

        /**
         * Empty input gives NONE rather than UNKNOWN, so a missing status reads differently from
         * an unrecognised one.
         */
        public static MessageStatus asEnum(String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            }
            try {
                return MessageStatus.valueOf(str.trim().toUpperCase(Locale.US));
            }
            catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    public enum MessageFlag {
        NONE, PENDING_AGENT, UNKNOWN;

        public static MessageFlag asEnum(String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            }
            try {
                // Unlike the other parsers, this one matches the name exactly as stored, with no
                // trimming or case folding. So "pending_agent" becomes UNKNOWN.
                return MessageFlag.valueOf(str);
            }
            catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        /**
         * NONE and UNKNOWN are the two placeholder results of asEnum, so only real flags such as
         * PENDING_AGENT count as valid.
         */
        public boolean isValid() {
            return !(this == NONE || this == UNKNOWN);
        }
    }

    public static final class Fields {
        public static final String id = "id";
        public static final String author = "author";
        public static final String authorId = "authorId";
        public static final String msg = "msg";
        public static final String type = "type";
        public static final String source = "source";
        public static final String status = "status";
        public static final String agent = "agent";
        public static final String flags = "flags";
        public static final String target = "target";
        public static final String sentAt = "sentAt";
    }

    @Exclude
    private String id;
    private User author;
    private String authorId;
    private String msg;
    private String type;
    private String source;
    private String status;
    private String agent;
    private Map<String, Boolean> flags;
    private Target target;
    private Long sentAt;

    public void addFlag(MessageFlag flag) {
        if (this.flags == null) {
            this.flags = new HashMap<>();
        }
        // Flags are keyed by enum name with the value true, so adding the same flag twice still
        // leaves a single entry.
        this.flags.put(flag.name(), true);
    }

    public void removeFlag(MessageFlag flag) {

        if (this.flags != null) {
            this.flags.remove(flag.name());
            // An emptied map goes back to null, the same state a message is in before any flag is
            // added.
            if (this.flags.isEmpty()) {
                this.flags = null;
            }
        }
    }

    @Exclude
    public List<MessageFlag> getFlagsAsEnums() {
        if (this.flags == null || this.flags.isEmpty()) {
            // Returns the shared immutable empty list in this case, so callers must not add to the
            // result.
            return Collections.emptyList();
        }
        else {
            final List<MessageFlag> list = new ArrayList<>(this.flags.size());
            for (Map.Entry<String, Boolean> entry : this.flags.entrySet()) {
                // Entries stored as false are skipped, and keys that do not parse to a valid flag
                // are dropped. So {"PENDING_AGENT": true, "OLD": true} gives just [PENDING_AGENT].
                if (!entry.getValue()) {
                    continue;
                }
                final MessageFlag flag = MessageFlag.asEnum(entry.getKey());
                if (flag.isValid()) {
                    list.add(flag);
                }
            }
            return list;
        }
    }

    @Exclude
    public MessageSource getSourceAsEnum() {
        return MessageSource.asEnum(this.source);
    }

    @Exclude
    public MessageStatus getStatusAsEnum() {
        return MessageStatus.asEnum(this.status);
    }

    @Exclude
    public MessageType getTypeAsEnum() {
        return MessageType.asEnum(this.type);
    }
}
