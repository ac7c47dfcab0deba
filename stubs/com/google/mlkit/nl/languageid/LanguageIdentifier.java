package com.google.mlkit.nl.languageid;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.Closeable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Stand-in for ML Kit's LanguageIdentifier (com.google.mlkit:language-id, not served). No language
 * identification model is in this build, so the language is told from the text by a plain rule: a
 * text in which at least a third of the words are among {@link #COMMON_ENGLISH_WORDS} is "en";
 * any other text is "und", the BCP-47 tag for an undetermined language.
 */
public class LanguageIdentifier implements Closeable {

    /** The tag returned when the language cannot be determined. */
    static final String UNDETERMINED_LANGUAGE_TAG = "und";

    /** Very common English words, lower case. */
    static final Set<String> COMMON_ENGLISH_WORDS = new HashSet<>(Arrays.asList(
            "the", "a", "an", "and", "or", "but", "to", "of", "in", "on", "at", "for", "with",
            "from", "by", "about", "is", "are", "was", "be", "been", "have", "has", "do", "does",
            "did", "will", "can", "i", "i'm", "i'll", "you", "he", "she", "it", "it's", "we",
            "they", "me", "my", "your", "our", "this", "that", "there", "what", "when", "where",
            "who", "how", "not", "no", "yes", "ok", "hi", "hello", "thanks", "thank", "please",
            "see", "so", "up", "if", "all", "just", "good", "great", "sure"));

    private final LanguageIdentificationOptions options;

    LanguageIdentifier(@NonNull LanguageIdentificationOptions options) {
        this.options = options;
    }

    /**
     * Identifies the language of the text by the rule above, on the options' executor when one was
     * set.
     */
    @NonNull
    public Task<String> identifyLanguage(@NonNull String text) {
        Executor executor = options.getExecutor();
        if (executor == null) {
            // Computed on the calling thread into an already completed task; ML Kit always runs
            // identification on a background executor.
            return Tasks.forResult(identify(text));
        }
        return Tasks.call(executor, () -> identify(text));
    }

    @NonNull
    static String identify(@NonNull String text) {
        int words = 0;
        int english = 0;
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}']+")) {
            if (!word.isEmpty()) {
                words++;
                if (COMMON_ENGLISH_WORDS.contains(word)) {
                    english++;
                }
            }
        }
        return words > 0 && english * 3 >= words ? "en" : UNDETERMINED_LANGUAGE_TAG;
    }

    /** Holds no model, so there is nothing to release. */
    @Override
    public void close() {
    }
}
