package co.fenlafen.android.bounty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.TestEdgeApplication;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.Services;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * For the tests of the card jobs: seeds the database file of the next app start (signed in) from a
 * test resource, starts activities and follows the ones they start, and reads back the requests
 * that the app queued for the backend.
 */
public final class CardTestSupport {

    /** The uid that the sign-in stand-in gives to TestEdgeApplication's default account. */
    public static final String UID = "6db61e6dcbcf2390e4a46af426f2";

    private CardTestSupport() {
    }

    /** Copies the resource (next to this class) to a temp file; the next app start, signed in, uses it. */
    public static void seed(String resource) throws IOException {
        final File db = File.createTempFile("cards", ".json");
        db.deleteOnExit();
        try (InputStream in = CardTestSupport.class.getResourceAsStream(resource)) {
            Files.write(db.toPath(), in.readAllBytes());
        }
        System.setProperty("app.db", db.getPath());
        System.setProperty("app.signedIn", "true");
    }

    public static void clear() {
        System.clearProperty("app.db");
        System.clearProperty("app.signedIn");
    }

    /** Runs the main thread, the clock moving on, until done holds (10 s at most). */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Runs the main thread for a while, for the database and stand-in answers to come in. */
    public static void settle() throws InterruptedException {
        final long end = System.currentTimeMillis() + 600;
        runUntil(() -> System.currentTimeMillis() > end);
    }

    /** Starts the activity of the intent, as Android would. */
    public static Activity start(Intent intent) throws Exception {
        watchQueues();
        final Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity that the given one has started last, as Android would. */
    public static Activity next(Activity from) throws Exception {
        final Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
    }

    /** Taps a notification with the app link (such as /bounties/b1) and returns the screen the app opens for it. */
    public static Activity open(String pathAndHash) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Activity launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra(
                "appLink", app.getString(R.string.app_link_scheme) + "://" + app.getString(R.string.app_tld) + pathAndHash));
        runUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return next(launcher);
    }

    /** Opens the details of the card with the id from the database, as a tap on it in a list does. */
    public static Activity details(String bountyId) throws Exception {
        final Bounty[] card = new Bounty[1];
        Services.get().getBountyService().getBountyAny(bountyId, result -> card[0] = result.getData());
        runUntil(() -> card[0] != null);
        return start(BountyDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), card[0],
                DisplayContext.builder().location(DisplayLocation.HOME).build()));
    }

    /** Taps the button of the action in the card's row of main actions; fails when the card offers none. */
    public static void tapAction(BountyDetailsActivity details, BountyAction action) throws InterruptedException {
        final List<BountyAction> row = new ArrayList<>();
        for (BountyAction a : BountyMenu.forBounty(details.getLocalBounty()).mainActions) {
            if (a.getActionStyle() == action.getActionStyle()) {
                row.add(a);
            }
        }
        if (!row.contains(action)) {
            throw new AssertionError(action + " is not offered, only " + row);
        }
        final ViewGroup buttons = details.findViewById(action.getActionStyle() == BountyActionButton.ActionStyle.TEXT
                ? R.id.text_actions_container : R.id.btns_actions_container);
        buttons.getChildAt(row.indexOf(action)).performClick();
        settle();
    }

    /** Opens the card's menu of more actions and taps the one with the label. */
    public static void tapMore(Activity details, int label) throws InterruptedException {
        details.findViewById(R.id.more_icn).performClick();
        settle();
        tap(details, details.getString(label));
    }

    /** Taps the view that shows the text (or its nearest clickable parent), in the dialog on top or else in the activity. */
    public static void tap(Activity activity, String text) throws InterruptedException {
        final View[] view = new View[1];
        runUntil(() -> (view[0] = find(activity, text)) != null);
        if (view[0] == null) {
            throw new AssertionError("Nothing shows " + text);
        }
        View clicked = view[0];
        while (!clicked.isClickable() && clicked.getParent() instanceof View) {
            clicked = (View) clicked.getParent();
        }
        clicked.performClick();
        settle();
    }

    private static View find(Activity activity, String text) {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final View inDialog = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        return inDialog != null ? inDialog : find(activity.getWindow().getDecorView(), text);
    }

    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The database file as the app has written it. */
    public static JSONObject db() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(TestEdgeApplication.WORK_DB.toPath()), StandardCharsets.UTF_8));
    }

    /** The requests queued with the given action (QueueAction.getAction()) since the app started. */
    public static List<JSONObject> requests(String action) {
        final List<JSONObject> found = new ArrayList<>();
        for (JSONObject entry : queued.values()) {
            if (action.equals(entry.optJSONObject("meta") != null ? entry.optJSONObject("meta").optString("action") : null)) {
                found.add(entry);
            }
        }
        return found;
    }

    /**
     * Keeps every request that appears in the queues of the app's database, since a request that
     * waits for an answer is taken away once answered.
     */
    private static void watchQueues() {
        if (watched == RuntimeEnvironment.getApplication()) {
            return;
        }
        watched = RuntimeEnvironment.getApplication();
        queued.clear();
        FirebaseDatabase.getInstance().getReference("queues").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot queues) {
                for (DataSnapshot queue : queues.getChildren()) {
                    for (DataSnapshot index : queue.getChildren()) {
                        for (DataSnapshot entry : index.getChildren()) {
                            try {
                                queued.put(entry.getKey(), new JSONObject(new Gson().toJson(entry.getValue())));
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    private static final Map<String, JSONObject> queued = new LinkedHashMap<>();
    private static Application watched;
}
