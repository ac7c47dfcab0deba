package co.fenlafen.android.service;

import static org.junit.Assert.assertTrue;

import co.fenlafen.android.TestEdgeApplication;
import co.fenlafen.android.util.AppUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The process start (EdgeApplication.onCreate) builds the services and, for a user signed in
 * from before, marks this device online under connections/{uid}.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessInitTest {

    @BeforeClass
    public static void seed() throws Exception {
        ServiceTestSupport.seed("{\"userData\": {\"" + ServiceTestSupport.UID + "\": {\"flows\": {\"setup\": true}}}}");
    }

    @AfterClass
    public static void clear() {
        ServiceTestSupport.clear();
    }

    private static JSONObject connections() {
        try {
            final JSONObject connections = new JSONObject(new String(Files.readAllBytes(
                    TestEdgeApplication.WORK_DB.toPath()), StandardCharsets.UTF_8)).optJSONObject("connections");
            return connections == null ? null : connections.optJSONObject(ServiceTestSupport.UID);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void startMarksTheSignedInDeviceOnline() throws Exception {
        final String device = AppUtil.getDeviceId(RuntimeEnvironment.getApplication());
        ServiceTestSupport.runUntil(() -> connections() != null && connections().has(device));
        final JSONObject devices = connections();
        assertTrue(devices + " " + device, devices != null && devices.optJSONObject(device).has("connectedAt"));
    }
}
