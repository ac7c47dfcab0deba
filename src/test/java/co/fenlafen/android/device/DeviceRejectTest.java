package co.fenlafen.android.device;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import co.fenlafen.android.JobTestSupport;

import com.google.firebase.database.DataSnapshot;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J43: a pending device of the company, rejected from /team/devices with a reason typed in the
 * dialog, is sent to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRejectTest {

    @BeforeClass
    public static void seed() throws Exception {
        JobTestSupport.seed("'userDevices': {'c1': {'d1': {'id': 'd1', 'status': 'PENDING', 'model': 'Pixel 7'}}}");
    }

    @AfterClass
    public static void clear() {
        JobTestSupport.clear();
    }

    @Test
    public void rejectingAPendingDeviceSendsTheReason() throws Exception {
        final Activity devices = JobTestSupport.start(JobTestSupport.link("/team/devices"));
        JobTestSupport.tap(devices.getWindow().getDecorView(), DeviceAction.REJECT.name());
        JobTestSupport.type(JobTestSupport.dialog(), "Not a club phone");
        JobTestSupport.tap(JobTestSupport.dialog(), JobTestSupport.string(android.R.string.ok));

        final List<DataSnapshot> sent = JobTestSupport.requests("device_reject");
        assertEquals(1, sent.size());
        assertEquals("d1", sent.get(0).child("deviceId").getValue());
        assertEquals("Not a club phone", sent.get(0).child("reason").getValue());
    }
}
