package co.fenlafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.User;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Services;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The steps of the tests that use the app as a user does: the database of the app's starts,
 * screens opened from the launcher, app links and intents as the app opens them, taps and typing,
 * the main thread run until something holds, and what the app shows, wrote to its database file
 * and queued for the backend.
 */
public final class JobTestSupport {

    /** The uid that the sign-in stand-in gives to TestEdgeApplication's default account. */
    public static final String UID = "6db61e6dcbcf2390e4a46af426f2";
    /** The sample database of the README's start command. */
    public static final String SAMPLE = "stubs/sample-db.json";
    /** The signed-in user in the company c_riverside (also their owner), set up, the terms agreed. */
    public static final String CLUB = "{'userData': {'" + UID + "': {'myself': {'id': '" + UID + "', 'name': 'Alex Martin'},"
            + " 'email': 'alex@example.com', 'company': {'id': 'c_riverside', 'name': 'Riverside FC', 'kind': 'COMPANY'},"
            + " 'owner': {'id': 'c_riverside', 'name': 'Riverside FC', 'kind': 'COMPANY'},"
            + " 'legal': {'agreedAt': 1733800000000, 'agreedToVersion': '1.0'},"
            + " 'flows': {'setup': true, 'connections': true, 'rebountyIntro': true}}},"
            + " 'companies': {'c_riverside': {'id': 'c_riverside', 'name': 'Riverside FC', 'settings': {'currency': 'EUR', 'locale': 'en'}}},"
            + " 'system': {'info': {'legal': {'version': '1.0'}}}}";
    /** The signed-in user, set up, in Luxembourg and in no company. */
    public static final String SHOPPER = "{'userData': {'" + UID + "': {'myself': {'id': '" + UID + "', 'name': 'Alex Martin'},"
            + " 'email': 'alex@example.com', 'countryCode': 'LU', 'flows': {'setup': true}}}}";
    /** The seller of the seeded products. */
    public static final String MERCHANT = "{\"id\": \"c_riverside\", \"name\": \"Riverside FC\", \"kind\": \"COMPANY\"}";

    /**
     * Requests are kept by their key, in the order first seen. The map is static, so it outlives
     * the test's screens, and it is emptied when a new application is watched.
     */
    private static final Map<String, JSONObject> queued = new LinkedHashMap<>();
    /**
     * The application whose queues are watched. Robolectric makes a new one for each test, with
     * its own database.
     */
    private static Application watched;

    private JobTestSupport() {
    }

    /** The signed-in user in the company c1 (also their owner), whose settings allow the given ops always. */
    public static String member(String... allowedOps) {
        // For example, member("a", "b") gives capInfos {'a': {'allowMode': 'ALWAYS'}, 'b':
        // {'allowMode': 'ALWAYS'}}, and no ops gives an empty one.
        final StringBuilder caps = new StringBuilder();
        for (String op : allowedOps) {
            caps.append(caps.length() == 0 ? "" : ", ").append("'").append(op).append("': {'allowMode': 'ALWAYS'}");
        }
        return "{'userData': {'" + UID + "': {'myself': {'id': '" + UID + "', 'name': 'Alex Martin'},"
                + " 'email': 'alex@example.com', 'flows': {'setup': true},"
                + " 'company': {'id': 'c1', 'name': 'Riverside FC', 'kind': 'COMPANY'},"
                + " 'owner': {'id': 'c1', 'name': 'Riverside FC', 'kind': 'COMPANY'}}},"
                + " 'companies': {'c1': {'id': 'c1', 'name': 'Riverside FC', 'settings': {'currency': 'EUR', 'capInfos': {" + caps + "}}}}}";
    }

    /** A product of MERCHANT with one variant, priced in euros. */
    public static String product(String id, String name, String euros) {
        // For example, product("p1", "Scarf", "25.00") has one variant with sku p1-1 priced 25.00
        // EUR; the amount stays a JSON string.
        return "{\"id\": \"" + id + "\", \"type\": \"PRODUCT\", \"state\": \"ACTIVE\", \"title\": \"" + name + "\","
                + " \"author\": " + MERCHANT + ", \"creator\": " + MERCHANT + ", \"createdAt\": 1733800000000,"
                + " \"product\": {\"name\": \"" + name + "\", \"description\": \"" + name + ".\", \"merchant\": " + MERCHANT + ","
                + " \"merchantId\": \"c_riverside\", \"merchantSku\": \"" + id + "-1\", \"published\": true, \"variants\": {\""
                + id + "-1\": {\"sku\": \"" + id + "-1\", \"price\": {\"mainPrice\": {\"money\": {\"amount\": \"" + euros
                + "\", \"currency\": \"EUR\"}}}}}}}";
    }

