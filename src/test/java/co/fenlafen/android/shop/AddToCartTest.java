package co.fenlafen.android.shop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import co.fenlafen.android.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J35: "Buy" on a product screen, opened from the product's link, puts the product in the user's
 * cart; buying it again raises its quantity.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToCartTest {

    @BeforeClass
    public static void seed() throws Exception {
        ShopTestSupport.seed("\"standin\": {\"api\": {\"api\": {\"v1\": {\"requests\": {\"bounty_fetch\": "
                + ShopTestSupport.product("p_scarf", "Club scarf", "25.00") + "}}}}}");
    }

    @AfterClass
    public static void clear() {
        ShopTestSupport.clear();
    }

    @Test
    public void buyingTwiceMergesIntoOneProductOfQuantityTwo() throws Exception {
        final Activity screen = ShopTestSupport.openLink("/bounties/p_scarf");
        ShopTestSupport.runUntil(() -> screen.findViewById(R.id.product_buy_button) != null);
        screen.findViewById(R.id.product_buy_button).performClick();
        ShopTestSupport.idle();
        screen.findViewById(R.id.product_buy_button).performClick();
        ShopTestSupport.idle();

        final JSONObject products = (JSONObject) ShopTestSupport.at(
                "shoppingCarts/" + ShopTestSupport.UID + "/cart_" + ShopTestSupport.UID + "/products");
        assertEquals(String.valueOf(products), 1, products.length());
        final JSONObject scarf = products.getJSONObject(products.keys().next());
        assertEquals("p_scarf", scarf.getString("bountyId"));
        assertEquals(2, scarf.getInt("quantity"));
    }
}
