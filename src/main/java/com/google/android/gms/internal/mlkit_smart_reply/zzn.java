package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.Nullable;

/**
 * Public string helpers; the work is done by the package private {@link zzl}.
 */
public final class zzn {

    private zzn() {
    }

    /** Returns the empty string for null, the string itself otherwise. */
    public static String zzb(@Nullable String string) {
        // Never returns null, so the result needs no check.
        return zzl.zza(string);
    }

    /** True for null and for the empty string. */
    public static boolean zzc(@Nullable String string) {
        // A string of spaces is not empty and gives false.
        return zzl.zzb(string);
    }
}