    /** A user, group or company (by its kind), as the screens that show one take it. */
    public static User user(String id, String name, String kind) {
        final User user = new User();
        user.setId(id);
        user.setName(name);
        user.setKind(kind);
        return user;
    }

    // ---- the database of the app's starts ----

    /**
     * For a @ClassRule: the app starts of the class's tests, signed in, on a database of the layers
     * merged in turn (objects key by key, other values replace), each a JSON object (' may stand
     * for ") or the path of a JSON file.
     */
    public static TestRule seeded(String... layers) {
        return database(true, layers);
    }

    /** As seeded, with nobody signed in, as after a fresh install. */
    public static TestRule seededSignedOut(String... layers) {
        return database(false, layers);
    }

    private static TestRule database(boolean signedIn, String... layers) {
        // As a rule, this sets the properties before the class's tests and their applications
        // start, and clears them after the last test.
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                final JsonObject db = new JsonObject();
                for (String layer : layers) {
                    // A layer whose text starts with { is JSON; anything else is a UTF-8 file
                    // path. Gson's parseString is lenient, which lets ' stand for ".
                    merge(db, JsonParser.parseString(layer.trim().startsWith("{") ? layer
                            : new String(Files.readAllBytes(Paths.get(layer)), StandardCharsets.UTF_8)).getAsJsonObject());
                }
                // The merged database goes to a temp file that is removed when the JVM exits;
                // app.db names it.
                final File file = File.createTempFile("seed", ".json");
                file.deleteOnExit();
                Files.write(file.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
                System.setProperty("app.db", file.getPath());
                System.setProperty("app.signedIn", String.valueOf(signedIn));
            }

            @Override
            protected void after() {
                System.clearProperty("app.db");
                System.clearProperty("app.signedIn");
            }
        };
    }

    private static void merge(JsonObject into, JsonObject from) {
        // For example, {'a': {'x': 1}} then {'a': {'y': 2}, 'b': 3} gives {'a': {'x': 1, 'y': 2},
        // 'b': 3}. An array, or an object meeting a non-object, replaces the old value whole. into
        // is changed in place.
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            final JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    // ---- the main thread ----

    /**
     * Runs the main thread, the clock moving on, until done holds or 30 s have passed, giving the
     * other threads (the HTTP stand-in, media work, uploads) time to answer.
     */
    public static void runUntil(BooleanSupplier done) {
        // The 30 s are real time, not the main thread's clock, which moves 50 ms per pass. On
        // timeout it returns quietly, so callers that need done check it again.
        final long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /** Runs the main thread for two seconds of its clock, giving the other threads time too. */
    public static void settle() {
        // 20 × 100 ms gives 2 s of clock, with about 0.4 s of real sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again before failing, so callers up the stack still see
            // it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    // ---- screens ----

    /**
     * Taps the launcher icon as AppLauncher does, with the app link (a path such as /home, or
     * null) in the intent as a notification tap gives it, and returns the screen the app settles on.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(String link) throws Exception {
        // Watching starts before the launch, so the requests of the app's start are kept.
        watchQueues();
        if (link != null) {
            // Only a non-null link is set. finally clears it, so a later launch without a link
            // does not inherit it.
            System.setProperty("app.link", link);
        }
        try {
            final AppLauncher run = new AppLauncher();
            run.launch();
            final Activity screen = run.current();
            // Empties the screen's list of started intents, so next(screen) waits for one started
            // after the launch.
            while (shadowOf(screen).getNextStartedActivity() != null) {
                // the launcher followed these already
            }
            return (T) screen;
        } finally {
            System.clearProperty("app.link");
        }
    }

    /** The intent of an app link such as "/my/account#cash_out", as the Router makes it. */
    public static Intent link(String path) {
        return new Router(RuntimeEnvironment.getApplication())
                .getRouteByAppLink(Uri.parse("app://host" + path), null).getIntent();
    }

    /**
     * Starts the activity of the intent as Android does, resumed and visible, once the signed-in
     * user's data has come (as it has by the time a user taps on), and lets it settle.
     */
    public static <T extends Activity> T start(Intent intent) {
        watchQueues();
        // Signed out, there is nothing to wait for. Signed in, the user's data must have loaded
        // before the screen builds.
        runUntil(() -> FirebaseAuth.getInstance().getCurrentUser() == null
                || Services.get().getUserService().getMyUserDataOpt() != null);
        settle();
        final T activity = Robolectric.buildActivity(JobTestSupport.<T>classOf(intent), intent).setup().get();
        settle();
        return activity;
    }

    /** Starts (see start) the next screen that the app starts; fails when it starts none. */
    public static <T extends Activity> T next(Activity from) {
        // After up to 30 s with nothing started, the intent is null and the assertion fails; an
        // intent with no component fails the same way.
        runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        final Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen: " + intent);
        }
        return start(intent);
    }

    /** As next(from), failing unless the screen is of the type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        final Activity screen = next(from);
        assertSame(type, screen.getClass());
        return type.cast(screen);
    }

    /** Starts the screen that the caller started for a result last, with the caller as its calling activity. */
    public static <T extends Activity> T startForResult(Activity caller) {
        // Takes the latest intent started for a result off the caller's shadow, so the next call
        // gets the one after it.
        final Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        final ActivityController<T> controller = Robolectric.buildActivity(JobTestSupport.<T>classOf(intent), intent);
        // Set before setup(), so the screen finds its calling activity already in onCreate.
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        controller.setup();
        settle();
        return controller.get();
    }

    /** Hands the result that the finished screen set back to its caller, as Android does. */
    public static void returnResult(Activity finished, Activity caller) {
        // finished's own intent tells the caller which request this result answers.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> Class<T> classOf(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the details of the card with the id from the database, as a tap on it in a list does. */
    public static <T extends Activity> T details(String bountyId) {
        final Bounty[] card = new Bounty[1];
        // A one-element array gives the callback a holder it can write to.
        Services.get().getBountyService().getBountyAny(bountyId, result -> card[0] = result.getData());
        runUntil(() -> card[0] != null);
        return start(BountyDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), card[0],
                DisplayContext.builder().location(DisplayLocation.HOME).build()));
    }

    /** The app's string, as the screens show it. */
    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    // ---- what the screen shows, and taps ----

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The root view of the dialog on top, or null when none shows. */
    public static View dialog() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** The texts shown under the view, as AppLauncher reads them. */
    public static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        AppLauncher.collectTexts(view, texts);
        return texts;
    }

    /** The texts that the user sees: of the dialog on top when one shows, else of the activity's screen. */
    public static List<String> texts(Activity activity) {
        return texts(dialog() != null ? dialog() : root(activity));
    }

    /** All texts under the view, on screen or not (a pager's other pages). */
    public static List<String> allTexts(View view) {
        final List<String> texts = new ArrayList<>();
        // Unlike texts, these are raw: views off screen are included, whitespace is kept and hints
        // are not shown.
        for (TextView textView : find(view, TextView.class)) {
            texts.add(textView.getText().toString());
        }
        return texts;
    }

    /** The views of the type in the tree under root, on screen or not. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        // root comes first, then its children depth-first, so find(...).get(0) is the first in
        // tree order.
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

    /** The first view on screen under root that shows the text (case aside), or null. */
    public static TextView withText(View root, CharSequence text) {
        // isShown leaves out hidden subtrees, but there is no visible-area check, so a view
        // scrolled out of sight still matches. The whole text must match.
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.toString().equalsIgnoreCase(((TextView) root).getText().toString())) {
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
        // Only for views inside a RecyclerView: it climbs until the parent is the list.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Taps what shows the text (case aside), in the dialog on top or else on the activity's
     * screen, once it shows (see tap(View)).
     */
    public static void tap(Activity activity, String text) {
        // Waits up to 30 s, then looks again, because runUntil returns without failing.
        runUntil(() -> shown(activity, text) != null);
        final View view = shown(activity, text);
        if (view == null) {
            throw new AssertionError("Nothing shows \"" + text + "\": " + texts(activity));
        }
        tap(view);
    }

    private static View shown(Activity activity, String text) {
        final View inDialog = withText(dialog(), text);
        return inDialog != null ? inDialog : withText(root(activity), text);
    }

    /**
     * Taps the view, or its nearest parent that takes taps, as a finger does (a disabled one takes
     * none; a list's row is its list's item), and lets the app answer.
     */
    public static void tap(View view) {
        // Climbs to the nearest clickable parent, but stops at a child of an AdapterView, whose
        // rows take item clicks instead.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            final AdapterView<?> list = (AdapterView<?>) view.getParent();
            final int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (view.isEnabled()) {
            view.performClick();
        }
        settle();
    }

    /**
     * Taps the toolbar's navigation button, which opens the drawer on the main screen; its slide,
     * which needs frames that Robolectric does not draw, is ended at once.
     */
    public static void openDrawer(Activity activity) {
        final View toolbar = activity.findViewById(R.id.toolbar);
        // The first ImageButton in the toolbar is taken as its navigation button.
        tap(find(toolbar, ImageButton.class).get(0));
        View drawer = toolbar;
        // Climbs from the toolbar to the DrawerLayout around it; opening without animation ends
        // the slide at once.
        while (!(drawer instanceof DrawerLayout)) {
            drawer = (View) drawer.getParent();
        }
        ((DrawerLayout) drawer).openDrawer(GravityCompat.START, false);
        settle();
    }

    /** Opens the card's menu of more actions and taps the one with the label. */
    public static void tapMore(Activity details, int label) {
        tap(details.findViewById(R.id.more_icn));
        tap(details, details.getString(label));
    }

    /** Types the text into the first text field on screen under root. */
    public static void type(View root, String text) {
        for (EditText field : find(root, EditText.class)) {
            // Takes the first shown field in tree order and skips hidden ones.
            if (field.isShown()) {
                field.setText(text);
                return;
            }
        }
        throw new AssertionError("No text field on screen");
    }

    /** The text of the latest toast (the app's are Toasty's, a TextView), or null. */
    public static String toast() {
        final Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    // ---- what the app wrote ----

    /** The node at the slash-separated path of the database file as the app has written it, or null. */
    public static Object db(String path) {
        try {
            // Read from the file on each call, so it shows what the app has written by now.
            return at(new JSONObject(new String(Files.readAllBytes(TestEdgeApplication.WORK_DB.toPath()),
                    StandardCharsets.UTF_8)), path);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The node at the slash-separated path under the JSON node, or null. */
    public static Object at(Object node, String path) {
        for (String key : path.split("/")) {
            // For example, at(node, "a/b") is node.opt("a").opt("b"). A missing key or a
            // non-object along the way gives null, and arrays are not entered.
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }

    /** The requests queued with the action (QueueAction.getAction()) since the app started, answered ones too. */
    public static List<JSONObject> requests(String action) {
        if (watchQueues()) {
            // A listener just attached gets its first snapshot on the main thread; idling puts
            // that into queued before it is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        final List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : queued.values()) {
            if (action.equals(at(request, "meta/action"))) {
                found.add(request);
            }
        }
        return found;
    }

    /** The one request queued with the action; fails when there is none or there are several. */
    public static JSONObject request(String action) {
        final List<JSONObject> found = requests(action);
        // The message lists every match, so a failure shows what was queued.
        assertEquals(found.toString(), 1, found.size());
        return found.get(0);
    }

    /**
     * Keeps every request that appears in the queues of the app's database, since the stand-in
     * takes away a request that waits for an answer once it has answered; true when it starts now.
     */
    private static boolean watchQueues() {
        // Once per application, since a second listener on the same one would only repeat the
        // entries.
        if (watched == RuntimeEnvironment.getApplication()) {
            return false;
        }
        watched = RuntimeEnvironment.getApplication();
        queued.clear();
        FirebaseDatabase.getInstance().getReference("queues").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot queues) {
                // Entries sit at queues/<queue>/<index>/<entry>, and each change brings the whole
                // tree again.
                for (DataSnapshot queue : queues.getChildren()) {
                    for (DataSnapshot index : queue.getChildren()) {
                        for (DataSnapshot entry : index.getChildren()) {
                            try {
                                // put by key keeps one copy per request with its latest content
                                // and never drops one, so answered requests removed from the
                                // database stay listed. Gson turns the snapshot's maps and lists
                                // into JSON text for JSONObject.
                                queued.put(entry.getKey(), new JSONObject(new Gson().toJson(entry.getValue())));
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            }

            // A cancelled listen ends the watch silently, and the requests kept so far stay.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        return true;
    }
}
