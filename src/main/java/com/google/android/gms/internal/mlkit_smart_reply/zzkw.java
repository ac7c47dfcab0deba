package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * An installation id, as made by {@link zzld#zza()}.
 */
public final class zzkw {

    private final String zza;

    /**
     * The string is stored as given; null and empty ids are not rejected.
     */
    zzkw(String installationId) {
        this.zza = installationId;
    }

    public final String zza() {
        return zza;
    }
}
