package co.fenlafen.android.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import co.fenlafen.android.R;
import co.fenlafen.android.TestEdgeApplication;
import co.fenlafen.android.util.SingleFragActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rejecting a pending device (J43) asks for a reason in an input dialog that sets no button of its
 * own; it is submitted with OK and writes the REJECT_DEVICE request to the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class RejectDeviceTest {

    @BeforeClass
    public static void seed() throws Exception {
        final File db = File.createTempFile("devices", ".json");
        db.deleteOnExit();
        Files.write(db.toPath(), ("{\"userData\": {\"6db61e6dcbcf2390e4a46af426f2\": {\"flows\": {\"setup\": true},"
                + " \"owner\": {\"id\": \"c_club\", \"kind\": \"COMPANY\"}, \"company\": {\"id\": \"c_club\", \"kind\": \"COMPANY\"}}},"
                + " \"userDevices\": {\"c_club\": {\"d1\": {\"id\": \"d1\", \"status\": \"PENDING\", \"model\": \"Pixel 7\"}}}}")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("app.db", db.getPath());
        System.setProperty("app.signedIn", "true");
    }

    @AfterClass
    public static void clear() {
        System.clearProperty("app.db");
        System.clearProperty("app.signedIn");
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void rejectReasonIsSubmittedToTheQueue() throws Exception {
        idle(); // the user's data, with the owner of the devices, loads first, as the launch waits for it
        final Activity devices = Robolectric.buildActivity(SingleFragActivity.class, SingleFragActivity.newIntent(
                RuntimeEnvironment.getApplication(), SingleFragActivity.Content.DEVICES)).setup().get();
        idle();
        devices.findViewById(R.id.device_main_right_action).performClick();
        idle();

        final View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, EditText.class).setText("Not one of ours");
        final Button ok = find(dialog, Button.class);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        idle();

        final JSONObject queue = new JSONObject(new String(Files.readAllBytes(TestEdgeApplication.WORK_DB.toPath()),
                StandardCharsets.UTF_8)).getJSONObject("queues").getJSONObject("device_reject").getJSONObject("0");
        assertEquals(1, queue.length());
        final JSONObject request = queue.getJSONObject(queue.keys().next());
        assertEquals("d1", request.getString("deviceId"));
        assertEquals("Not one of ours", request.getString("reason"));
    }
}
