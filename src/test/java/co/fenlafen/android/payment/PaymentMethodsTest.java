/*
 * Drives the add-card flow in Robolectric against a database seeded by a class rule. The payment
 * link opens the payment screen, which starts the add-card screen for a result, whose scan button
 * starts the card.io scanner. The test answers the scan itself and settles the pending work. The
 * answer stored under CARD_ANSWER decides what the card registration returns, and two tests remove
 * or overwrite it before scanning to get a refusal or a decline. Saved cards are read back from
 * the user's payments node, and a deletion is checked both there and in the recorded
 * user_credit_card_rm request.
 */
package co.fenlafen.android.payment;

import static co.fenlafen.android.JobTestSupport.SHOPPER;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.link;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.returnResult;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.start;
import static co.fenlafen.android.JobTestSupport.startForResult;
import static co.fenlafen.android.JobTestSupport.string;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import co.fenlafen.android.R;
import co.fenlafen.android.start.AddPaymentActivity;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Map;

import org.json.JSONObject;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J41: the payment methods from the link /my/payment#new: the card scanned with card.io is
 * registered with the backend and saved, and deleted again from the list; a card that the backend
 * refuses or declines is not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest {

    /**
     * Database path of the cards saved for the signed-in user; the tests read it with db and
     * expect null when nothing is saved.
     */
    private static final String PAYMENTS = "userData/" + UID + "/payments";
    /** The backend's answer to a card registered for the user. */
    private static final String CARD_ANSWER = "standin/api/api/v1/cards/" + UID;

    /**
     * Seeds the shopper fixture plus an answer with an id and a SUCCESS status under CARD_ANSWER,
     * so a scan with no further setup is registered and saved.
     */
    @ClassRule
    public static final TestRule DB = seeded(SHOPPER,
            "{\"standin\": {\"api\": {\"api\": {\"v1\": {\"cards\": {\"" + UID + "\": {\"id\": \"tok_1\", \"status\": \"SUCCESS\"}}}}}}}");

    /** Opens /my/payment#new and scans a card in the card screen that it opens; returns both screens. */
    private static Activity[] scanACard() {
        final Activity payment = start(link("/my/payment#new"));
        assertSame(PaymentActivity.class, payment.getClass());
        // startForResult picks up the screen that the payment screen started for a result, and it
        // must be the add-card screen.
        final Activity addPayment = startForResult(payment);
        assertSame(AddPaymentActivity.class, addPayment.getClass());
        addPayment.findViewById(R.id.add_payment_scan_btn).performClick();
        // The scan button must start card.io for a result; the shadow hands back that intent so
        // the test can answer it without running the scanner.
        final Intent scan = shadowOf(addPayment).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // Returns a fixed card in card.io's scan-result extra, as the scanner would, then settles
        // so the registration round trip has run before both screens are returned.
        shadowOf(addPayment).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4242424242424242", 12, 2099, "123", "Alex Martin")));
        settle();
        return new Activity[] {payment, addPayment};
    }

    @Test
    public void scannedCardIsSavedAndDeletedFromTheList() throws Exception {
        final Activity[] screens = scanACard();
        // The add-card screen finishes only once the card is registered, so waiting for that
        // orders the database read below; its result is then handed back to the payment screen.
        runUntil(screens[1]::isFinishing);
        returnResult(screens[1], screens[0]);

        // Exactly one card must be saved; its key is the card id that the later delete request has
        // to carry.
        final JSONObject saved = (JSONObject) db(PAYMENTS);
        assertEquals(String.valueOf(saved), 1, saved.length());
        final String cardId = saved.keys().next();
        // The card row appears only after the list has loaded from the database.
        runUntil(() -> screens[0].findViewById(R.id.payment_card_name) != null);
        screens[0].findViewById(R.id.payment_card_name).performClick();
        // The delete label is tapped twice, once as the card's option and once more where it shows
        // again, before the payments node must be empty.
        tap(screens[0], screens[0].getString(R.string.option_delete));
        tap(screens[0], screens[0].getString(R.string.option_delete));
        assertNull(db(PAYMENTS));
        assertEquals(cardId, requests("user_credit_card_rm").get(0).getString("cardId"));
    }

    @Test
    public void cardRefusedByTheBackendIsNotSaved() throws Exception {
        // With no answer at that path, the registration must count as refused: nothing is saved
        // and the add-card screen stays open.
        FirebaseDatabase.getInstance().getReference(CARD_ANSWER).removeValue();
        final Activity[] screens = scanACard();
        settle();
        assertNull(db(PAYMENTS));
        assertFalse(screens[1].isFinishing());
    }

    @Test
    public void declinedCardIsNotSaved() throws Exception {
        // Replaces the answer with a FAILURE status and a message; the message must reach the user
        // through the add-card failure format string shown as a toast.
        FirebaseDatabase.getInstance().getReference(CARD_ANSWER).setValue(Map.of("status", "FAILURE", "message", "Your card was declined"));
        final Activity[] screens = scanACard();
        settle();
        assertNull(db(PAYMENTS));
        assertFalse(screens[1].isFinishing());
        assertEquals(string(R.string.msg_add_card_failed_frm, "Your card was declined"), toast());
    }
}
