package com.google.mlkit.nl.languageid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Stand-in for ML Kit's LanguageIdentificationOptions (com.google.mlkit:language-id, not served):
 * only the executor the identification runs on.
 */
public final class LanguageIdentificationOptions {

    @Nullable
    private final Executor executor;

    private LanguageIdentificationOptions(@Nullable Executor executor) {
        this.executor = executor;
    }

    /** The executor set on the builder, or null when none was set. */
    @Nullable
    Executor getExecutor() {
        return executor;
    }

    /** Builder for {@link LanguageIdentificationOptions}. */
    public static final class Builder {

        @Nullable
        private Executor executor;

        /** Sets the executor that identifyLanguage runs on. */
        @NonNull
        public Builder setExecutor(@NonNull Executor executor) {
            this.executor = executor;
            return this;
        }

        @NonNull
        public LanguageIdentificationOptions build() {
            return new LanguageIdentificationOptions(executor);
        }
    }
}
