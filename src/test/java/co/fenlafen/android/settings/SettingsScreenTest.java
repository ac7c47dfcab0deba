/*
 * Opens screens by their app-link paths and compares them with the seed. Each settings test reads
 * an EditTextPreference's summary, changes its text as the preference dialog would, and checks the
 * summary and the database node. The terms test checks the URL loaded into the page's WebView.
 */
package co.fenlafen.android.settings;

import static co.fenlafen.android.JobTestSupport.CLUB;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.find;
import static co.fenlafen.android.JobTestSupport.launch;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;

import co.fenlafen.android.R;
import co.fenlafen.android.util.SingleFragActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen and a legal page, as their app links open them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @ClassRule
    public static final TestRule DB = seeded(CLUB, """
            {"userData": {"%s": {"paypalEmail": "alex.pay@example.com", "city": "Luxembourg"}},
             "companies": {"c_riverside": {"settings": {"sysInfo": {"legal": {"termsURL": "https://fenlafen.co/terms"}}}}}}
            """.formatted(UID));

    /** The preference of the key on the settings screen, opened from /my/settings. */
    private static EditTextPreference settingsPreference(String key) throws Exception {
        // Each call launches a new settings screen, so the two preference tests do not share one.
        final SettingsActivity settings = (SettingsActivity) launch("/my/settings");
        // The preferences come from the PreferenceFragment placed in frame_fragment_containers,
        // looked up by key.
        return (EditTextPreference) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.frame_fragment_containers)).findPreference(key);
    }

    @Test
    public void aPreferenceShowsItsStoredValueAndIsSavedWhenChanged() throws Exception {
        final EditTextPreference paypal = settingsPreference("paypalEmail");
        // The summary is a label followed by the stored value, here the seeded paypalEmail.
        assertEquals("PayPal email: alex.pay@example.com", paypal.getSummary().toString());

        // What the preference's dialog does on OK.
        paypal.setText("alex@riverside.example");
        // settle lets the write and its effects finish before the summary and the database are
        // read.
        settle();
        assertEquals("PayPal email: alex@riverside.example", paypal.getSummary().toString());
        assertEquals("alex@riverside.example", db("userData/" + UID + "/paypalEmail"));
    }

    @Test
    public void theCityKeepsItsNewValueAfterTheServersEcho() throws Exception {
        final EditTextPreference city = settingsPreference("city");
        assertEquals("City: Luxembourg", city.getSummary().toString());

        // The new city is written and comes back through the user data; the summary must still
        // show the new value after that round trip.
        city.setText("Esch-sur-Alzette");
        settle();
        assertEquals("Esch-sur-Alzette", db("userData/" + UID + "/city"));
        assertEquals("City: Esch-sur-Alzette", city.getSummary().toString());
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() throws Exception {
        final Activity terms = launch("/legal/terms");
        assertTrue(String.valueOf(terms), terms instanceof SingleFragActivity);
        final WebView page = find(terms.getWindow().getDecorView(), WebView.class).get(0);
        // The expected URL is the termsURL seeded under the c_riverside company settings.
        assertEquals("https://fenlafen.co/terms", shadowOf(page).getLastLoadedUrl());
    }
}
