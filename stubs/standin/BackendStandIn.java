/*
 * Stand-in for the app's backend (not the app's own code, and not a rebuild of the server): it
 * answers the app's requests from data put in the database replacement, in this process.
 *
 * start() starts both halves and stop() stops them:
 * - QueueProcessor answers the request nodes that BaseService writes under queues/{queue}/0 and
 *   anon/queues/{queue}: meta/status 200, plus the value at standin/responses/{action} as the
 *   node's response when the request waits for one (meta/sync true).
 * - ApiDispatcher, behind okhttp's MockWebServer on 127.0.0.1, answers each EdgeAPI call with the
 *   value at standin/api/{URL path} as JSON, or 404 when there is none.
 * start() points the system property that AppUtil.getApiBaseUrl reads at the HTTP stand-in, so
 * call it before the app builds its Services. FirebaseDatabase.reset() drops every listener,
 * the queue processor's too: reset the database first, then start the stand-in.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockWebServer;

import timber.log.Timber;

public final class BackendStandIn {

    /** System property that AppUtil.getApiBaseUrl reads the API base URL from. */
    public static final String API_BASE_URL_PROPERTY = "edge.api.base.url";

    private static MockWebServer server;
    private static QueueProcessor queueProcessor;
    private static String previousBaseUrl;

    private BackendStandIn() {
    }

    /**
     * Starts the HTTP stand-in on a free port of 127.0.0.1 and the queue processor, and sets the
     * API base URL property to http://127.0.0.1:PORT/. Does nothing when already started.
     *
     * @return the base URL of the HTTP stand-in
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            final MockWebServer newServer = new MockWebServer();
            newServer.setDispatcher(new ApiDispatcher());
            newServer.start(InetAddress.getByName("127.0.0.1"), 0);
            server = newServer;

            previousBaseUrl = System.getProperty(API_BASE_URL_PROPERTY);
            System.setProperty(API_BASE_URL_PROPERTY, getBaseUrl());

            queueProcessor = new QueueProcessor();
            queueProcessor.start();
            Timber.i("Backend stand-in started, API at %s", getBaseUrl());
        }
        return getBaseUrl();
    }

    /**
     * Stops both halves and puts the API base URL property back as it was before start().
     */
    public static synchronized void stop() throws IOException {
        if (server == null) {
            return;
        }
        queueProcessor.stop();
        queueProcessor = null;
        if (previousBaseUrl != null) {
            System.setProperty(API_BASE_URL_PROPERTY, previousBaseUrl);
        } else {
            System.clearProperty(API_BASE_URL_PROPERTY);
        }
        try {
            server.shutdown();
        } finally {
            server = null;
            Timber.i("Backend stand-in stopped");
        }
    }

    /**
     * The base URL of the HTTP stand-in, or null while it is stopped.
     */
    public static synchronized String getBaseUrl() {
        return server != null ? "http://127.0.0.1:" + server.getPort() + "/" : null;
    }
}
