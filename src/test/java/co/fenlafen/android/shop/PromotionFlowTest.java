/*
 * Drives one Robolectric run through the promotion screens in the order the app opens them. Each
 * screen is handed to next(...) to get the activity it started, and requests(...) reads back what
 * the app sent under a given name. The class rule seeds the database once for the whole class, so
 * the single test starts from a shopper with one promotion and the api entries for address
 * validation, the card and the cart's order. The @After hook then calls the static
 * PromotionFlowHandler.cleanup(), so the flow's state ends with the test.
 */
package co.fenlafen.android.shop;

import static co.fenlafen.android.JobTestSupport.SHOPPER;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.link;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.product;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.start.AddPaymentActivity;
import co.fenlafen.android.start.EnterAddressActivity;
import co.fenlafen.android.start.EnterAgeActivity;
import co.fenlafen.android.start.GetStartedActivity;
import co.fenlafen.android.start.OrderConfirmationActivity;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J39: a promotion's link leads through its free gift, the age gate (an age under the limit is
 * refused), the delivery address, the confirmation of the gift and the card to the placed order,
 * and the home screen then says the order was placed.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionFlowTest {

    /**
     * The cart name is built from the shopper's id, and the seed keys its shoppingcart entry,
     * which holds order o_9, by this same name.
     */
    private static final String CART = "cart_" + UID;

    @ClassRule
    public static final TestRule DB = seeded(SHOPPER, "{\"promotionalOffers\": {\"promo1\": {\"id\": \"promo1\", \"products\": {\"p_cap\": "
            + product("p_cap", "Club cap", "0.00") + "}}},"
            + " \"standin\": {\"api\": {\"api\": {\"v1\": {\"addresses\": {\"validate\": {\"status\": 200}},"
            + " \"cards\": {\"" + UID + "\": {\"id\": \"tok_1\", \"status\": \"SUCCESS\"}},"
            + " \"shoppingcart\": {\"" + CART + "\": {\"order\": {\"status\": 200, \"orderId\": \"o_9\"}}}}}}}}");

    /**
     * JUnit runs this even when an assertion in the test fails, so the cleanup is never skipped by
     * a failed step.
     */
    @After
    public void endFlow() {
        PromotionFlowHandler.cleanup();
    }

    @Test
    public void promotionLinkLeadsToThePlacedOrder() throws Exception {
        final Activity getStarted = start(link("/promotions/promo1"));
        assertSame(GetStartedActivity.class, getStarted.getClass());
        // The promotion id has to reach the first user_flow_update request as soon as the link
        // opens, before any tap is made.
        assertEquals("promo1", requests("user_flow_update").get(0).getString("promotionId"));
        final RecyclerView gifts = getStarted.findViewById(R.id.get_started_gifts);
        // The gift list fills asynchronously, so the test waits for a row first; on an empty list
        // getChildAt(0) gives null and the click would throw.
        runUntil(() -> gifts.getChildCount() > 0);
        gifts.getChildAt(0).performClick();

        final Activity age = next(getStarted, EnterAgeActivity.class);
        ((EditText) age.findViewById(R.id.enter_age_input)).setText("16");
        // 16 is under the limit of 18 in the expected message, so the continue button must stay
        // disabled and the error must read msg_min_age_frm formatted with 18.
        assertFalse(age.findViewById(R.id.enter_age_continue_btn).isEnabled());
        assertEquals(age.getString(R.string.msg_min_age_frm, 18), ((TextView) age.findViewById(R.id.enter_age_error)).getText().toString());
        ((EditText) age.findViewById(R.id.enter_age_input)).setText("30");
        // The same field is overwritten with 30, which is above 18, and the click must now lead on
        // to the address screen.
        age.findViewById(R.id.enter_age_continue_btn).performClick();

        final Activity address = next(age, EnterAddressActivity.class);
        ((EditText) address.findViewById(R.id.address_line1)).setText("1 Rue Haute");
        ((EditText) address.findViewById(R.id.address_city)).setText("Luxembourg");
        ((EditText) address.findViewById(R.id.address_country_code)).setText("LU");
        address.findViewById(R.id.address_save_btn).performClick();
        // The save click does not start the next screen at once, so the test polls until an
        // activity is queued before next(...) looks for it.
        runUntil(() -> shadowOf(address).peekNextStartedActivity() != null);

        final Activity confirmation = next(address, OrderConfirmationActivity.class);
        // Exactly one row is expected: the promotion's single gift product.
        assertEquals(1, ((RecyclerView) confirmation.findViewById(R.id.order_confirmation_products)).getAdapter().getItemCount());
        confirmation.findViewById(R.id.order_confirmation_confirm_btn).performClick();

        final Activity payment = next(confirmation, AddPaymentActivity.class);
        payment.findViewById(R.id.add_payment_scan_btn).performClick();
        // The scan button starts card.io for a result, and the intent is taken from the shadow
        // instead of running the scanner.
        final Intent scan = shadowOf(payment).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // receiveResult delivers the card to the activity's onActivityResult with RESULT_OK under
        // CardIOActivity.EXTRA_SCAN_RESULT, as a finished scan would.
        shadowOf(payment).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4242424242424242", 12, 2099, "123", "Alex Martin")));
        // Payment ends by finishing itself; waiting for that keeps next(...) from looking for
        // MainActivity before it has been started.
        runUntil(payment::isFinishing);

        final Activity home = next(payment, MainActivity.class);
        // The completion shows as a dialog over the home screen. getLatestDialog gives the last
        // dialog Robolectric saw, and its subtitle must read lbl_your_order_has_been_placed.
        final Dialog completed = ShadowDialog.getLatestDialog();
        assertTrue(completed.isShowing());
        final TextView message = completed.findViewById(R.id.item_bought_subtitle);
        assertEquals(home.getString(R.string.lbl_your_order_has_been_placed), message.getText().toString());
    }
}
