/*
 * Drives the address form from the address list. A save without a city must set an error on the
 * city field and leave the stored addresses absent. A save after the city is typed must end the
 * form and store exactly one address with that city. The class rule seeds the database once for
 * the whole class, and the test reads the user's address node back through db to check what was
 * written.
 */
package co.fenlafen.android.address;

import static co.fenlafen.android.JobTestSupport.SHOPPER;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.start;
import static co.fenlafen.android.JobTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import co.fenlafen.android.R;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J40: "Add a delivery address" on the empty address list: the form refuses an address without a
 * city, and saves it, once the backend has checked it, with the city given.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

    /**
     * Path of the signed-in user's address map; the test expects db to give null here until the
     * first accepted save.
     */
    private static final String ADDRESSES = "userData/" + UID + "/settings/addresses";

    /**
     * The overlay gives the addresses validate path a status of 200, so the backend check that the
     * save waits on succeeds.
     */
    @ClassRule
    public static final TestRule DB = seeded(SHOPPER,
            "{\"standin\": {\"api\": {\"api\": {\"v1\": {\"addresses\": {\"validate\": {\"status\": 200}}}}}}}");

    @Test
    public void addressWithoutCityIsRefusedAndSavedOnceComplete() throws Exception {
        final Activity list = start(new Intent(RuntimeEnvironment.getApplication(), MyAddressesActivity.class));
        tap(list, list.getString(R.string.lbl_add_a_delivery_address));
        final Activity form = next(list);
        ((EditText) form.findViewById(R.id.address_line1)).setText("1 Rue Haute");
        ((EditText) form.findViewById(R.id.address_country_code)).setText("LU");
        form.findViewById(R.id.address_save_btn).performClick();
        settle();
        assertNotNull(((EditText) form.findViewById(R.id.address_city)).getError());
        assertNull(db(ADDRESSES));

        ((EditText) form.findViewById(R.id.address_city)).setText("Luxembourg");
        form.findViewById(R.id.address_save_btn).performClick();
        // Unlike the refused save, the accepted one is waited for until the form finishes, so the
        // addresses are read only after the write.
        runUntil(form::isFinishing);
        final JSONObject addresses = (JSONObject) db(ADDRESSES);
        // The key of the new entry is not known to the test, so it checks the count first and then
        // reads the single entry through its first key.
        assertEquals(String.valueOf(addresses), 1, addresses.length());
        assertEquals("Luxembourg", addresses.getJSONObject(addresses.keys().next()).getString("city"));
        assertTrue(form.isFinishing());
    }
}
