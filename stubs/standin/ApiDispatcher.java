/*
 * Stand-in for the app's backend, its HTTP half (see BackendStandIn): the MockWebServer dispatcher
 * that answers the EdgeAPI calls from data in the database replacement.
 *
 * A call to a URL path (say GET /api/v1/requests/user_fetch?userId=u1) is answered with the value
 * at standin/api/{the path's segments} (here standin/api/api/v1/requests/user_fetch) as JSON with
 * status 200, whatever the method and query; with 404 when there is no value there. Every call is
 * logged. It runs on MockWebServer's threads and reads the tree through Query.get(), which the
 * replacement serves directly under its lock, so it never waits for the main thread.
 */
package standin;

import androidx.annotation.NonNull;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import timber.log.Timber;

class ApiDispatcher extends Dispatcher {

    /** Node under which a run stores the answer of each API path. */
    static final String API_PATH = "standin/api";

    private final Gson gson = new Gson();

    @NonNull
    @Override
    public MockResponse dispatch(@NonNull final RecordedRequest request) {
        final String path = String.join("/", request.getRequestUrl().pathSegments());
        final Object value = FirebaseDatabase.getInstance().getReference(API_PATH).child(path)
                .get().getResult().getValue();
        final int status = value != null ? 200 : 404;
        Timber.i("Backend stand-in: %s %s %s -> %d", request.getMethod(), request.getPath(),
                request.getBody().readUtf8(), status);
        if (value == null) {
            return new MockResponse().setResponseCode(status);
        }
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(value));
    }
}
