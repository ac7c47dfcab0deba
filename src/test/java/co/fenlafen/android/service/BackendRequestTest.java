/*
 * Sends requests through the user service and compares their answers with the seed, whose standin
 * section holds one user_fetch answer for the request queue and another for the HTTP path, with
 * different names so the result shows which path carried it. The remote config flag
 * requests_via_api chooses the path; useRemoteConfig switches it, and it is set back to false
 * after each test because the FirebaseRemoteConfig instance is shared. Two tests check what the
 * HTTP server recorded, or the failure it causes.
 */
package co.fenlafen.android.service;

import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import co.fenlafen.android.model.SearchResults;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserAuth;
import co.fenlafen.android.util.AppUtil;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import standin.BackendStandIn;

/**
 * A request sent through BaseService completes with the answer that the database file supplies
 * to the backend stand-in: through the request queue, and, when remote config says so, over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestTest {

    @ClassRule
    public static final TestRule DB = seeded("{\"userData\": {\"" + UID + "\": {\"flows\": {\"setup\": true}}},"
            + " \"standin\": {"
            + "\"responses\": {\"user_fetch\": {\"id\": \"u2\", \"name\": \"Jamie from the queue\"}},"
            + "\"api\": {\"api\": {\"v1\": {\"requests\": {\"user_fetch\": {\"id\": \"u2\", \"name\": \"Jamie over HTTP\"}}}}}}}");

    @After
    public void queueWayAgain() throws Exception {
        // Without this reset, a queue test run after an HTTP test would take the HTTP path and get
        // "Jamie over HTTP".
        useRemoteConfig("{\"requests_via_api\": false}");
    }

    private static void useRemoteConfig(String json) throws Exception {
        final File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The property points the config at the temp file only around fetch and activate; activate
        // makes the fetched values the ones that are read.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        FirebaseRemoteConfig.getInstance().fetch();
        FirebaseRemoteConfig.getInstance().activate();
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }

    private static User fetchUser() throws Exception {
        // The callback does nothing; the result is read from the returned Task once it completes.
        final Task<User> task = Services.get().getUserService().fetchUser("u2", true, result -> { });
        runUntil(task::isComplete);
        // Repeats the wait's condition so that a wait ending unanswered fails with "not answered"
        // and not inside getResult, which throws when the task is not successful.
        assertTrue("not answered", task.isComplete());
        return task.getResult();
    }

    @Test
    public void queueRequestGetsTheStoredResponse() throws Exception {
        assertEquals("Jamie from the queue", fetchUser().getName());
    }

    @Test
    public void httpRequestGetsTheStoredAnswer() throws Exception {
        useRemoteConfig("{\"requests_via_api\": true}");
        assertEquals("Jamie over HTTP", fetchUser().getName());
    }

    /** The sign-in call that LoginActivity makes reaches the backend with its Basic credentials. */
    @Test
    public void theSignInRequestCarriesItsBasicCredentials() throws Exception {
        // the client that the user signs in to, as the splash stores it
        AppUtil.setClientId(RuntimeEnvironment.getApplication(), "90003");
        // A one-element array lets the anonymous callback set a flag that this method reads, since
        // captured locals must be effectively final.
        final boolean[] answered = {false};
        Services.get().getEdgeAPI().authenticate("kim", "secret").enqueue(new Callback<UserAuth>() {
            @Override
            public void onResponse(Call<UserAuth> call, Response<UserAuth> response) {
                answered[0] = true;
            }

            @Override
            public void onFailure(Call<UserAuth> call, Throwable t) {
                // A failure also counts as answered: the test checks only what was sent, not the
                // status that came back.
                answered[0] = true;
            }
        });
        runUntil(() -> answered[0]);
        // the HTTP stand-in keeps every request that it got
        final Field server = BackendStandIn.class.getDeclaredField("server");
        server.setAccessible(true);
        RecordedRequest request;
        // takeRequest returns null after one second without a request; the loop skips requests
        // from earlier calls until one has /users/kim/auth in its path, and it ends on null if
        // none is left.
        do {
            request = ((MockWebServer) server.get(null)).takeRequest(1, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().contains("/users/kim/auth"));
        assertNotNull("no sign-in request", request);
        // String.valueOf turns a missing header into "null", which fails the check instead of
        // throwing.
        assertTrue(request.getHeader("Authorization"), String.valueOf(request.getHeader("Authorization")).startsWith("Basic "));
    }

    /** Over HTTP, an error status of the backend fails the request instead of answering nothing. */
    @Test
    public void httpErrorStatusFailsTheRequest() throws Exception {
        useRemoteConfig("{\"requests_via_api\": true}");
        // the stand-in holds no answer for a search, so it answers 404
        final Task<SearchResults> task = Services.get().getUserService().search("keepy", result -> { });
        runUntil(task::isComplete);
        assertTrue("not answered", task.isComplete());
        // String.valueOf keeps the message readable when the task completed with no exception.
        assertTrue(String.valueOf(task.getException()), task.getException() instanceof BaseService.ServerException);
    }
}
