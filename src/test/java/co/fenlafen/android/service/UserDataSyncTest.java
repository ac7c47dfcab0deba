/*
 * Reads the seeded city through UserService once its listener has delivered the user data, then
 * saves a new city and checks both the value UserService holds and the value stored at
 * userData/{uid}/city.
 */
package co.fenlafen.android.service;

import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static org.junit.Assert.assertEquals;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The signed-in user's data comes from the database file to UserService's listener, and a
 * setting saved through UserService is written back to the file.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataSyncTest {

    @ClassRule
    public static final TestRule DB = seeded("{\"userData\": {\"" + UID + "\": {"
            + "\"email\": \"alex@example.com\", \"city\": \"Leeds\", \"flows\": {\"setup\": true}}}}");

    @Test
    public void userDataIsReadAndASavedSettingReachesTheFile() throws Exception {
        final UserService users = Services.get().getUserService();
        // The user data arrives only after the service starts listening, so the first value is
        // waited for before it is read.
        runUntil(() -> users.getMyUserDataOpt() != null);
        assertEquals("Leeds", users.getMyUserDataOpt().getCity());

        users.savePreference("city", "York");
        // The saved value reaches the in-memory data through the listener, so the test waits again
        // before asserting.
        runUntil(() -> "York".equals(users.getMyUserDataOpt().getCity()));
        assertEquals("York", users.getMyUserDataOpt().getCity());
        assertEquals("York", db("userData/" + UID + "/city"));
    }
}
