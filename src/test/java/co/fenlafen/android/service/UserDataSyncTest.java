package co.fenlafen.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.fenlafen.android.TestEdgeApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The signed-in user's data comes from the database file to UserService's listener, and a
 * setting saved through UserService is written back to the file.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataSyncTest {

    @BeforeClass
    public static void seed() throws Exception {
        ServiceTestSupport.seed("{\"userData\": {\"" + ServiceTestSupport.UID + "\": {"
                + "\"email\": \"alex@example.com\", \"city\": \"Leeds\", \"flows\": {\"setup\": true}}}}");
    }

    @AfterClass
    public static void clear() {
        ServiceTestSupport.clear();
    }

    @Test
    public void userDataIsReadAndASavedSettingReachesTheFile() throws Exception {
        final UserService users = Services.get().getUserService();
        ServiceTestSupport.runUntil(() -> users.getMyUserDataOpt() != null);
        assertEquals("Leeds", users.getMyUserDataOpt().getCity());

        users.savePreference("city", "York");
        ServiceTestSupport.runUntil(() -> "York".equals(users.getMyUserDataOpt().getCity()));
        assertEquals("York", users.getMyUserDataOpt().getCity());

        final JSONObject file = new JSONObject(new String(
                Files.readAllBytes(TestEdgeApplication.WORK_DB.toPath()), StandardCharsets.UTF_8));
        assertTrue(file.toString(), "York".equals(
                file.getJSONObject("userData").getJSONObject(ServiceTestSupport.UID).getString("city")));
    }
}
