/*
 * Starts from StartUpActivity, which for this seeded user, whose setup flag is false, finishes
 * itself and starts SignupActivity. Robolectric only records started intents, so the test builds
 * SignupActivity itself from the captured intent. The flows/setup flag in the database is the
 * outcome read back after each attempt: it is still false after the refused date and true after
 * the valid one. Both dates are counted back from the current time, so the test does not depend on
 * a fixed calendar date.
 */
package co.fenlafen.android.start;

import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import co.fenlafen.android.R;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.ui.LazyDatePicker;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-run signup of a signed-in user whose company asks for the date of birth: a birth date
 * under the minimum age (remote config min_age, 13) is refused, a valid one finishes the setup.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    /**
     * Company c1 sets NEEDS_SIGNUP and NEEDS_SIGNUP_DOB to allowMode ALWAYS, and the geoip entry
     * carries the city Luxembourg that the test waits to see in the city field.
     */
    @ClassRule
    public static final TestRule DB = seeded("{\"userData\": {\"" + UID + "\": {\"email\": \"alex@example.com\","
            + " \"company\": {\"id\": \"c1\", \"name\": \"Riverside FC\", \"kind\": \"COMPANY\"},"
            + " \"flows\": {\"setup\": false}}},"
            + " \"companies\": {\"c1\": {\"id\": \"c1\", \"settings\": {\"capInfos\": {"
            + "\"NEEDS_SIGNUP\": {\"allowMode\": \"ALWAYS\"}, \"NEEDS_SIGNUP_DOB\": {\"allowMode\": \"ALWAYS\"}}}}},"
            + " \"standin\": {\"api\": {\"api\": {\"v1\": {\"geoip\": {\"country_code\": \"LU\", \"city\": \"Luxembourg\"}}}}}}");

    private static JSONObject flows() {
        return (JSONObject) db("userData/" + UID + "/flows");
    }

    @Test
    public void anUnderAgeBirthDateIsRefusedAndAValidOneFinishesTheSetup() throws Exception {
        final Activity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        runUntil(start::isFinishing);
        final Intent signupIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), signupIntent.getComponent().getClassName());
        final Activity signup = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();
        final EditText city = signup.findViewById(R.id.signup_city_et);
        // The city arrives asynchronously, so the test waits for it before touching the date,
        // which means the form has loaded first.
        runUntil(() -> "Luxembourg".contentEquals(city.getText()));
        final LazyDatePicker birthDate = signup.findViewById(R.id.signup_birthdate_et);

        // A date 12 years back is under the minimum of 13, so the click must be refused. idle()
        // runs the queued main-looper work so the toast exists before it is read; the toast must
        // name 13, and setup must stay false.
        birthDate.setDate(DateTime.now().minusYears(12).toDate(), true);
        signup.findViewById(R.id.signup_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toast(), toast().contains("13"));
        assertFalse(flows().getBoolean("setup"));

        // A date 20 years back clears the minimum. The same picker is reused, so this date
        // replaces the refused one.
        birthDate.setDate(DateTime.now().minusYears(20).toDate(), true);
        signup.findViewById(R.id.signup_next_btn).performClick();
        runUntil(() -> signup.isFinishing());
        assertTrue(flows().getBoolean("setup"));
        final Intent next = shadowOf(signup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
