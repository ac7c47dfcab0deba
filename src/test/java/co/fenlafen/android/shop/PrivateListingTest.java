/*
 * Builds a product from the product JSON, opens the listing screen for it, enters a price, taps
 * done and waits for the screen to finish. The recorded bounty_activate requests give the id under
 * which the listing must be stored in companySents/{uid}/listings. That stored bounty is then
 * checked for its type, its state and its description.
 */
package co.fenlafen.android.shop;

import static co.fenlafen.android.JobTestSupport.SHOPPER;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.product;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.start;
import static co.fenlafen.android.JobTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J38: "list in marketplace" from a product: the listing at a price of the user's own is saved as
 * an active private listing of that product, and the screen returns its info.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateListingTest {

    @ClassRule
    public static final TestRule DB = seeded(SHOPPER);

    @Test
    public void listingAProductSavesAnActivePrivateListing() throws Exception {
        // The product JSON is turned into a Bounty so that it can be passed in the intent.
        final Bounty scarf = JsonUtils.fromJson(product("p_scarf", "Club scarf", "25.00"), Bounty.class);
        // Only the product is passed; the other two arguments are left null.
        final Activity listing = start(CreatePrivateListingActivity.newIntent(RuntimeEnvironment.getApplication(), null, scarf, null));
        ((EditText) listing.findViewById(R.id.main_price_et)).setText("22.50");
        // The done control is found by its visible text.
        tap(listing, listing.getString(R.string.done));
        runUntil(listing::isFinishing);

        final List<JSONObject> activations = requests("bounty_activate");
        // Exactly one activation must be sent, so a second send of the same listing fails here.
        assertEquals(activations.toString(), 1, activations.size());
        // The listing's id is not chosen by the test, so it is read from the bountyId of the
        // activation request.
        final JSONObject sent = ((JSONObject) db("companySents/" + UID + "/listings"))
                .getJSONObject(activations.get(0).getString("bountyId")).getJSONObject("bounty");
        assertEquals("PRIVATE_LISTING", sent.getString("type"));
        assertEquals("ACTIVE", sent.getString("state"));
        final String description = sent.getJSONObject("description").getString("text");
        // The description must name both the product id and the price that was entered.
        assertTrue(description, description.contains("p_scarf") && description.contains("22.50"));
        // RESULT_OK is the code the caller receives when the screen finishes after saving.
        assertEquals(Activity.RESULT_OK, shadowOf(listing).getResultCode());
    }
}
