package co.fenlafen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Services;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * For the tests of the jobs: seeds the database of the next app start (signed in, as
 * ServiceTestSupport does), opens screens from app links and intents as the app starts them, runs
 * the main thread, and reads what the app shows and what it queued for the backend.
 */
public final class JobTestSupport {

    /** The uid that the sign-in stand-in gives to TestEdgeApplication's default account. */
    public static final String UID = "6db61e6dcbcf2390e4a46af426f2";
    /** The signed-in user, with a company that is also their owner, to build seeds on. */
    private static final String BASE = "'userData': {'" + UID + "': {'myself': {'id': '" + UID + "', 'name': 'Alex Martin'},"
            + " 'email': 'alex@example.com', 'flows': {'setup': true},"
            + " 'company': {'id': 'c1', 'name': 'Riverside FC', 'kind': 'COMPANY'},"
            + " 'owner': {'id': 'c1', 'name': 'Riverside FC', 'kind': 'COMPANY'}}}";

    private JobTestSupport() {
    }

    /**
     * Has the next app start, signed in, on a database of BASE, the company's settings allowing
     * the given ops always, and the given JSON members (written with ' for ").
     */
    public static void seed(String more, String... allowedOps) throws IOException {
        final StringBuilder caps = new StringBuilder();
        for (String op : allowedOps) {
            caps.append(caps.length() == 0 ? "" : ", ").append("'").append(op).append("': {'allowMode': 'ALWAYS'}");
        }
        final String json = "{" + BASE + ", 'companies': {'c1': {'id': 'c1', 'name': 'Riverside FC',"
                + " 'settings': {'currency': 'EUR', 'capInfos': {" + caps + "}}}}" + (more.isEmpty() ? "" : ", " + more) + "}";
        final File db = File.createTempFile("seed", ".json");
        db.deleteOnExit();
        Files.write(db.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty("app.db", db.getPath());
        System.setProperty("app.signedIn", "true");
    }

    public static void clear() {
        System.clearProperty("app.db");
        System.clearProperty("app.signedIn");
    }

    /** Runs the main thread with the clock moving on, giving other threads time to answer. */
    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** The app's string, as the screens show it. */
    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The intent of an app link such as "/my/account#cash_out", as the Router makes it. */
    public static Intent link(String path) {
        return new Router(RuntimeEnvironment.getApplication())
                .getRouteByAppLink(Uri.parse("app://host" + path), null).getIntent();
    }

    /**
     * Starts the activity of the intent, resumed and visible, once the user's data has come (as
     * StartUpActivity waits for it), and lets it settle.
     */
    public static Activity start(Intent intent) throws Exception {
        for (int i = 0; i < 100 && Services.get().getUserService().getMyUserDataOpt() == null; i++) {
            idle(50);
        }
        idle(500);
        final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(1500);
        return activity;
    }

    /** Starts the activity that the given one started last. */
    public static Activity next(Activity activity) throws Exception {
        return start(shadowOf(activity).getNextStartedActivity());
    }

    /** The texts on the activity's screen, or of the dialog on top when one shows. */
    public static List<String> texts(Activity activity) {
        final List<String> texts = new ArrayList<>();
        AppLauncher.collectTexts(dialog() != null ? dialog() : activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The latest dialog's root view, or null when no dialog shows. */
    public static View dialog() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /**
     * Taps the view on screen under root whose text is the given one (or its clickable parent, as
     * a finger does; a disabled one takes no click), and lets the app go on.
     */
    public static void tap(View root, String text) throws InterruptedException {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.isEnabled()) {
            view.performClick();
        }
        idle(1000);
    }

    /** All texts under the view, on screen or not (a pager's other pages). */
    public static List<String> allTexts(View view) {
        final List<TextView> views = new ArrayList<>();
        collect(view, TextView.class, views, false);
        final List<String> texts = new ArrayList<>();
        for (TextView textView : views) {
            texts.add(textView.getText().toString());
        }
        return texts;
    }

    /** Types the text into the first text field on screen under root. */
    public static void type(View root, String text) {
        final List<EditText> fields = new ArrayList<>();
        collect(root, EditText.class, fields, true);
        fields.get(0).setText(text);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found, boolean shown) {
        if (type.isInstance(view) && (view.isShown() || !shown)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found, shown);
            }
        }
    }

    private static View find(View view, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the latest toast (the app's are Toasty's, a TextView), or null. */
    public static String toast() {
        final Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** The requests queued for the backend under the given action name ("user_cashout"...). */
    public static List<DataSnapshot> requests(String action) {
        final List<DataSnapshot> found = new ArrayList<>();
        for (DataSnapshot queue : FirebaseDatabase.getInstance().getReference("queues").get().getResult().getChildren()) {
            for (DataSnapshot request : queue.child("0").getChildren()) {
                if (action.equals(request.child("meta/action").getValue())) {
                    found.add(request);
                }
            }
        }
        return found;
    }
}
