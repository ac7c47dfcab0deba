package co.fenlafen.android.chat;

import static co.fenlafen.android.UiSteps.next;
import static co.fenlafen.android.UiSteps.root;
import static co.fenlafen.android.UiSteps.tap;
import static co.fenlafen.android.UiSteps.withText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.fenlafen.android.R;
import co.fenlafen.android.UiSteps;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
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

    @BeforeClass
    public static void seed() throws Exception {
        UiSteps.seedOverSample("{'standin': {'api': {'api': {'v1': {'chats': {'support': {'roomId': 'r_support'}}}}}},"
                + " 'userChats': {'" + UiSteps.UID + "': {'r_support': {'roomId': 'r_support', 'roomType': 'SUPPORT',"
                + " 'group': {'id': 'c_riverside', 'name': 'Riverside FC'}}}},"
                + " 'chatMessages': {'r_support': {'-ODy0wB-supportMsg01': {'authorId': 'u_support',"
                + " 'author': {'id': 'u_support', 'name': 'Club support'}, 'msg': 'How can we help?', 'sentAt': 1734060000000}}}}");
    }

    @AfterClass
    public static void clear() {
        UiSteps.clear();
    }

    @Test
    public void supportChatFromTheDrawer() throws Exception {
        final Activity main = UiSteps.launch();
        UiSteps.openDrawer(main);
        tap(withText(root(main), main.getString(R.string.drawer_item_contact)));
        final Activity chat = next(main);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        assertNotNull(withText(root(chat), "How can we help?"));
    }
}
