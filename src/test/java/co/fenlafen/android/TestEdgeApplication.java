package co.fenlafen.android;

import com.google.firebase.auth.FirebaseAuth;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.shadows.ShadowLog;

import standin.BackendStandIn;
import timber.log.Timber;

/**
 * The application of the runs under Robolectric. Robolectric 4.x creates, instead of the
 * manifest's application, the class named "Test" + its simple name in the same package when there
 * is one (AndroidTestEnvironment.getApplicationClass); tests that name their own application in
 * Config are not affected.
 *
 * Before EdgeApplication.onCreate builds the services, it sets up what the run needs, from system
 * properties (given to Maven with -D):
 * - app.db: a database in the layout of a Firebase export. It is copied to {@link #WORK_DB} and the
 *   database replacement reads and writes that copy, so the given file stays as it is.
 * - app.signedIn=true: the account of app.email (and app.name) is signed in already, as when the
 *   app starts again after an earlier sign-in.
 * - app.log=true: the app's log goes to the standard output.
 * The backend stand-in is always started, with the API base URL setting pointed at it, and
 * Retrofit is set on its Android path, so its callbacks come on the main thread as on a device.
 */
public class TestEdgeApplication extends EdgeApplication {

    /** The copy of app.db that the run works on. */
    public static final File WORK_DB = new File("target/app-run/db.json");
    /** The account of the sample database (stubs/sample-db.json). */
    public static final String DEFAULT_EMAIL = "alex@example.com";
    public static final String DEFAULT_NAME = "Alex Martin";

    public static String getEmail() {
        return System.getProperty("app.email", DEFAULT_EMAIL);
    }

    public static String getName() {
        return System.getProperty("app.name", DEFAULT_NAME);
    }

    @Override
    public void onCreate() {
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
            Timber.plant(new Timber.DebugTree());
        }
        try {
            final String db = System.getProperty("app.db");
            if (db != null && !db.isEmpty()) {
                Files.createDirectories(WORK_DB.getAbsoluteFile().getParentFile().toPath());
                Files.copy(new File(db).toPath(), WORK_DB.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.setProperty(FirebaseDatabase.FILE_PROPERTY, WORK_DB.getAbsolutePath());
                FirebaseDatabase.reset();
            }
            // A reset drops the listeners of a stand-in started before, so it starts afresh.
            BackendStandIn.stop();
            BackendStandIn.start();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot prepare the run", e);
        }
        if (Boolean.getBoolean("app.signedIn")) {
            FirebaseAuth.getInstance().signInWithNameAndEmail(getName(), getEmail());
        } else {
            // As on a fresh install: the auth stand-in is one per sandbox, so a user signed in by
            // an earlier test would still be.
            FirebaseAuth.getInstance().signOut();
        }
        // Retrofit calls back on the main thread when it sees Android's VM, which Robolectric's
        // JVM is not; its platform is chosen once, as the class loads.
        final String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // Android starts the providers of the merged manifest before the application, ML Kit's
        // MlKitInitProvider among them; Robolectric starts none, so its work is done here.
        MlKitContext.initializeIfNeeded(this);
        super.onCreate();
    }
}
