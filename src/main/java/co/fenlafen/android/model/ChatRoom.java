/*
 * A chat room record read from and written to Firebase Realtime Database, with its room type
 * stored as free text. Callers read the type through getRoomTypeAsEnum, which parses that text
 * with RoomType.asEnum. Lombok supplies the accessors, equality and toString.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
@IgnoreExtraProperties
public class ChatRoom implements HasId {

    public enum RoomType {
        PRIVATE,
        GROUP,
        RECIPIENTS,
        PARTICIPANTS,
        SURVEY_CHOICE,
        SUPPORT,
        PSG,
        UNKNOWN;

        /**
         * A null or empty value counts as PRIVATE, matching ignores case, and any other unknown
         * text gives UNKNOWN: "group" gives GROUP, "chat" gives UNKNOWN.
         */
        public static RoomType asEnum(String roomType) {
            if (StringUtils.isEmpty(roomType)) {
                roomType = PRIVATE.name();
            }

            try {
                return RoomType.valueOf(roomType.toUpperCase(Locale.US));
            } catch (Exception ex) {
                return RoomType.UNKNOWN;
            }
        }
    }

    @Exclude
    private String id;

    private String roomType;

    private String bountyId;

    private String creatorId;

    private String collocutorId;

    private String groupId;

    private String choice;

    /**
     * Marked excluded so that Firebase never writes this derived value as a property.
     */
    @Exclude
    public RoomType getRoomTypeAsEnum() {
        return RoomType.asEnum(roomType);
    }

}
