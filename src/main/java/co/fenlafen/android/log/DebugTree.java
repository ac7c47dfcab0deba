/*
 * A debug Timber tree that adds the calling source line to the usual tag, so a tag such as
 * "MainActivity" becomes "MainActivity: 42"; Locale.US keeps the number in ASCII digits.
 */
package co.fenlafen.android.log;

import androidx.annotation.NonNull;

import java.util.Locale;

import timber.log.Timber;

public class DebugTree extends Timber.DebugTree {

    @Override
    protected String createStackElementTag(@NonNull StackTraceElement element) {
        return String.format(Locale.US, "%s: %d",
                super.createStackElementTag(element), element.getLineNumber());
    }
}
