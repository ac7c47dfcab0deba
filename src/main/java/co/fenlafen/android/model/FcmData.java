/*
 * Holds a push message payload as plain strings, with Lombok accessors, equality and toString. The
 * @Exclude accessors derive typed values on each call and stay out of Firebase database mapping:
 * alertType and msgType become enums, and videoCallInfoJson becomes a VideoCallInfo. With no final
 * fields, the Lombok constructor takes no arguments.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import co.fenlafen.android.util.JsonUtils;

import com.google.firebase.database.Exclude;

import java.util.Locale;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
@ToString @EqualsAndHashCode @Getter @Setter
public class FcmData {

    private String clientId;
    private String companyId;
    private String recipientId;
    private String initiatorId;
    private String alertType;
    private String alertId;

    private Boolean toastInApp;
    private String videoCallInfoJson;

    private String msgType;
    private String appLink;
    private String smallIcon;
    private Long   sentAt;

    @Exclude @NonNull
    public AlertType getAlertTypeAsEnum() {
        return AlertType.asEnum(this.alertType);
    }

    @Exclude
    public VideoCallInfo getVideoCallInfo() {
        // Null or empty JSON gives null; otherwise the string is parsed again on every call, with
        // no caching.
        return StringUtils.isNotEmpty(videoCallInfoJson) ? JsonUtils.fromJson(videoCallInfoJson, VideoCallInfo.class) : null;
    }

    @Exclude @NonNull
    public MsgType getMsgTypeAsEnum() {
        return MsgType.asEnum(msgType);
    }

    public enum MsgType {
        NONE,
        USER,
        BOUNTY,
        CHAT,
        PLATFORM,
        COMPANY,
        UNKNOWN;

        /**
         * Null or empty input gives NONE and an unrecognised name gives UNKNOWN; matching ignores
         * case, so "chat" gives CHAT.
         */
        public static MsgType asEnum(String name) {
            if (StringUtils.isEmpty(name)) {
                return NONE;
            }

            try {
                return MsgType.valueOf(name.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return MsgType.UNKNOWN;
            }
        }
    }

}
