package co.fenlafen.android.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Seeds the database file that TestEdgeApplication hands to the app, and runs the main thread
 * until a condition holds.
 */
final class ServiceTestSupport {

    /** The uid that the sign-in stand-in gives to TestEdgeApplication's default account. */
    static final String UID = "6db61e6dcbcf2390e4a46af426f2";

    private ServiceTestSupport() {
    }

    /** Writes json to a temp file and has the next app start, signed in, on it. */
    static void seed(String json) throws IOException {
        final File db = File.createTempFile("seed", ".json");
        db.deleteOnExit();
        Files.write(db.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("app.db", db.getPath());
        System.setProperty("app.signedIn", "true");
    }

    static void clear() {
        System.clearProperty("app.db");
        System.clearProperty("app.signedIn");
    }

    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
