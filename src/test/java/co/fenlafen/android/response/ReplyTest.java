package co.fenlafen.android.response;

import static co.fenlafen.android.UiSteps.UID;
import static co.fenlafen.android.UiSteps.db;
import static co.fenlafen.android.UiSteps.next;
import static co.fenlafen.android.UiSteps.queued;
import static co.fenlafen.android.UiSteps.root;
import static co.fenlafen.android.UiSteps.rowOf;
import static co.fenlafen.android.UiSteps.tap;
import static co.fenlafen.android.UiSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import co.fenlafen.android.R;
import co.fenlafen.android.UiSteps;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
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

    private static final String QUESTION =
            "Who was our best player against Northside on Saturday? Reply with a name and one reason.";

    @BeforeClass
    public static void seed() throws Exception {
        // RESPOND needs the CREATE_RESPONSE op; the sample's question card counts 2 replies, the
        // label of that action.
        UiSteps.seedOverSample("{'companies': {'c_riverside': {'settings': {'capInfos': {'CREATE_RESPONSE': {'allowMode': 'SHOULD'}}}}}}");
    }

    @AfterClass
    public static void clear() {
        UiSteps.clear();
    }

    @Test
    public void replyFromTheCard() throws Exception {
        final Activity main = UiSteps.launch();
        tap(withText(rowOf(withText(root(main), QUESTION)), "2"));
        final Activity form = next(main);
        assertTrue(String.valueOf(form), form instanceof CreateResponseActivity);
        final EditText note = form.findViewById(R.id.create_response_et);

        tap(shadowOf(form).getOptionsMenu().findItem(R.id.menu_create_action).getActionView());
        assertEquals(form.getString(R.string.bounty_response_missing), String.valueOf(note.getError()));
        assertNull(db("queues/response_publish"));

        note.setText("Jordan, two goals");
        tap(shadowOf(form).getOptionsMenu().findItem(R.id.menu_create_action).getActionView());
        final Map<String, Object> publish = queued("response_publish");
        assertEquals("b_question", publish.get("bountyId"));
        assertEquals("Jordan, two goals",
                db("userSents/" + UID + "/" + publish.get("responseId") + "/response/note"));
        assertTrue(form.isFinishing());
    }
}
