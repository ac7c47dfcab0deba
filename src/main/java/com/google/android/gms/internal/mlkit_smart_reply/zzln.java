package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Logging options of one ML Kit library. Equal options stand for the same logger, so
 * {@link zzmf} keeps one {@link zzlu} per options value.
 */
public abstract class zzln {

    /** Returns a builder; every property must be set before {@link zzlm#zzd()}. */
    public static zzlm zzd() {
        // A new builder each call. zzmf keys its loggers by the built options, so equal properties
        // must give equal keys.
        return new zzlj();
    }

    /** The Firelog event type. */
    public abstract int zza();

    /** The library name. */
    public abstract String zzb();

    /** Whether events are sent through Firelog. */
    public abstract boolean zzc();
}
