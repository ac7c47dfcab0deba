/*
 * Opens cards of the shared CARDS database, with nothing added, and drives their menus. The
 * overflow menu is reached through tapMore and the main action row through tapAction, followed by
 * the dialogs that each choice opens. Each test ends by reading the first request of the queue
 * that the action should feed, such as bounty_pause or bounty_report. It then checks the card id
 * and the fields that the dialog or form supplied. The pause test also requires exactly one pause
 * request, so a duplicate request would fail it.
 */
package co.fenlafen.android.bounty;

import static co.fenlafen.android.JobTestSupport.details;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.tapMore;
import static co.fenlafen.android.bounty.CardTestSupport.CARDS;
import static co.fenlafen.android.bounty.CardTestSupport.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import co.fenlafen.android.R;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The actions that a card's menus offer its owner and its viewers: pause and resume, report,
 * recommend, and the rebounty of a card made to be shared.
 */
@RunWith(RobolectricTestRunner.class)
public class CardMenuTest {

    @ClassRule
    public static final TestRule DB = seeded(CARDS);

    @Test
    public void theOwnerPausesAnActiveCardAndResumesAPausedOne() throws Exception {
        final Activity active = details("s_active");
        tapMore(active, R.string.menu_bounty_pause);
        // Pausing asks for confirmation; the dialog's button is found by the platform's own ok
        // string.
        tap(active, active.getString(android.R.string.ok));
        final List<JSONObject> paused = requests("bounty_pause");
        assertEquals(paused.toString(), 1, paused.size());
        assertEquals("s_active", paused.get(0).getString("bountyId"));
        // The request carries the state being left, ACTIVE here, along with the card id.
        assertEquals("ACTIVE", paused.get(0).getString("previousState"));

        final Activity pausedCard = details("s_paused");
        tapMore(pausedCard, R.string.menu_bounty_resume);
        tap(pausedCard, pausedCard.getString(android.R.string.ok));
        assertEquals("s_paused", requests("bounty_resume").get(0).getString("bountyId"));
    }

    @Test
    public void aViewerReportsACard() throws Exception {
        final Activity card = details("b_q");
        tapMore(card, R.string.lbl_report_bounty);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("Spam");
        tap(card, card.getString(android.R.string.ok));
        final JSONObject report = requests("bounty_report").get(0);
        assertEquals("b_q", report.getString("bountyId"));
        assertEquals("Spam", report.getString("reason"));
    }

    @Test
    public void aViewerRecommendsSomeoneForATalentSearch() throws Exception {
        final BountyDetailsActivity card = details("b_talent");
        // RECOMMEND must be in b_talent's main action row, and the next activity must be the
        // recommendation form.
        tapAction(card, BountyAction.RECOMMEND);
        final Activity form = next(card);
        assertTrue(String.valueOf(form), form instanceof RecommendActivity);
        ((EditText) form.findViewById(R.id.recommend_name)).setText("Jo Keeper");
        ((EditText) form.findViewById(R.id.recommend_email)).setText("jo@example.com");
        // Continue only opens a confirmation; the recommendation is queued after the
        // confirmation's positive button is tapped.
        form.findViewById(R.id.recommendation_continue_btn).performClick();
        tap(form, form.getString(R.string.dialog_send_recommendation_positive_btn));
        final JSONObject sent = requests("bounty_recommend").get(0);
        assertEquals("b_talent", sent.getString("bountyId"));
        assertEquals("Jo Keeper", sent.getJSONObject("applicant").getString("name"));
    }

    @Test
    public void aRebountyToShareGoesThroughTheDialogOfWhereToPostIt() throws Exception {
        final BountyDetailsActivity card = details("b_talent");
        tapAction(card, BountyAction.REBOUNTY);
        // For a card made to be shared, REBOUNTY first asks how to pass it on; choosing share and
        // then a network leads to the publish dialog whose post button sends the request.
        tap(card, card.getString(R.string.option_share));
        tap(card, card.getString(R.string.facebook));
        ShadowDialog.getLatestDialog().findViewById(R.id.bounty_publish_post).performClick();
        // settle lets the work started by the post click reach the queue before its first request
        // is read.
        settle();
        assertEquals("b_talent", requests("bounty_rebounty").get(0).getString("bountyId"));
    }
}
