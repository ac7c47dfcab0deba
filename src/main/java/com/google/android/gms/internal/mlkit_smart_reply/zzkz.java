package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.Nullable;

/**
 * Client of the installation id service: registers a new id ({@link #zzb}) and refreshes its
 * temporary token ({@link #zzc}); {@link #zza()} returns the entry the last successful call made.
 * No installation id service is reachable from this build, so every call fails and no entry is
 * ever made.
 */
final class zzkz {

    @Nullable
    private final zzla zza;
    private final zzlf zzb;
    /**
     * This field is never assigned after construction, so zza() always returns null.
     */
    @Nullable
    private zzli zzc;

    zzkz(@Nullable zzla config, zzlf logger) {
        this.zza = config;
        this.zzb = logger;
    }

    /** The entry of the last successful registration or refresh, or null. */
    @Nullable
    final zzli zza() {
        return zzc;
    }

    /** Registers the id; false when the service did not accept it (always here). */
    final boolean zzb(zzkw installationId, zzle latencyTracker) {
        // Both arguments are ignored, and no entry is ever recorded.
        return false;
    }

    /** Refreshes the temporary token; false when it could not be refreshed (always here). */
    final boolean zzc(zzle latencyTracker) {
        return false;
    }
}
