/*
 * Waits for this device's id, as AppUtil reports it, to appear as a key in the user's connections
 * node, and then checks that its entry has connectedAt; no screen is opened in the test.
 */
package co.fenlafen.android.service;

import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static org.junit.Assert.assertTrue;

import co.fenlafen.android.util.AppUtil;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The process start (EdgeApplication.onCreate) builds the services and, for a user signed in
 * from before, marks this device online under connections/{uid}.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessInitTest {

    @ClassRule
    public static final TestRule DB = seeded("{\"userData\": {\"" + UID + "\": {\"flows\": {\"setup\": true}}}}");

    private static JSONObject connections() {
        return (JSONObject) db("connections/" + UID);
    }

    @Test
    public void startMarksTheSignedInDeviceOnline() throws Exception {
        final String device = AppUtil.getDeviceId(RuntimeEnvironment.getApplication());
        // The entry is written some time after start, so the test waits; the null check comes
        // first so that has is never called on a node that does not exist yet.
        runUntil(() -> connections() != null && connections().has(device));
        final JSONObject devices = connections();
        // The message holds both the node and the device id, so a failure shows which key was
        // expected and what was there.
        assertTrue(devices + " " + device, devices != null && devices.optJSONObject(device).has("connectedAt"));
    }
}
