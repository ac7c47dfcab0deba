/*
 * Opens cards from the shared CARDS database and checks what each card job does. The overlay adds
 * a sent question that carries one claim and a stream talent search that carries the user's
 * recommendation. The tests cover which details activity a card id opens, the text the share
 * chooser offers, and the requests queued for invoicing, paying, sending and publishing a
 * response. They also cover the recommendation's applicant shown on the home stream. Most tests
 * open a card with details and tap a label or button. The paying, sending and survey tests then
 * read back the first request queued under a named queue.
 */
package co.fenlafen.android.bounty;

import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.allTexts;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.details;
import static co.fenlafen.android.JobTestSupport.dialog;
import static co.fenlafen.android.JobTestSupport.launch;
import static co.fenlafen.android.JobTestSupport.request;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.root;
import static co.fenlafen.android.JobTestSupport.rowOf;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.withText;
import static co.fenlafen.android.bounty.CardTestSupport.CARDS;
import static co.fenlafen.android.bounty.CardTestSupport.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import co.fenlafen.android.R;
import co.fenlafen.android.isports.MatchDetailsActivity;
import co.fenlafen.android.payment.PaymentActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs on a card: the details screen of each type (a match with its teams), sharing, paying
 * out with no payment method, paying a claimant, sending a card to a user from their profile, and a survey answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * The overlay adds s_claim, the user's own question with a 50.00 EUR reward and one claim c_1
     * from u_coach, used by the claimant test, and b_academy, used by the stream test.
     */
    @ClassRule
    public static final TestRule DB = seeded(CARDS, "{'userSents': {'" + UID + "': {'s_claim': {'bounty': {'id': 's_claim',"
            + " 'type': 'QUESTION', 'state': 'ACTIVE', 'description': {'text': 'Who lends the boots?'},"
            + " 'creator': {'id': '" + UID + "', 'name': 'Alex Martin'}, 'reward': {'money': {'amount': '50.00', 'currency': 'EUR'}},"
            + " 'snippets': {'claims': {'c_1': {'claimId': 'c_1', 'claimedAt': 1734010000000,"
            + " 'from': {'id': 'u_coach', 'name': 'Sam Carter'}}}}}}}},"
            // my recommendation on a talent search, its applicant interested, the applicant's details not yet filled in
            + " 'userStreams': {'" + UID + "': {'b_academy': {'bounty': {'id': 'b_academy', 'type': 'TALENT_SEARCH', 'state': 'ACTIVE',"
            + " 'description': {'text': 'We look for an academy coach.'}, 'creator': {'id': 'u_coach', 'name': 'Sam Carter'},"
            + " 'outboundResponses': {'r_reco': {'id': 'r_reco', 'type': 'RECOMMENDATION', 'state': 'ACTIVE', 'createdAt': 1734020000000,"
            + " 'creator': {'id': '" + UID + "', 'name': 'Alex Martin'}, 'recommendation': {'applicantUser': {'id': 'u_jo', 'name': 'Jo Keeper'},"
            + " 'applicantResponse': 'INTERESTED', 'applicantRespondedAt': 1734030000000}}}}}}}}");

    @Test
    public void eachTypeOfCardOpensItsDetailsScreen() throws Exception {
        // assertSame compares the exact class, so each id must resolve to its own activity and a
        // subclass would fail.
        assertSame(BountyDetailsActivity.class, details("b_q").getClass());
        assertSame(AlbumDetailsActivity.class, details("b_album").getClass());
        final Activity match = details("b_match");
        assertSame(MatchDetailsActivity.class, match.getClass());
        // The match screen is checked beyond its class: the name of one of its teams must appear
        // somewhere in its view tree.
        assertNotNull(withText(root(match), "Northside"));
    }

    @Test
    public void sharingACardOffersTheLinkThatTheServerMakes() throws Exception {
        final BountyDetailsActivity card = details("b_q");
        tapAction(card, BountyAction.SHARE);
        // The chooser starts only after the link arrives from the server, so the loop waits until
        // an activity has been queued before taking it.
        runUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        final Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the intent that carries the text in EXTRA_INTENT; the test only
        // requires that this text ends with the card's link.
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://fenlafen.co/s/b_q"));
    }

    @Test
    public void payingOutWithNoPaymentMethodLeadsToAddingACard() throws Exception {
        final Activity card = details("s_pay");
        tap(card, card.getString(R.string.bounty_notification_pay));
        tap(card, card.getString(R.string.lbl_add_a_card));
        // Tapping pay queues a bounty_invoice request for s_pay even with no payment method, and
        // choosing to add a card then starts PaymentActivity.
        assertEquals("s_pay", requests("bounty_invoice").get(0).getString("bountyId"));
        assertEquals(PaymentActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClaimantIsPaidFromTheConfirmDialog() throws Exception {
        final Activity card = details("s_claim");
        // The pay button is found by id rather than by label, and its confirm dialog must show the
        // receivers button before that button is tapped.
        tap(card.findViewById(R.id.notification_pay_btn));
        final View pay = dialog().findViewById(R.id.confirm_receivers_btn);
        assertTrue(pay.isShown());
        tap(pay);
        // The payment goes to the only claimant seeded above, u_coach, with the whole 50.00 reward
        // of s_claim.
        assertEquals("u_coach", request("bounty_pay").getString("recipientId"));
        assertEquals("50.00", request("bounty_pay").getJSONObject("reward").getJSONObject("money").getString("amount"));
    }

    @Test
    public void aCardIsSentToAUserFromTheirProfile() throws Exception {
        // With the send_bounty fragment, the profile offers cards to send; the one tapped by its
        // question is s_active, as the request below checks.
        final Activity profile = launch("/profiles/u_coach#send_bounty");
        tap(profile, "Who takes the penalties?");
        ShadowDialog.getLatestDialog().findViewById(R.id.send_bounty_button).performClick();
        // settle lets the send started from the dialog click queue its request before it is read.
        settle();
        final JSONObject sent = requests("bounty_send").get(0);
        assertEquals("s_active", sent.getString("bountyId"));
        assertEquals("u_coach", sent.getString("userId"));
    }

    @Test
    public void aSurveyAnswerIsSentAsAResponse() throws Exception {
        final Activity card = details("b_survey");
        // Tapping an answer both queues response_publish and writes the response under the user's
        // sent cards, where the tapped option is stored as choice B.
        tap(card, "Sam's header");
        final JSONObject sent = requests("response_publish").get(0);
        assertEquals("b_survey", sent.getString("bountyId"));
        // The response id comes from the queued request, which ties the queue entry to the stored
        // response.
        assertEquals("B", db("userSents/" + UID + "/" + sent.getString("responseId") + "/response/choice"));
    }

    /** The stream card of my recommendation names its interested applicant (the row runs off screen), though the applicant object is missing. */
    @Test
    public void anInterestedApplicantWithoutDetailsShowsOnTheCardInTheStream() throws Exception {
        final Activity main = launch("/home");
        // The applicant's name can only come from applicantUser in the recommendation, as the seed
        // gives the applicant's response but no applicant object.
        final List<String> card = allTexts(rowOf(withText(root(main), "We look for an academy coach.")));
        assertTrue(card.toString(), card.contains("Jo Keeper"));
    }
}
