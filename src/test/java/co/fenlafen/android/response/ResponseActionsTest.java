/*
 * Opens a card's details from the stream and acts on its replies. The data is the sample plus a
 * seeded PIN_CONTENT permission, two talent search cards in the user's stream and three replies.
 * details launches the main screen, taps the card's row by its text and returns the next screen
 * started. The reject test goes through the reply's more icon, the reject option and a reason
 * dialog, then checks the response_reject request and the stored state. The visibility test checks
 * which reply notes appear, and the forward test fills the forward dialog and checks the
 * response_promote request.
 */
package co.fenlafen.android.response;

import static co.fenlafen.android.JobTestSupport.SAMPLE;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.dialog;
import static co.fenlafen.android.JobTestSupport.launch;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.request;
import static co.fenlafen.android.JobTestSupport.root;
import static co.fenlafen.android.JobTestSupport.rowOf;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.type;
import static co.fenlafen.android.JobTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.ForwardRecommendationDialog;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J30: actions on the replies listed in a card's details, from the reply's more-options sheet and
 * from a recommendation's forward button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ResponseActionsTest {

    /**
     * Author objects that are inlined into the seed's JSON; ME carries the signed-in UID, which
     * makes the user's talent search their own.
     */
    private static final String COACH = "{'id': 'u_coach', 'name': 'Sam Carter'}";
    private static final String ME = "{'id': '" + UID + "', 'name': 'Alex Martin'}";

    /**
     * Adds the PIN_CONTENT permission, two talent searches in which the user's names the coach's
     * as its origin, two replies on the question card (one PRIVATE, on a card whose creator is the
     * coach) and one recommendation on the user's talent search.
     */
    @ClassRule
    public static final TestRule DB = seeded(SAMPLE, "{'companies': {'c_riverside': {'settings': {'capInfos': {'PIN_CONTENT': {'allowMode': 'SHOULD'}}}}},"
            + " 'userStreams': {'" + UID + "': {"
            // my talent search, passed on from the coach's
            + "'b_talent': {'bounty': {'id': 'b_talent', 'type': 'TALENT_SEARCH', 'state': 'ACTIVE', 'creator': " + ME
            + ", 'author': " + ME + ", 'description': {'text': 'Know a youth coach? Pass it on.'},"
            + " 'originBounty': {'id': 'b_origin', 'author': " + COACH + "}}},"
            + "'b_origin': {'bounty': {'id': 'b_origin', 'type': 'TALENT_SEARCH', 'state': 'ACTIVE', 'creator': " + COACH
            + ", 'author': " + COACH + ", 'description': {'text': 'We look for a youth coach.'}}}}},"
            + " 'bountyResponses': {'c_riverside': {"
            + "'b_question': {'r_1': {'response': {'id': 'r_1', 'creator': " + COACH + ", 'type': 'NOTE', 'state': 'ACTIVE',"
            + " 'note': 'Jordan, two goals.', 'bountyInfo': {'id': 'b_question', 'type': 'QUESTION'}}},"
            // a private reply for the card's creator only
            + " 'r_2': {'response': {'id': 'r_2', 'creator': {'id': 'u_lee', 'name': 'Lee Park'}, 'type': 'NOTE', 'state': 'ACTIVE',"
            + " 'note': 'Robin, for the coach only.', 'visibilityMode': {'visibilityType': 'PRIVATE'},"
            + " 'bountyInfo': {'id': 'b_question', 'type': 'QUESTION', 'creator': " + COACH + "}}}},"
            + "'b_talent': {'r_t1': {'response': {'id': 'r_t1', 'creator': " + COACH + ", 'type': 'RECOMMENDATION', 'state': 'ACTIVE',"
            + " 'note': 'Try Robin', 'recommendation': {'applicant': {'name': 'Robin Lee'}},"
            + " 'bountyInfo': {'id': 'b_talent', 'type': 'TALENT_SEARCH'}}}}}}}");

    /**
     * next returns the screen that the tap started, so this works only if tapping the card's row
     * opens its details.
     */
    private static Activity details(String cardText) throws Exception {
        final Activity main = launch(null);
        tap(rowOf(withText(root(main), cardText)));
        return next(main);
    }

    @Test
    public void rejectFromTheMoreOptions() throws Exception {
        final Activity details = details(
                "Who was our best player against Northside on Saturday? Reply with a name and one reason.");
        // The more icon is looked up inside this reply's row, so the reject applies to r_1 and not
        // to another reply.
        tap(rowOf(withText(root(details), "Jordan, two goals.")).findViewById(R.id.more_icn));
        tap(details, details.getString(R.string.lbl_reject_bounty));

        // The reason typed here is sent with the reject request once OK is tapped.
        type(dialog(), "Off topic");
        tap(details, details.getString(android.R.string.ok));
        assertEquals("r_1", request("response_reject").get("responseId"));
        assertEquals("Off topic", request("response_reject").get("reason"));
        // stored as rejected on the card's copy of it, with no sent copy made for the card's owner
        assertEquals("REJECTED", db("bountyResponses/c_riverside/b_question/r_1/response/state"));
        assertNull(db("userSents/" + UID + "/r_1"));
    }

    /** Another member's private reply is left out of the card's replies, the list still showing the others. */
    @Test
    public void aPrivateReplyOfAnotherMemberIsLeftOutOfTheReplies() throws Exception {
        final Activity details = details(
                "Who was our best player against Northside on Saturday? Reply with a name and one reason.");
        // The public reply must still show, so an empty list can't pass the check on the private
        // one.
        assertNotNull(withText(root(details), "Jordan, two goals."));
        assertNull(withText(root(details), "Robin, for the coach only."));
    }

    /** The recommendations tab reads each reply from its card, and its forward button promotes it. */
    @Test
    public void forwardARecommendation() throws Exception {
        final Activity details = details("Know a youth coach? Pass it on.");
        // The forward button is found by its label within the row that holds the recommendation's
        // note.
        tap(withText(rowOf(withText(root(details), "Try Robin")), details.getString(R.string.lbl_forward)));

        // The dialog is found by the exact tag under which it is shown, spelling included.
        final ForwardRecommendationDialog dialog = (ForwardRecommendationDialog) ((FragmentActivity) details)
                .getSupportFragmentManager().findFragmentByTag("fwd_recommenation_dialog_fragment");
        ((EditText) dialog.getDialog().findViewById(R.id.forward_recommendation_reason)).setText("Robin fits");
        // positive_btn is a view inside the dialog's own layout and is tapped directly.
        tap(dialog.getDialog().findViewById(R.id.positive_btn));
        // The promote request must carry the reply's id and the reason typed as its note.
        assertEquals("r_t1", request("response_promote").get("responseId"));
        assertEquals("Robin fits", request("response_promote").get("note"));
    }
}
