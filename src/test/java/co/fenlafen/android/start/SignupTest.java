package co.fenlafen.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import co.fenlafen.android.R;
import co.fenlafen.android.TestEdgeApplication;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.ui.LazyDatePicker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The first-run signup of a signed-in user whose company asks for the date of birth: a birth date
 * under the minimum age (remote config min_age, 13) is refused, a valid one finishes the setup.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    private static final String UID = "6db61e6dcbcf2390e4a46af426f2";

    @BeforeClass
    public static void seed() throws Exception {
        final File db = File.createTempFile("signup", ".json");
        db.deleteOnExit();
        Files.write(db.toPath(), ("{\"userData\": {\"" + UID + "\": {\"email\": \"alex@example.com\","
                + " \"company\": {\"id\": \"c1\", \"name\": \"Riverside FC\", \"kind\": \"COMPANY\"},"
                + " \"flows\": {\"setup\": false}}},"
                + " \"companies\": {\"c1\": {\"id\": \"c1\", \"settings\": {\"capInfos\": {"
                + "\"NEEDS_SIGNUP\": {\"allowMode\": \"ALWAYS\"}, \"NEEDS_SIGNUP_DOB\": {\"allowMode\": \"ALWAYS\"}}}}},"
                + " \"standin\": {\"api\": {\"api\": {\"v1\": {\"geoip\": {\"country_code\": \"LU\", \"city\": \"Luxembourg\"}}}}}}")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("app.db", db.getPath());
        System.setProperty("app.signedIn", "true");
    }

    @AfterClass
    public static void clear() {
        System.clearProperty("app.db");
        System.clearProperty("app.signedIn");
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static JSONObject flows() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(TestEdgeApplication.WORK_DB.toPath()),
                StandardCharsets.UTF_8)).getJSONObject("userData").getJSONObject(UID).getJSONObject("flows");
    }

    @Test
    public void anUnderAgeBirthDateIsRefusedAndAValidOneFinishesTheSetup() throws Exception {
        final Activity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        runUntil(start::isFinishing);
        final Intent signupIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), signupIntent.getComponent().getClassName());
        final Activity signup = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();
        final EditText city = signup.findViewById(R.id.signup_city_et);
        runUntil(() -> "Luxembourg".contentEquals(city.getText()));
        final LazyDatePicker birthDate = signup.findViewById(R.id.signup_birthdate_et);

        birthDate.setDate(DateTime.now().minusYears(12).toDate(), true);
        signup.findViewById(R.id.signup_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final String toast = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
        assertTrue(toast, toast.contains("13"));
        assertFalse(flows().getBoolean("setup"));

        birthDate.setDate(DateTime.now().minusYears(20).toDate(), true);
        signup.findViewById(R.id.signup_next_btn).performClick();
        runUntil(() -> signup.isFinishing());
        assertTrue(flows().getBoolean("setup"));
        final Intent next = shadowOf(signup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
