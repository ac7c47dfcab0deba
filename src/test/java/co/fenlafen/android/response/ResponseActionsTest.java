package co.fenlafen.android.response;

import static co.fenlafen.android.UiSteps.next;
import static co.fenlafen.android.UiSteps.queued;
import static co.fenlafen.android.UiSteps.root;
import static co.fenlafen.android.UiSteps.rowOf;
import static co.fenlafen.android.UiSteps.tap;
import static co.fenlafen.android.UiSteps.tapOption;
import static co.fenlafen.android.UiSteps.withText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.UiSteps;
import co.fenlafen.android.bounty.ForwardRecommendationDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J30: actions on the replies listed in a card's details, from the reply's more-options sheet and
 * from a recommendation's forward button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ResponseActionsTest {

    @BeforeClass
    public static void seed() throws Exception {
        final String coach = "{'id': 'u_coach', 'name': 'Sam Carter'}";
        final String me = "{'id': '" + UiSteps.UID + "', 'name': 'Alex Martin'}";
        UiSteps.seedOverSample("{'companies': {'c_riverside': {'settings': {'capInfos': {'PIN_CONTENT': {'allowMode': 'SHOULD'}}}}},"
                + " 'userStreams': {'" + UiSteps.UID + "': {"
                // my talent search, passed on from the coach's
                + "'b_talent': {'bounty': {'id': 'b_talent', 'type': 'TALENT_SEARCH', 'state': 'ACTIVE', 'creator': " + me
                + ", 'author': " + me + ", 'description': {'text': 'Know a youth coach? Pass it on.'},"
                + " 'originBounty': {'id': 'b_origin', 'author': " + coach + "}}},"
                + "'b_origin': {'bounty': {'id': 'b_origin', 'type': 'TALENT_SEARCH', 'state': 'ACTIVE', 'creator': " + coach
                + ", 'author': " + coach + ", 'description': {'text': 'We look for a youth coach.'}}}}},"
                + " 'bountyResponses': {'c_riverside': {"
                + "'b_question': {'r_1': {'response': {'id': 'r_1', 'creator': " + coach + ", 'type': 'NOTE', 'state': 'ACTIVE',"
                + " 'note': 'Jordan, two goals.', 'bountyInfo': {'id': 'b_question', 'type': 'QUESTION'}}}},"
                + "'b_talent': {'r_t1': {'response': {'id': 'r_t1', 'creator': " + coach + ", 'type': 'RECOMMENDATION', 'state': 'ACTIVE',"
                + " 'note': 'Try Robin', 'recommendation': {'applicant': {'name': 'Robin Lee'}},"
                + " 'bountyInfo': {'id': 'b_talent', 'type': 'TALENT_SEARCH'}}}}}}}");
    }

    @AfterClass
    public static void clear() {
        UiSteps.clear();
    }

    private static Activity details(String cardText) throws Exception {
        final Activity main = UiSteps.launch();
        tap(rowOf(withText(root(main), cardText)));
        return next(main);
    }

    @Test
    public void rejectFromTheMoreOptions() throws Exception {
        final Activity details = details(
                "Who was our best player against Northside on Saturday? Reply with a name and one reason.");
        tap(rowOf(withText(root(details), "Jordan, two goals.")).findViewById(R.id.more_icn));
        tapOption((FragmentActivity) details, details.getString(R.string.lbl_reject_bounty));

        final Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) withText(reason.getWindow().getDecorView(), "")).setText("Off topic");
        tap(withText(reason.getWindow().getDecorView(), details.getString(android.R.string.ok)));
        assertEquals("r_1", queued("response_reject").get("responseId"));
        assertEquals("Off topic", queued("response_reject").get("reason"));
    }

    /** The recommendations tab reads each reply from its card, and its forward button promotes it. */
    @Test
    public void forwardARecommendation() throws Exception {
        final Activity details = details("Know a youth coach? Pass it on.");
        tap(withText(rowOf(withText(root(details), "Try Robin")), details.getString(R.string.lbl_forward)));

        final ForwardRecommendationDialog dialog = (ForwardRecommendationDialog) ((FragmentActivity) details)
                .getSupportFragmentManager().findFragmentByTag("fwd_recommenation_dialog_fragment");
        ((EditText) dialog.getDialog().findViewById(R.id.forward_recommendation_reason)).setText("Robin fits");
        tap(dialog.getDialog().findViewById(R.id.positive_btn));
        assertEquals("r_t1", queued("response_promote").get("responseId"));
        assertEquals("Robin fits", queued("response_promote").get("note"));
    }
}
