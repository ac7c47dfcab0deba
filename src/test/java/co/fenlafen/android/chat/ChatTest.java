package co.fenlafen.android.chat;

import static co.fenlafen.android.UiSteps.UID;
import static co.fenlafen.android.UiSteps.db;
import static co.fenlafen.android.UiSteps.next;
import static co.fenlafen.android.UiSteps.queued;
import static co.fenlafen.android.UiSteps.tap;
import static co.fenlafen.android.UiSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.UiSteps;

import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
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

    @BeforeClass
    public static void seed() throws Exception {
        UiSteps.seedOverSample("{'userProfiles': {'u_keeper': {'user': {'id': 'u_keeper', 'name': 'Casey Young'}}}}");
    }

    @After
    public void noLink() {
        System.clearProperty("app.link");
    }

    @AfterClass
    public static void clear() {
        UiSteps.clear();
    }

    private static void send(Activity chat, String text) throws InterruptedException {
        // The message rows use the id of the text field too, so it is looked up beside the button.
        final View button = chat.findViewById(R.id.btn_send);
        ((TextView) ((View) button.getParent()).findViewById(R.id.text_content)).setText(text);
        tap(button);
    }

    /** The sent message is stored, listed after the older ones and is the room's last message. */
    @Test
    public void sendAMessageAndACommand() throws Exception {
        System.setProperty("app.link", "/chats/r_coach");
        final Activity chat = UiSteps.launch();
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);

        send(chat, "See you there");
        final RecyclerView messages = chat.findViewById(R.id.recycler_view);
        assertEquals(3, messages.getAdapter().getItemCount());
        assertNotNull(withText(messages.getChildAt(messages.getChildCount() - 1), "See you there"));
        assertEquals("See you there", db("userChats/" + UID + "/r_coach/lastSentMsgTxt"));

        send(chat, "/help");
        assertEquals("r_coach", queued("chat_command").get("roomId"));
        assertEquals("/help", queued("chat_command").get("cmd"));
    }

    /** A room made from a profile is stored and queued with the signed-in user as myself. */
    @Test
    public void privateChatFromAProfile() throws Exception {
        System.setProperty("app.link", "/profiles/u_keeper");
        final Activity profile = UiSteps.launch();
        shadowOf(profile).clickMenuItem(R.id.action_message);
        final Activity chat = next(profile);

        send(chat, "Hello Casey");
        final Map<String, Object> create = queued("chat_create");
        assertEquals("u_keeper", create.get("collocutorId"));
        assertEquals(UID, create.get("myUserId"));
        assertEquals(UID, db("userChats/" + UID + "/" + create.get("roomId") + "/myself/id"));
    }
}
