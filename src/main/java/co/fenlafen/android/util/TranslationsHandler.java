package co.fenlafen.android.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Inline translation of a post or response text through the Google Translate app. The text is sent
 * with the system "process text" action, and the translation it returns is shown under the
 * original, together with the "translated by Google" logo.
 */
public class TranslationsHandler {

    /**
     * Package of the Google Translate app, the only processor used, so that the logo shown with the
     * result is true.
     */
    private static final String TRANSLATE_PACKAGE = "com.google.android.apps.translate";

    /**
     * Each registration gets its own key, so requests started from different rows do not share a
     * callback.
     */
    private static final AtomicInteger sNextRequest = new AtomicInteger();

    private static Intent newTranslateIntent(@NonNull String text) {
        return new Intent(Intent.ACTION_PROCESS_TEXT)
                .setType("text/plain")
                .setPackage(TRANSLATE_PACKAGE)
                .putExtra(Intent.EXTRA_PROCESS_TEXT, text)
                // Not read-only, so the app hands the translation back as its result.
                .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, false);
    }

    /**
     * Sets up the "translate" link of a text. The link shows only when there is a text and the
     * translator is installed; the translated views stay hidden until a translation comes back.
     *
     * @param activity screen that starts the translator
     * @param translateTv the "translate" link
     * @param translatedByLogo attribution logo shown with the translation
     * @param translationSeparator divider between original and translation
     * @param translatedTv view for the translation
     * @param text the original text
     * @param onTranslated fills the translation into translatedTv
     */
    public static void handleTranslation(@NonNull ComponentActivity activity,
            @Nullable TextView translateTv, @Nullable View translatedByLogo,
            @Nullable View translationSeparator, @Nullable TextView translatedTv,
            @Nullable String text, @NonNull OnCompleteListener<String> onTranslated) {
        // Translation views are hidden first, so a reused row does not keep an earlier
        // translation.
        ViewUtils.hide(translatedByLogo, translationSeparator, translatedTv);
        if (translateTv == null) {
            return;
        }
        // ACTION_PROCESS_TEXT exists from API 23. The query also checks that the translator is
        // installed and handles the intent.
        if (StringUtils.isBlank(text) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.getPackageManager().queryIntentActivities(newTranslateIntent(text),
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            ViewUtils.hide(translateTv);
            return;
        }
        ViewUtils.show(translateTv);
        translateTv.setOnClickListener(v -> {
            // Registered on demand and dropped after its single result, so a list can bind this as
            // often as it likes.
            final AtomicReference<ActivityResultLauncher<Intent>> launcher = new AtomicReference<>();
            launcher.set(activity.getActivityResultRegistry().register(
                    "translation#" + sNextRequest.incrementAndGet(),
                    new ActivityResultContracts.StartActivityForResult(), result -> {
                        // Unregistered before anything else, so this also happens when nothing
                        // comes back.
                        launcher.get().unregister();
                        final Intent data = result.getData();
                        final CharSequence translated = data != null
                                ? data.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT) : null;
                        // Text that comes back unchanged counts as no translation.
                        if (TextUtils.isEmpty(translated) || TextUtils.equals(translated, text)) {
                            Timber.i("No translation returned");
                            return;
                        }
                        // The link is hidden once the text is translated, so it cannot be sent
                        // again from this view.
                        ViewUtils.hide(translateTv);
                        ViewUtils.show(translatedByLogo, translationSeparator, translatedTv);
                        onTranslated.onComplete(translated.toString());
                    }));
            // Registration and launch happen on every click, so each click gets a fresh key.
            launcher.get().launch(newTranslateIntent(text));
        });
    }
}
