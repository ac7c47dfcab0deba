package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Error code of a smart reply request, as logged with the request and sent as the telemetry
 * status code.
 */
public enum zzix {
    NO_ERROR(0),
    UNKNOWN_ERROR(1),
    SMART_REPLY_LANG_ID_DETECTAION_FAILURE(2);

    /**
     * An explicit code, not the ordinal, so reordering the constants leaves each logged code
     * unchanged.
     */
    private final int zzd;

    zzix(int code) {
        this.zzd = code;
    }

    /** The numeric code; the constants are numbered in declaration order, NO_ERROR being 0. */
    public final int zza() {
        return zzd;
    }
}
