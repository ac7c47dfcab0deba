/*
 * Drives the device list screen as a seeded team member. It opens the app link, taps the reject
 * action, types a reason into the dialog and confirms. It then checks that the backend got exactly
 * one device_reject request, and that the request carries the seeded device's id and the typed
 * text.
 */
package co.fenlafen.android.device;

import static co.fenlafen.android.JobTestSupport.dialog;
import static co.fenlafen.android.JobTestSupport.link;
import static co.fenlafen.android.JobTestSupport.member;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.start;
import static co.fenlafen.android.JobTestSupport.string;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;


import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J43: a pending device of the company, rejected from /team/devices with a reason typed in the
 * dialog, is sent to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRejectTest {

    /**
     * The seed holds one device, d1, in PENDING state; d1 is the id the request must name.
     */
    @ClassRule
    public static final TestRule DB = seeded(member(),
            "{'userDevices': {'c1': {'d1': {'id': 'd1', 'status': 'PENDING', 'model': 'Pixel 7'}}}}");

    @Test
    public void rejectingAPendingDeviceSendsTheReason() throws Exception {
        final Activity devices = start(link("/team/devices"));
        // The reject action is tapped by the text of the enum constant's name; the dialog must be
        // open before type writes the reason into it.
        tap(devices, DeviceAction.REJECT.name());
        type(dialog(), "Not a club phone");
        tap(devices, string(android.R.string.ok));

        final List<JSONObject> sent = requests("device_reject");
        // Exactly one request is expected, so a confirm that sent twice would fail here.
        assertEquals(1, sent.size());
        assertEquals("d1", sent.get(0).get("deviceId"));
        assertEquals("Not a club phone", sent.get(0).get("reason"));
    }
}
