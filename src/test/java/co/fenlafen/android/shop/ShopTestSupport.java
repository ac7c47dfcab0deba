package co.fenlafen.android.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.fenlafen.android.R;
import co.fenlafen.android.TestEdgeApplication;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Services;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Seeds the database file of the next app start (signed in as TestEdgeApplication's account),
 * opens screens as the app starts them, runs the main thread and reads back the database file.
 */
public final class ShopTestSupport {

    /** The uid that the sign-in stand-in gives to TestEdgeApplication's default account. */
    public static final String UID = "6db61e6dcbcf2390e4a46af426f2";
    /** The seller of the seeded products. */
    public static final String MERCHANT = "{\"id\": \"c_riverside\", \"name\": \"Riverside FC\", \"kind\": \"COMPANY\"}";

    private ShopTestSupport() {
    }

    /** A product bounty with one variant, priced in euros, as JSON. */
    public static String product(String id, String name, String euros) {
        return "{\"id\": \"" + id + "\", \"type\": \"PRODUCT\", \"state\": \"ACTIVE\", \"title\": \"" + name + "\","
                + " \"author\": " + MERCHANT + ", \"creator\": " + MERCHANT + ", \"createdAt\": 1733800000000,"
                + " \"product\": {\"name\": \"" + name + "\", \"description\": \"" + name + ".\", \"merchant\": " + MERCHANT + ","
                + " \"merchantId\": \"c_riverside\", \"merchantSku\": \"" + id + "-1\", \"published\": true, \"variants\": {\""
                + id + "-1\": {\"sku\": \"" + id + "-1\", \"price\": {\"mainPrice\": {\"money\": {\"amount\": \"" + euros
                + "\", \"currency\": \"EUR\"}}}}}}}";
    }

    /** Writes the database (the user's data plus the given top-level nodes) for the next app start. */
    public static void seed(String nodes) throws IOException {
        seed("", nodes);
    }

    /** As seed(nodes), with more fields in the user's data ("..., " each). */
    public static void seed(String userFields, String nodes) throws IOException {
        final File db = File.createTempFile("seed", ".json");
        db.deleteOnExit();
        Files.write(db.toPath(), ("{\"userData\": {\"" + UID + "\": {" + userFields + "\"myself\": {\"id\": \"" + UID + "\", \"name\": \"Alex Martin\"},"
                + " \"email\": \"alex@example.com\", \"countryCode\": \"LU\", \"flows\": {\"setup\": true}}}"
                + (nodes.isEmpty() ? "" : ", " + nodes) + "}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("app.db", db.getPath());
        System.setProperty("app.signedIn", "true");
    }

    public static void clear() {
        System.clearProperty("app.db");
        System.clearProperty("app.signedIn");
    }

    /** Starts, as the app does, the screen of an app link path such as /my/payment#new. */
    public static Activity openLink(String path) {
        final Uri link = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_link_scheme) + "://host" + path);
        return open(new Router(RuntimeEnvironment.getApplication()).getRouteByAppLink(link, null).getIntent());
    }

    /** Starts the activity of the intent once the signed-in user's data has come, as it has by the time a user taps on. */
    public static <T extends Activity> T open(Intent intent) {
        runUntil(() -> Services.get().getUserService().getMyUserDataOpt() != null);
        @SuppressWarnings("unchecked")
        final Class<T> type = (Class<T>) classOf(intent);
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that the caller started for a result last, with the caller as its calling activity. */
    public static <T extends Activity> T openStartedForResult(Activity caller) {
        final Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        final ActivityController<T> controller = Robolectric.buildActivity((Class<T>) classOf(intent), intent);
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        controller.setup();
        idle();
        return controller.get();
    }

    /** Hands the result that the finished screen set back to its caller, as Android does. */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main thread for a while, with real time for the stand-in's threads to answer. */
    public static void idle() {
        runUntil(() -> false, 20);
    }

    public static void runUntil(BooleanSupplier done) {
        runUntil(done, 200);
    }

    private static void runUntil(BooleanSupplier done, int steps) {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Taps the view (or list row) that shows the text, in the dialog on top. */
    public static void tapInDialog(String text) {
        if (!tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) {
            throw new AssertionError("Nothing shows " + text);
        }
        idle();
    }

    /** Taps the view (or list row) that shows the text, on the activity's screen. */
    public static void tapOnScreen(Activity activity, String text) {
        runUntil(() -> find(activity.getWindow().getDecorView(), text));
        if (!tap(activity.getWindow().getDecorView(), text)) {
            throw new AssertionError("Nothing shows " + text);
        }
        idle();
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean tap(View view, String text) {
        if (view instanceof ListView) {
            final ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    return list.performItemClick(list.getChildAt(i), i, i);
                }
            }
        } else if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The requests that the app has written to the backend's queues for the action. */
    public static List<JSONObject> queued(String action) throws JSONException {
        final List<JSONObject> requests = new ArrayList<>();
        final JSONObject queues = db().optJSONObject("queues");
        for (Iterator<String> q = queues == null ? Collections.emptyIterator() : queues.keys(); q.hasNext(); ) {
            final JSONObject queue = queues.getJSONObject(q.next()).optJSONObject("0");
            for (Iterator<String> r = queue == null ? Collections.emptyIterator() : queue.keys(); r.hasNext(); ) {
                final JSONObject request = queue.getJSONObject(r.next());
                if (action.equals(request.getJSONObject("meta").optString("action"))) {
                    requests.add(request);
                }
            }
        }
        return requests;
    }

    /** The database file as the app has written it. */
    public static JSONObject db() {
        try {
            return new JSONObject(new String(Files.readAllBytes(TestEdgeApplication.WORK_DB.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The node at a slash-separated path of the database file, or null. */
    public static Object at(String path) {
        Object node = db();
        for (String key : path.split("/")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }
}
