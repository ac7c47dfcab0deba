/*
 * Builds a chat room's display title from an optional short id prefix plus a name chosen by room
 * type; the UserChat overload gathers collocutor, group and choice from the chat and passes them
 * to the first.
 */
package co.fenlafen.android.util;

import android.content.Context;

import co.fenlafen.android.model.ChatRoom;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;

import org.apache.commons.lang3.StringUtils;

public class ChatUtils {
    public static String getRoomName(Context context, ChatRoom.RoomType roomTypeAsEnum, String shortId, User collocutor, User group, String choice) {
        StringBuilder result = new StringBuilder();
        final String name;
        // A null or empty short id adds no prefix; otherwise the title reads shortId, " - ", then
        // the name, e.g. "A7 - " followed by the group name.
        if (!StringUtils.isEmpty(shortId)) {
            result.append(shortId);
            result.append(" - ");
        }
        switch (roomTypeAsEnum) {
            case PRIVATE:
                name = User.ensureUser(collocutor).getName();
                result.append(name);
                break;
            case SUPPORT:
            case GROUP:
                name = User.ensureUser(group).getName();
                result.append(name);
                break;
            case SURVEY_CHOICE:
                result.append("Group ");
                result.append(choice);
                break;
            case PSG:
                result.append("Support");
                break;
            default:
                // Room types not listed above get "///" as their name.
                result.append("///");
                break;
        }
        return result.toString();
    }

    public static String getRoomName(Context context, UserChat chat) {
        // A null chat gives a null title.
        if (chat == null) return null;
        User collocutor = User.ensureUser(ObjectUtil.firstNonNull(chat.getCollocutor(), chat.getRealCollocutor()));
        String choice;
        // The bounty's option text, when present, takes precedence over the chat's own choice.
        if (chat.getBountyInfo() != null && chat.getBountyInfo().getOption() != null)
            choice = chat.getBountyInfo().getOption().toString();
        else choice = chat.getChoice();
        return ChatUtils.getRoomName(context, chat.getRoomTypeAsEnum(), chat.getRoomShortId(), collocutor, chat.getGroup(), choice);
    }
}
