package co.fenlafen.android.settings;

import static co.fenlafen.android.ScreenTestSupport.find;
import static co.fenlafen.android.ScreenTestSupport.read;
import static co.fenlafen.android.ScreenTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;

import co.fenlafen.android.R;
import co.fenlafen.android.ScreenTestSupport;
import co.fenlafen.android.util.SingleFragActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen and a legal page, as their app links open them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @BeforeClass
    public static void seed() throws Exception {
        ScreenTestSupport.seed("""
                {"userData": {"%s": {"paypalEmail": "alex.pay@example.com"}},
                 "companies": {"c_riverside": {"settings": {"sysInfo": {"legal": {"termsURL": "https://fenlafen.co/terms"}}}}}}
                """.formatted(ScreenTestSupport.UID));
    }

    @AfterClass
    public static void clear() {
        ScreenTestSupport.clear();
    }

    @Test
    public void aPreferenceShowsItsStoredValueAndIsSavedWhenChanged() throws Exception {
        final SettingsActivity settings = (SettingsActivity) ScreenTestSupport.launch("/my/settings");
        final EditTextPreference paypal = (EditTextPreference) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.frame_fragment_containers)).findPreference("paypalEmail");
        assertEquals("PayPal email: alex.pay@example.com", paypal.getSummary().toString());

        // What the preference's dialog does on OK.
        paypal.setText("alex@riverside.example");
        settle();
        assertEquals("PayPal email: alex@riverside.example", paypal.getSummary().toString());
        assertEquals("alex@riverside.example", read("userData/" + ScreenTestSupport.UID + "/paypalEmail").getValue());
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() throws Exception {
        final Activity terms = ScreenTestSupport.launch("/legal/terms");
        assertTrue(String.valueOf(terms), terms instanceof SingleFragActivity);
        final WebView page = find(terms.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("https://fenlafen.co/terms", shadowOf(page).getLastLoadedUrl());
    }
}
