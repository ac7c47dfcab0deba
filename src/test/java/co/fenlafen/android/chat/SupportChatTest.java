/*
 * Starts the main screen with no link, opens the drawer and taps its contact entry. It then
 * expects a ChatActivity that shows the room's seeded message. The seed answers the support path
 * with roomId r_support and also stores the user's chat entry and one message under that same id.
 * The screen can therefore show the message only if it used the room id it was given.
 */
package co.fenlafen.android.chat;

import static co.fenlafen.android.JobTestSupport.SAMPLE;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.launch;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.openDrawer;
import static co.fenlafen.android.JobTestSupport.root;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.withText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.fenlafen.android.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J34: the drawer's contact entry asks the backend for the support room
 * (/api/v1/chats/support) and opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SupportChatTest {

    @ClassRule
    public static final TestRule DB = seeded(SAMPLE, "{'standin': {'api': {'api': {'v1': {'chats': {'support': {'roomId': 'r_support'}}}}}},"
            + " 'userChats': {'" + UID + "': {'r_support': {'roomId': 'r_support', 'roomType': 'SUPPORT',"
            + " 'group': {'id': 'c_riverside', 'name': 'Riverside FC'}}}},"
            + " 'chatMessages': {'r_support': {'-ODy0wB-supportMsg01': {'authorId': 'u_support',"
            + " 'author': {'id': 'u_support', 'name': 'Club support'}, 'msg': 'How can we help?', 'sentAt': 1734060000000}}}}");

    @Test
    public void supportChatFromTheDrawer() throws Exception {
        final Activity main = launch(null);
        openDrawer(main);
        tap(withText(root(main), main.getString(R.string.drawer_item_contact)));
        final Activity chat = next(main);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        // The message is not in the views when the chat opens, so the test waits for it before
        // asserting.
        runUntil(() -> withText(root(chat), "How can we help?") != null);
        assertNotNull(withText(root(chat), "How can we help?"));
    }
}
