package co.fenlafen.android.chat;

import static co.fenlafen.android.JobTestSupport.SAMPLE;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.launch;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.request;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J33: a chat of the sample database opened by its link, where a message and a slash command are
 * sent, and a private chat started from a profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ChatTest {

    /**
     * u_keeper is added to the sample so their profile can be opened by its link.
     */
    @ClassRule
    public static final TestRule DB = seeded(SAMPLE, "{'userProfiles': {'u_keeper': {'user': {'id': 'u_keeper', 'name': 'Casey Young'}}}}");

    private static void send(Activity chat, String text) {
        // The message rows use the id of the text field too, so it is looked up beside the button.
        final View button = chat.findViewById(R.id.btn_send);
        ((TextView) ((View) button.getParent()).findViewById(R.id.text_content)).setText(text);
        tap(button);
    }

    /** The sent message is stored, listed after the older ones and is the room's last message. */
    @Test
    public void sendAMessageAndACommand() throws Exception {
        final Activity chat = launch("/chats/r_coach");
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);

        send(chat, "See you there");
        final RecyclerView messages = chat.findViewById(R.id.recycler_view);
        // The tall screen set by the Config lets every row be laid out. The count is the older
        // messages of r_coach plus the one sent, and the last child is the new message.
        assertEquals(3, messages.getAdapter().getItemCount());
        assertNotNull(withText(messages.getChildAt(messages.getChildCount() - 1), "See you there"));
        assertEquals("See you there", db("userChats/" + UID + "/r_coach/lastSentMsgTxt"));

        send(chat, "/help");
        // A slash command goes out as a chat_command request for the room.
        assertEquals("r_coach", request("chat_command").get("roomId"));
        assertEquals("/help", request("chat_command").get("cmd"));
    }

    /** A room made from a profile is stored and queued with the signed-in user as myself. */
    @Test
    public void privateChatFromAProfile() throws Exception {
        final Activity profile = launch("/profiles/u_keeper");
        // The message action makes a new private room and opens it.
        shadowOf(profile).clickMenuItem(R.id.action_message);
        final Activity chat = next(profile);

        send(chat, "Hello Casey");
        final JSONObject create = request("chat_create");
        assertEquals("u_keeper", create.get("collocutorId"));
        assertEquals(UID, create.get("myUserId"));
        // The room id is generated, so it is taken from the queued request.
        assertEquals(UID, db("userChats/" + UID + "/" + create.get("roomId") + "/myself/id"));
    }
}
