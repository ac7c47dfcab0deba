package co.fenlafen.android.bounty;

import static co.fenlafen.android.bounty.CardTestSupport.UID;
import static co.fenlafen.android.bounty.CardTestSupport.details;
import static co.fenlafen.android.bounty.CardTestSupport.find;
import static co.fenlafen.android.bounty.CardTestSupport.requests;
import static co.fenlafen.android.bounty.CardTestSupport.tap;
import static co.fenlafen.android.bounty.CardTestSupport.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import co.fenlafen.android.R;
import co.fenlafen.android.isports.MatchDetailsActivity;
import co.fenlafen.android.payment.PaymentActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs on a card: the details screen of each type (a match with its teams), sharing, paying
 * out with no payment method, sending a card to a user from their profile, and a survey answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    @BeforeClass
    public static void seed() throws Exception {
        CardTestSupport.seed("cards-db.json");
    }

    @AfterClass
    public static void clear() {
        CardTestSupport.clear();
    }

    @Test
    public void eachTypeOfCardOpensItsDetailsScreen() throws Exception {
        assertSame(BountyDetailsActivity.class, details("b_q").getClass());
        assertSame(AlbumDetailsActivity.class, details("b_album").getClass());
        final Activity match = details("b_match");
        assertSame(MatchDetailsActivity.class, match.getClass());
        assertNotNull(find(match.getWindow().getDecorView(), "Northside"));
    }

    @Test
    public void sharingACardOffersTheLinkThatTheServerMakes() throws Exception {
        final BountyDetailsActivity card = (BountyDetailsActivity) details("b_q");
        tapAction(card, BountyAction.SHARE);
        final Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://fenlafen.co/s/b_q"));
    }

    @Test
    public void payingOutWithNoPaymentMethodLeadsToAddingACard() throws Exception {
        final Activity card = details("s_pay");
        tap(card, card.getString(R.string.bounty_notification_pay));
        tap(card, card.getString(R.string.lbl_add_a_card));
        assertEquals("s_pay", requests("bounty_invoice").get(0).getString("bountyId"));
        assertEquals(PaymentActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCardIsSentToAUserFromTheirProfile() throws Exception {
        final Activity profile = CardTestSupport.open("/profiles/u_coach#send_bounty");
        tap(profile, "Who takes the penalties?");
        ShadowDialog.getLatestDialog().findViewById(R.id.send_bounty_button).performClick();
        CardTestSupport.settle();
        final JSONObject sent = requests("bounty_send").get(0);
        assertEquals("s_active", sent.getString("bountyId"));
        assertEquals("u_coach", sent.getString("userId"));
    }

    @Test
    public void aSurveyAnswerIsSentAsAResponse() throws Exception {
        final Activity card = details("b_survey");
        tap(card, "Sam's header");
        final JSONObject sent = requests("response_publish").get(0);
        assertEquals("b_survey", sent.getString("bountyId"));
        assertEquals("B", CardTestSupport.db().getJSONObject("userSents").getJSONObject(UID)
                .getJSONObject(sent.getString("responseId")).getJSONObject("response").getString("choice"));
    }
}
