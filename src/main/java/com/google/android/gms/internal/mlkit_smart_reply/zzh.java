package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Entry point for {@link zzg}.
 */
public final class zzh {

    private zzh() {
    }

    /** Starts a toString helper named after the object's simple class name. */
    public static zzg zza(Object self) {
        // An anonymous class has an empty simple name, which gives "{...}".
        return new zzg(self.getClass().getSimpleName());
    }
}
