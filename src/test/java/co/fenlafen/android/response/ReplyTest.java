/*
 * Replies to a question card through its RESPOND action, in a tall screen configuration. An empty
 * note is submitted first and must set the missing-reply error, with nothing in the publish queue.
 * The filled note must then record one response_publish request for the card and a sent copy under
 * the user's sent items, and the form must finish.
 */
package co.fenlafen.android.response;

import static co.fenlafen.android.JobTestSupport.SAMPLE;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.launch;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.request;
import static co.fenlafen.android.JobTestSupport.root;
import static co.fenlafen.android.JobTestSupport.rowOf;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import co.fenlafen.android.R;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J29: the RESPOND action of a card in the stream opens the reply form; an empty reply is refused,
 * a reply is published and its sent copy written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ReplyTest {

    /**
     * Text of the sample's question card; the card is found by it, and its row holds the reply
     * action.
     */
    private static final String QUESTION =
            "Who was our best player against Northside on Saturday? Reply with a name and one reason.";

    // RESPOND needs the CREATE_RESPONSE op; the sample's question card counts 2 replies, the
    // label of that action.
    @ClassRule
    public static final TestRule DB = seeded(SAMPLE, "{'companies': {'c_riverside': {'settings': {'capInfos': {'CREATE_RESPONSE': {'allowMode': 'SHOULD'}}}}}}");

    @Test
    public void replyFromTheCard() throws Exception {
        final Activity main = launch(null);
        // The action is found by its label, the reply count 2, within the row that holds the
        // question.
        tap(withText(rowOf(withText(root(main), QUESTION)), "2"));
        final Activity form = next(main);
        assertTrue(String.valueOf(form), form instanceof CreateResponseActivity);
        final EditText note = form.findViewById(R.id.create_response_et);

        // The submit action is the custom action view of a menu item, so that view is tapped
        // directly rather than the item.
        tap(shadowOf(form).getOptionsMenu().findItem(R.id.menu_create_action).getActionView());
        assertEquals(form.getString(R.string.bounty_response_missing), String.valueOf(note.getError()));
        // Nothing may reach the publish queue while the note is empty.
        assertNull(db("queues/response_publish"));

        note.setText("Jordan, two goals");
        tap(shadowOf(form).getOptionsMenu().findItem(R.id.menu_create_action).getActionView());
        // The response id sent with the publish request locates the sent copy that the form wrote.
        final JSONObject publish = request("response_publish");
        assertEquals("b_question", publish.get("bountyId"));
        assertEquals("Jordan, two goals",
                db("userSents/" + UID + "/" + publish.get("responseId") + "/response/note"));
        assertTrue(form.isFinishing());
    }
}
