/*
 * Opens a product screen from its link, with the product answer seeded under bounty_fetch, clicks
 * the buy button twice and reads the cart from the database: the result must be a single product
 * entry with quantity 2.
 */
package co.fenlafen.android.shop;

import static co.fenlafen.android.JobTestSupport.SHOPPER;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.link;
import static co.fenlafen.android.JobTestSupport.product;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.start;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import co.fenlafen.android.R;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J35: "Buy" on a product screen, opened from the product's link, puts the product in the user's
 * cart; buying it again raises its quantity.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToCartTest {

    @ClassRule
    public static final TestRule DB = seeded(SHOPPER, "{\"standin\": {\"api\": {\"api\": {\"v1\": {\"requests\": {\"bounty_fetch\": "
            + product("p_scarf", "Club scarf", "25.00") + "}}}}}}");

    @Test
    public void buyingTwiceMergesIntoOneProductOfQuantityTwo() throws Exception {
        final Activity screen = start(link("/bounties/p_scarf"));
        // The button is polled for until it exists, because the screen may not have it right after
        // start.
        runUntil(() -> screen.findViewById(R.id.product_buy_button) != null);
        screen.findViewById(R.id.product_buy_button).performClick();
        // Settling between the clicks lets the first add finish, so the second click finds the
        // product already in the cart.
        settle();
        screen.findViewById(R.id.product_buy_button).performClick();
        settle();

        final JSONObject products = (JSONObject) db("shoppingCarts/" + UID + "/cart_" + UID + "/products");
        assertEquals(String.valueOf(products), 1, products.length());
        // The test does not know the entry's key, so it takes the only one.
        final JSONObject scarf = products.getJSONObject(products.keys().next());
        assertEquals("p_scarf", scarf.getString("bountyId"));
        assertEquals(2, scarf.getInt("quantity"));
    }
}
