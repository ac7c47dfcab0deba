package co.fenlafen.android.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

/**
 * slf4j logging of a library reaches the app's Timber trees, with the logger's name as the tag
 * and slf4j's placeholders filled in.
 */
public class Slf4jToTimberTest {

    private final List<String> logged = new ArrayList<>();

    private final Timber.Tree tree = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Priority, tag and message go into one string, so a single list comparison checks all
            // three; the throwable is dropped.
            logged.add(priority + " " + tag + " " + message);
        }
    };

    @After
    public void uproot() {
        // Timber keeps planted trees in static state, so uprooting after every test stops this
        // tree from collecting logs of later tests.
        Timber.uproot(tree);
    }

    @Test
    public void slf4jMessagesGoToTimber() {
        Timber.plant(tree);
        LoggerFactory.getLogger("Payments").warn("Card {} declined", "4242");
        // An slf4j warn arrives as Log.WARN, the logger's name as the tag, and the {} replaced by
        // the argument.
        assertEquals(List.of(Log.WARN + " Payments Card 4242 declined"), logged);
    }
}
