package com.google.mlkit.nl.languageid;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.Closeable;
import java.util.concurrent.Executor;

/**
 * Stand-in for ML Kit's LanguageIdentifier (com.google.mlkit:language-id, not served). No language
 * identification model is in this build, so every text is answered with "und", the BCP-47 tag for
 * an undetermined language.
 */
public class LanguageIdentifier implements Closeable {

    /** The tag returned when the language cannot be determined. */
    static final String UNDETERMINED_LANGUAGE_TAG = "und";

    private final LanguageIdentificationOptions options;

    LanguageIdentifier(@NonNull LanguageIdentificationOptions options) {
        this.options = options;
    }

    /**
     * Identifies the language of the text, on the options' executor when one was set; always
     * "und" here.
     */
    @NonNull
    public Task<String> identifyLanguage(@NonNull String text) {
        Executor executor = options.getExecutor();
        if (executor == null) {
            return Tasks.forResult(UNDETERMINED_LANGUAGE_TAG);
        }
        return Tasks.call(executor, () -> UNDETERMINED_LANGUAGE_TAG);
    }

    /** Holds no model, so there is nothing to release. */
    @Override
    public void close() {
    }
}
