package co.fenlafen.android.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import co.fenlafen.android.R;
import co.fenlafen.android.shop.ShopTestSupport;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J40: "Add a delivery address" on the empty address list: the form refuses an address without a
 * city, and saves it, once the backend has checked it, with the city given.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

    private static final String ADDRESSES = "userData/" + ShopTestSupport.UID + "/settings/addresses";

    @BeforeClass
    public static void seed() throws Exception {
        ShopTestSupport.seed("\"standin\": {\"api\": {\"api\": {\"v1\": {\"addresses\": {\"validate\": {\"status\": 200}}}}}}");
    }

    @AfterClass
    public static void clear() {
        ShopTestSupport.clear();
    }

    @Test
    public void addressWithoutCityIsRefusedAndSavedOnceComplete() throws Exception {
        final Activity list = ShopTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), MyAddressesActivity.class));
        ShopTestSupport.tapOnScreen(list, list.getString(R.string.lbl_add_a_delivery_address));
        final Activity form = ShopTestSupport.open(shadowOf(list).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.address_line1)).setText("1 Rue Haute");
        ((EditText) form.findViewById(R.id.address_country_code)).setText("LU");
        form.findViewById(R.id.address_save_btn).performClick();
        ShopTestSupport.idle();
        assertNotNull(((EditText) form.findViewById(R.id.address_city)).getError());
        assertNull(ShopTestSupport.at(ADDRESSES));

        ((EditText) form.findViewById(R.id.address_city)).setText("Luxembourg");
        form.findViewById(R.id.address_save_btn).performClick();
        ShopTestSupport.runUntil(form::isFinishing);
        final JSONObject addresses = (JSONObject) ShopTestSupport.at(ADDRESSES);
        assertEquals(String.valueOf(addresses), 1, addresses.length());
        assertEquals("Luxembourg", addresses.getJSONObject(addresses.keys().next()).getString("city"));
        assertTrue(form.isFinishing());
    }
}
