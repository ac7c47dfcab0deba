package co.fenlafen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Steps of the tests that use the app as a user does: a database seeded over the sample one, the
 * launch as AppLauncher does it, taps, the next screen the app starts, and reads of the database.
 */
public final class UiSteps {

    /** The uid that the sign-in stand-in gives to the sample user. */
    public static final String UID = "6db61e6dcbcf2390e4a46af426f2";

    private UiSteps() {
    }

    /**
     * Has the next app start, signed in, on stubs/sample-db.json with json merged over it (objects
     * merge key by key, other values replace).
     */
    public static void seedOverSample(String json) throws IOException {
        final JsonObject db = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get("stubs/sample-db.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        merge(db, JsonParser.parseString(json).getAsJsonObject());
        final File file = File.createTempFile("ui-seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), new Gson().toJson(db).getBytes(StandardCharsets.UTF_8));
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
        System.clearProperty("app.link");
    }

    /** Taps the launcher icon (with app.link, if set) and returns the screen the app settles on. */
    public static Activity launch() throws Exception {
        final AppLauncher run = new AppLauncher();
        run.launch();
        final Activity screen = run.current();
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the launcher followed these already
        }
        return screen;
    }

    /** Runs the main thread for two seconds of its clock, leaving time to the stand-in's threads. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Creates and shows the activity that the app started last; fails when it started none. */
    public static Activity next(Activity from) throws Exception {
        final Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("No screen was started from " + from);
        }
        final Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The first view under root showing the text, or null. */
    public static TextView withText(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list that holds the view. */
    public static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the view, or its nearest ancestor that takes taps, and lets the app answer. */
    public static void tap(View view) throws InterruptedException {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Taps the toolbar's navigation button, which opens the drawer on the main screen. */
    public static void openDrawer(Activity activity) throws InterruptedException {
        final ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("No navigation button");
    }

    /** Taps the option with this text in the shown dialog fragments (bottom sheets, dialogs). */
    public static void tapOption(FragmentActivity activity, CharSequence text) throws InterruptedException {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                final TextView option = withText(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), text);
                if (option != null) {
                    tap(option);
                    return;
                }
            }
        }
        throw new AssertionError("No option " + text);
    }

    /** The value stored at the path of the database. */
    public static Object db(String path) {
        return FirebaseDatabase.getInstance().getReference(path).get().getResult().getValue();
    }

    /** The one request written to the queue (queues/{queue}/0), or null when none or several. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> queued(String queue) {
        final Map<String, Object> requests = (Map<String, Object>) db("queues/" + queue + "/0");
        return requests == null || requests.size() != 1 ? null
               : (Map<String, Object>) requests.values().iterator().next();
    }
}
