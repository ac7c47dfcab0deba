/*
 * Static helpers for strings that may be null: zza returns an empty string for null and any other
 * input unchanged, and zzb is true for null or empty input.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import java.util.logging.Logger;

import javax.annotation.CheckForNull;

/**
 * Package private utility class.
 */
final class zzl {
    private static final Logger zza = Logger.getLogger(zzl.class.getName());
    private static final zzk zzb = new zzk(null);

    private zzl() {
    }

    static String zza(@CheckForNull String string) {
        return (string == null) ? "" : string;
    }

    static boolean zzb(@CheckForNull String string) {
        return (string == null) || (string.isEmpty());
    }
}
