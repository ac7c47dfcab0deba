package co.fenlafen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * For the tests of screens: seeds the database that TestEdgeApplication hands to the app (the
 * signed-in user of TestEdgeApplication in the company c_riverside, set up, plus the test's own
 * nodes), starts an activity as Android does, runs the main thread, and reads what the screen
 * shows and what the app wrote to the database.
 */
public final class ScreenTestSupport {

    /** The uid that the sign-in stand-in gives to TestEdgeApplication's default account. */
    public static final String UID = "6db61e6dcbcf2390e4a46af426f2";

    private static final String BASE = "{\"userData\": {\"" + UID + "\": {"
            + "\"myself\": {\"id\": \"" + UID + "\", \"name\": \"Alex Martin\"}, \"email\": \"alex@example.com\","
            + "\"company\": {\"id\": \"c_riverside\", \"name\": \"Riverside FC\", \"kind\": \"COMPANY\"},"
            + "\"owner\": {\"id\": \"c_riverside\", \"name\": \"Riverside FC\", \"kind\": \"COMPANY\"},"
            + "\"legal\": {\"agreedAt\": 1733800000000, \"agreedToVersion\": \"1.0\"},"
            + "\"flows\": {\"setup\": true, \"connections\": true, \"rebountyIntro\": true}}},"
            + "\"companies\": {\"c_riverside\": {\"id\": \"c_riverside\", \"name\": \"Riverside FC\","
            + " \"settings\": {\"currency\": \"EUR\", \"locale\": \"en\"}}},"
            + "\"system\": {\"info\": {\"legal\": {\"version\": \"1.0\"}}}}";

    private ScreenTestSupport() {
    }

    /** Has the next app start, signed in, on the base database with the given nodes merged in. */
    public static void seed(String json) throws IOException {
        final JsonObject db = JsonParser.parseString(BASE).getAsJsonObject();
        merge(db, JsonParser.parseString(json).getAsJsonObject());
        final File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("app.db", file.getPath());
        System.setProperty("app.signedIn", "true");
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            final JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    public static void clear() {
        System.clearProperty("app.db");
        System.clearProperty("app.signedIn");
    }

    /** Starts the activity with the intent, as Android does, and lets it settle. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Taps the launcher icon as AppLauncher does, with the app link (a path such as /home) in the
     * intent as a notification tap gives it, and returns the activity on top once the app settles.
     */
    public static Activity launch(String link) throws Exception {
        System.setProperty("app.link", link);
        try {
            final AppLauncher run = new AppLauncher();
            run.launch();
            return run.current();
        } finally {
            System.clearProperty("app.link");
        }
    }

    /** Runs the main thread (and gives the stand-in's threads time) for two seconds of its clock. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The texts shown in the view and its children. */
    public static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        AppLauncher.collectTexts(view, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The views of the type in the tree under root. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The database node at the path, as it is now. */
    public static DataSnapshot read(String path) {
        return FirebaseDatabase.getInstance().getReference(path).get().getResult();
    }

    /** The requests written to the queues with the given action (QueueAction.getAction()). */
    public static List<DataSnapshot> queued(String action) {
        final List<DataSnapshot> found = new ArrayList<>();
        for (DataSnapshot queue : read("queues").getChildren()) {
            for (DataSnapshot request : queue.child("0").getChildren()) {
                if (action.equals(request.child("meta/action").getValue())) {
                    found.add(request);
                }
            }
        }
        return found;
    }
}
