package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * One chat room as seen by the signed-in user (userChats/&lt;me&gt;/&lt;roomId&gt;): the room
 * itself, who is on the other side and the read state. Private rooms are written here by the app;
 * the other room types come from the server.
 */
@Data
@NoArgsConstructor
@IgnoreExtraProperties
public class UserChat {

    /**
     * Icon names handed to ViewUtils.loadImageWithPlaceholderIcon when a room has no picture.
     */
    private static final String GROUP_ICON = "gmd_forum";
    private static final String SUPPORT_ICON = "gmd_headset_mic";
    private static final String SURVEY_ICON = "gmd_poll";
    private static final String PERSON_ICON = "gmd_person";

    private String roomId;

    private String roomShortId;

    private String roomType;

    private String roomTopic;

    private String roomAvatar;

    private String bountyId;

    private BountyInfo bountyInfo;

    /**
     * Survey answer code of a SURVEY_CHOICE room.
     */
    private String choice;

    /**
     * The identity I chat under; null means my own user.
     */
    private User myself;

    /**
     * The other side as shown to me, possibly an anonymous user.
     */
    private User collocutor;

    /**
     * The user behind the collocutor; stored only when it is not anonymous.
     */
    private User realCollocutor;

    private User group;

    private User company;

    /**
     * Time of my own last sent message. Together with a message's time it decides whose message
     * was last.
     */
    private Long lastSentMsgAt;

    /**
     * Null means the room was never read, so any message from the other side counts as unread.
     */
    private Long lastReadMsgAt;

    /**
     * Set once the user has dismissed the room; the chat list then hides it.
     */
    private boolean dismissed;

    /**
     * Excluded so Firebase neither writes this getter as a field nor expects it when reading.
     */
    @Exclude
    public ChatRoom.RoomType getRoomTypeAsEnum() {
        return ChatRoom.RoomType.asEnum(roomType);
    }

    /**
     * The user messages really go to: the real collocutor when known, else the collocutor.
     */
    @Exclude
    @Nullable
    public User getEffectiveRealCollocutor() {
        return realCollocutor != null ? realCollocutor : collocutor;
    }

    /**
     * The room's own picture wins; otherwise the picture of whoever the room is with: the
     * collocutor of a private room, the company (or group) of a support room, the group of a group
     * room. Survey rooms have none.
     */
    @Exclude
    @Nullable
    public String getEffectiveRoomAvatar() {
        if (StringUtils.isNotEmpty(roomAvatar)) {
            return roomAvatar;
        }
        final User user;
        switch (getRoomTypeAsEnum()) {
            case PRIVATE:
                user = collocutor;
                break;
            case SUPPORT:
                // A support room shows the company's picture before the group's.
                user = company != null ? company : group;
                break;
            case GROUP:
                user = group;
                break;
            default:
                user = null;
                break;
        }
        return user != null ? user.getAvatar() : null;
    }

    /**
     * Icon name shown while or instead of loading the room picture.
     */
    @Exclude
    public String getDefaultRoomAvatar() {
        switch (getRoomTypeAsEnum()) {
            case GROUP:
                return GROUP_ICON;
            case SUPPORT:
                return SUPPORT_ICON;
            case SURVEY_CHOICE:
                return SURVEY_ICON;
            default:
                return PERSON_ICON;
        }
    }

    /**
     * True when the last message, sent at msgSentAt, is one I sent: my last sent message is not
     * older than it. Without a time nothing counts as mine.
     */
    @Exclude
    public boolean isMyMsgLast(@Nullable Long msgSentAt) {
        // Equal times count as mine: with lastSentMsgAt 1000, a message at 1000 is mine and one at
        // 1001 is not.
        return msgSentAt != null && lastSentMsgAt != null && lastSentMsgAt >= msgSentAt;
    }

    /**
     * True when the last message came from the other side and arrived after I last read the
     * room.
     */
    @Exclude
    public boolean isUnread(@Nullable Long msgSentAt) {
        // My own last message never makes the room unread, however old lastReadMsgAt is.
        if (msgSentAt == null || isMyMsgLast(msgSentAt)) {
            return false;
        }
        // With lastReadMsgAt 500, a message at 600 is unread and one at 500 is read.
        return lastReadMsgAt == null || lastReadMsgAt < msgSentAt;
    }

    /**
     * The bounty a room belongs to, as the server copies it into the room.
     */
    @Data
    @NoArgsConstructor
    @IgnoreExtraProperties
    public static class BountyInfo {
        /**
         * The survey option the room was opened for; when set it names the room instead of the
         * bare choice code.
         */
        private Survey.Option option;
    }
}
