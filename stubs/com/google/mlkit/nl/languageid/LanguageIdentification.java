package com.google.mlkit.nl.languageid;

import androidx.annotation.NonNull;

/**
 * Stand-in for ML Kit's LanguageIdentification (com.google.mlkit:language-id, not served): hands
 * out {@link LanguageIdentifier} clients.
 */
public final class LanguageIdentification {

    private LanguageIdentification() {
    }

    /** Returns a client configured with the given options. */
    @NonNull
    public static LanguageIdentifier getClient(@NonNull LanguageIdentificationOptions options) {
        return new LanguageIdentifier(options);
    }
}
