/*
 * Seeds the user's address and card, a cart holding one scarf, and backend answers for that cart's
 * summary and order. It then opens the cart screen, applies a coupon and places the order,
 * checking the coupon in the database and the activity that placing the order starts.
 */
package co.fenlafen.android.shop;

import static co.fenlafen.android.JobTestSupport.MERCHANT;
import static co.fenlafen.android.JobTestSupport.SHOPPER;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J36: the cart, opened as the toolbar's cart icon opens it, with the user's address and card
 * taken by default: a coupon is saved to the cart, and placing the order posts the cart and opens
 * the order that the backend answers with.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * The cart id that keys both the cart node in the database and the seeded backend answers.
     */
    private static final String CART = "cart_" + UID;
    /**
     * One money value used both for the product price and for the IN_APP total of the cart
     * summary.
     */
    private static final String EUR_25 = "{\"money\": {\"amount\": \"25.00\", \"currency\": \"EUR\"}}";

    // The user's address and card, which the cart takes by default.
    @ClassRule
    public static final TestRule DB = seeded(SHOPPER, "{\"userData\": {\"" + UID + "\": {\"settings\": {\"addresses\": {\"a1\": {\"id\": \"a1\", \"line1\": \"1 Rue Haute\","
            + " \"city\": \"Luxembourg\", \"postalCode\": \"1111\", \"countryCode\": \"LU\"}}},"
            + " \"payments\": {\"card_1\": {\"id\": \"card_1\", \"cardType\": \"VISA\", \"redactedNumber\": \"4242\","
            + " \"expMonth\": 12, \"expYear\": 2099}}}}}",
            "{\"shoppingCarts\": {\"" + UID + "\": {\"" + CART + "\": {\"products\": {\"pi_1\": {"
            + "\"id\": \"pi_1\", \"bountyId\": \"p_scarf\", \"merchant\": " + MERCHANT + ", \"merchantId\": \"c_riverside\","
            + " \"productSku\": \"p_scarf-1\", \"name\": \"Club scarf\", \"quantity\": 1, \"price\": " + EUR_25 + "}}}}},"
            + " \"standin\": {\"api\": {\"api\": {\"v1\": {\"shoppingcart\": {\"" + CART + "\": {"
            + "\"summary\": {\"status\": 200, \"summary\": {\"sections\": {\"IN_APP\": {\"total\": " + EUR_25 + "}}}},"
            + "\"order\": {\"status\": 200, \"orderId\": \"o_2\"}}}}}}}}");

    @Test
    public void couponIsSavedAndPlacingTheOrderOpensIt() throws Exception {
        // The cart takes its address from the user's settings, so it is opened only after the
        // settings hold one.
        runUntil(() -> Services.get().getUserService().getSettings().getMyAddress() != null);
        final Activity cart = start(new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class));

        ((EditText) cart.findViewById(R.id.cart_item_coupon_field)).setText("WELCOME10");
        cart.findViewById(R.id.cart_item_apply_coupon_btn).performClick();
        // settle lets the coupon write finish before the cart node is read.
        settle();
        assertEquals("WELCOME10", db("shoppingCarts/" + UID + "/" + CART + "/coupon"));

        cart.findViewById(R.id.placeOrderButton).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        runUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        final Intent order = shadowOf(cart).getNextStartedActivity();
        assertNotNull(order);
        // The order opens on the bounty details screen, with the backend's orderId o_2 passed as
        // the bounty id.
        assertEquals(BountyDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("o_2", BundleUtil.getBountyIdFromBundle(order.getExtras()));
    }
}
