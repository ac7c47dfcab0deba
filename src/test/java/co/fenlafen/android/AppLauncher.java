package co.fenlafen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.KickoffActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way Android does, under Robolectric: a program, not a unit test (its name
 * keeps it out of surefire's default includes). Run it with
 * <pre>
 * mvn -B test -Dtest=AppLauncher -Dapp.db=stubs/sample-db.json [-Dapp.signIn=true | -Dapp.signedIn=true] [-Dapp.link=/chats]
 * </pre>
 * TestEdgeApplication, which Robolectric creates in place of EdgeApplication, loads app.db into
 * the database replacement and starts the backend stand-in before the app builds its services.
 * This program then taps the launcher icon: it starts the manifest's launcher activity with the
 * launcher's intent; with app.link (a path such as /chats or /bounties/{id}, or a whole app link)
 * the intent carries the link as a notification tap does; with app.data (a Branch or dynamic link)
 * the intent carries it as its data, as a tap on such a link does. It follows every activity the app
 * starts, idling the main thread with the clock moving on, and delivers activity results back.
 * For each screen it prints the title, the visible texts and the rows of the visible lists, and
 * saves a PNG screenshot under target/screens/.
 * - Signed out, the run ends on the sign-in screen.
 * - app.signIn=true fills in the sign-in screen with app.name and app.email (default: the sample
 *   database's user) and presses its button, then follows the app on.
 * - app.signedIn=true starts with that user signed in already.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /** The extra of the launcher intent that holds a notification's app link (FcmData.appLink). */
    private static final String EXTRA_APP_LINK = "appLink";
    /**
     * Relative to the working directory; launch() empties it first, so it holds only this run's
     * screenshots.
     */
    private static final File SCREENS_DIR = new File("target/screens");
    /** Main-thread time given to each screen before it counts as settled. */
    private static final long SETTLE_MS = 8000;
    /**
     * With SETTLE_MS this is up to 8000 / 100 = 80 steps per screen, each followed by STEP_REAL_MS
     * of real sleep, so about 1.6 s of real time at most.
     */
    private static final long STEP_MS = 100;
    /** Real time per step, for the HTTP stand-in and other threads to post their answers. */
    private static final long STEP_REAL_MS = 20;
    /**
     * Caps the screens that show() records, so screens that keep starting each other still end the
     * run.
     */
    private static final int MAX_SCREENS = 20;

    /**
     * The run's back stack. The top is the activity in front; a screen is pushed when it starts
     * and taken off when it finishes.
     */
    private final Deque<Screen> stack = new ArrayDeque<>();
    private int screenCount;
    /**
     * ShadowToast keeps the latest toast across screens, so only a toast that differs from this
     * one is printed.
     */
    private CharSequence lastToast;

    /**
     * One activity of the run, with the intent that started it for a result (requestCode >= 0).
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final ShadowActivity.IntentForResult startedBy;
        /**
         * Set by show() so each screen is printed and shot once; follow() clears it on the last
         * screen to record its settled state.
         */
        boolean shown;

        Screen(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult startedBy) {
            this.controller = controller;
            this.startedBy = startedBy;
        }

        Activity activity() {
            return controller.get();
        }
    }

    @Test
    public void launch() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent launcherTap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcherTap == null) {
            throw new IllegalStateException("The manifest has no launcher activity");
        }
        // A launcher starts the app from outside any activity, hence a new task.
        launcherTap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final String link = System.getProperty("app.link");
        if (link != null && !link.isEmpty()) {
            launcherTap.putExtra(EXTRA_APP_LINK, link.contains("://") ? link
                    : String.format(Locale.US, "%s://%s/%s", app.getString(R.string.app_link_scheme),
                    app.getString(R.string.app_tld), link.startsWith("/") ? link.substring(1) : link));
        }
        if (System.getProperty("app.data") != null) {
            launcherTap.setData(Uri.parse(System.getProperty("app.data")));
        }
        // Numbering starts at 01 again, so files left from an earlier run would mix with this
        // one's.
        deleteScreens();
        System.out.println("Launching " + launcherTap + " " + launcherTap.getExtras());
        // Request code -1 means the launcher wants no result, so none is delivered when this
        // screen finishes.
        stack.push(start(new ShadowActivity.IntentForResult(launcherTap, -1)));
        // True only when app.signIn is "true" (case aside); otherwise a signed-out run stops on
        // the sign-in screen.
        follow(Boolean.getBoolean("app.signIn"));
    }

    /**
     * The activity on top once the run has settled.
     */
    Activity current() {
        return stack.isEmpty() ? null : stack.peek().activity();
    }

    /**
     * The activities of the run still open, from the top one down.
     */
    List<Activity> open() {
        final List<Activity> activities = new ArrayList<>();
        for (Screen screen : stack) {
            activities.add(screen.activity());
        }
        return activities;
    }

    /**
     * Follows the app until a screen settles without starting another one, or the app closes.
     */
    void follow(boolean signIn) throws Exception {
        // screenCount grows only in show(), so passes that show nothing do not count toward
        // MAX_SCREENS.
        while (screenCount < MAX_SCREENS) {
            final Screen top = stack.peek();
            settle(top);
            // Taking the intent off the shadow keeps the next pass from starting it again.
            final ShadowActivity.IntentForResult next = shadowOf(top.activity()).getNextStartedActivityForResult();
            // An intent with no component names no activity to build. It is only printed, and the
            // same screen stays on top.
            if (next != null && next.intent.getComponent() == null) {
                System.out.println("Not followed, it leaves the app: " + next.intent);
            } else if (next != null) {
                show(top);
                // Read before pausing. The steps keep Android's order: the old screen pauses, the
                // new one is created and resumed, then the old one stops.
                final boolean finishing = top.activity().isFinishing();
                if (!finishing) {
                    top.controller.pause();
                }
                stack.push(start(next));
                // A screen that finishes as it starts another is dropped, so going back skips it.
                if (finishing) {
                    stack.remove(top);
                    top.controller.pause().stop().destroy();
                } else {
                    top.controller.stop();
                }
            } else if (top.activity().isFinishing()) {
                // The last screen may finish first and open its screen after a lookup; the next
                // pass then follows it.
                if (stack.size() == 1 && startsLater(top)) {
                    continue;
                }
                show(top);
                stack.pop();
                top.controller.pause().stop().destroy();
                final Screen back = stack.peek();
                if (back == null) {
                    System.out.println("The app closed.");
                    return;
                }
                // The result arrives between restart and resume, as Android calls onActivityResult
                // before onResume.
                back.controller.restart();
                if (top.startedBy.requestCode >= 0) {
                    final ShadowActivity finished = shadowOf(top.activity());
                    shadowOf(back.activity()).receiveResult(top.startedBy.intent,
                            finished.getResultCode(), finished.getResultIntent());
                }
                back.controller.resume();
            } else if (signIn && top.activity() instanceof KickoffActivity) {
                // Cleared so the form is filled once; if the sign-in screen comes back, the run
                // ends on it.
                signIn = false;
                show(top);
                // Relies on the name field being text1, the email field text2 and the button
                // button1.
                final Activity signInScreen = top.activity();
                ((EditText) signInScreen.findViewById(android.R.id.text1)).setText(TestEdgeApplication.getName());
                ((EditText) signInScreen.findViewById(android.R.id.text2)).setText(TestEdgeApplication.getEmail());
                System.out.println("Signing in as " + TestEdgeApplication.getName() + " <"
                        + TestEdgeApplication.getEmail() + ">");
                signInScreen.findViewById(android.R.id.button1).performClick();
            } else {
                // Cleared so this final, settled state is printed even when the screen was shown
                // before, such as one returned to.
                top.shown = false;
                show(top);
                return;
            }
        }
        System.out.println("Stopped after " + MAX_SCREENS + " screens.");
    }

    private static Screen start(ShadowActivity.IntentForResult started) throws ClassNotFoundException {
        final Intent intent = started.intent;
        // Loaded by this class's loader, which under Robolectric is the sandbox's, so the activity
        // sees the shadowed Android classes. follow() passes only intents that name a component.
        final Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName(),
                true, AppLauncher.class.getClassLoader()).asSubclass(Activity.class);
        System.out.println("Starting " + activityClass.getSimpleName() + " with " + intent
                + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
        return new Screen(Robolectric.buildActivity(activityClass, intent).setup(), started);
    }

    /**
     * Runs the main thread with the clock moving on, until the activity finishes or starts another
     * one, or SETTLE_MS have passed.
     */
    private static void settle(Screen screen) throws InterruptedException {
        final ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The clock moves STEP_MS per step, so a screen that does nothing uses the full SETTLE_MS.
        for (long t = 0; t < SETTLE_MS; t += STEP_MS) {
            looper.idleFor(Duration.ofMillis(STEP_MS));
            if (screen.activity().isFinishing()
                    || shadowOf(screen.activity()).peekNextStartedActivityForResult() != null) {
                // Stops at the first sign so follow() can act on it. idle() first runs what is
                // already due, without moving the clock.
                looper.idle();
                return;
            }
            Thread.sleep(STEP_REAL_MS);
        }
    }

    /**
     * Whether the last screen, finishing, starts another one within SETTLE_MS (a route that opens
     * its screen after a lookup, as the support chat does).
     */
    private static boolean startsLater(Screen screen) throws InterruptedException {
        final ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < SETTLE_MS; t += STEP_MS) {
            // Checked before each step, so a screen that has already started one returns at once
            // without moving the clock.
            if (shadowOf(screen.activity()).peekNextStartedActivityForResult() != null) {
                return true;
            }
            looper.idleFor(Duration.ofMillis(STEP_MS));
            Thread.sleep(STEP_REAL_MS);
        }
        return false;
    }

    // ---- what a screen shows ----

    private void show(Screen screen) throws IOException {
        if (screen.shown) {
            return;
        }
        screen.shown = true;
        final Activity activity = screen.activity();
        // For example, the third screen, a MainActivity, is 03-MainActivity.png. Two digits keep
        // the files in order, since MAX_SCREENS is 20.
        final String name = String.format(Locale.US, "%02d-%s", ++screenCount, activity.getClass().getSimpleName());
        final File png = new File(SCREENS_DIR, name + ".png");
        System.out.println();
        System.out.println("=== Screen " + screenCount + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : "") + " ===");
        System.out.println("Title: " + title(activity));
        final View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // The latest dialog may belong to an earlier screen, so only one still showing is printed.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("  Dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        final CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  Toast: " + toast);
        }
        lastToast = toast;
        screenshot(root, png);
        System.out.println("Screenshot: " + png.getPath());
    }

    private static CharSequence title(Activity activity) {
        // A title set on the support action bar wins over the activity's own.
        if (activity instanceof AppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null && actionBar.getTitle() != null) {
                return actionBar.getTitle();
            }
        }
        return activity.getTitle();
    }

    /**
     * Prints the texts of the views on screen, and each row of a list on one line.
     */
    private static void print(View view, String indent) {
        if (!isOnScreen(view)) {
            return;
        }
        // Tested before ViewGroup, which a RecyclerView also is, so each row prints on one line.
        // count is the adapter's total and may exceed the rows laid out.
        if (view instanceof RecyclerView) {
            final RecyclerView list = (RecyclerView) view;
            final int count = list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
            System.out.println(indent + "List, " + count + " items, rows on screen:");
            for (int i = 0; i < list.getChildCount(); i++) {
                final List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(i), texts);
                System.out.println(indent + "  " + (i + 1) + ". " + String.join(" | ", texts));
            }
        } else if (view instanceof TextView) {
            final String text = text((TextView) view);
            if (!text.isEmpty()) {
                System.out.println(indent + text);
            }
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /**
     * Package-private so JobTestSupport reads texts the way this launcher prints them.
     */
    static void collectTexts(View view, List<String> texts) {
        if (!isOnScreen(view)) {
            return;
        }
        if (view instanceof TextView) {
            final String text = text((TextView) view);
            if (!text.isEmpty()) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The text, or an empty field's hint in brackets; on one line.
     */
    private static String text(TextView view) {
        CharSequence text = view.getText();
        if ((text == null || text.length() == 0) && view instanceof EditText && view.getHint() != null) {
            text = "[" + view.getHint() + "]";
        }
        // For example, "  Two\n lines " gives "Two lines", and an empty field with the hint Email
        // gives "[Email]".
        return text == null ? "" : text.toString().replaceAll("\\s+", " ").trim();
    }

    private static boolean isOnScreen(View view) {
        // Width 0 means the view is not laid out yet, and such a view counts once shown. A
        // laid-out view needs some visible part, which leaves out views scrolled or clipped out of
        // sight.
        return view.isShown() && (view.getWidth() == 0 || view.getGlobalVisibleRect(new Rect()));
    }

    private static void screenshot(View root, File png) throws IOException {
        // A window not laid out yet is laid out at the display's size; with w360dp-h640dp-xhdpi
        // that is 720 by 1280 pixels.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            final int width = root.getResources().getDisplayMetrics().widthPixels;
            final int height = root.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void deleteScreens() {
        // This is null when the directory does not exist yet. Only files directly in it are
        // deleted.
        final File[] old = SCREENS_DIR.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
    }
}
