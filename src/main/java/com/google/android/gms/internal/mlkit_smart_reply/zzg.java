package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * Builds a {@code ClassName{name=value, ...}} string, the form the public result classes use for
 * toString. Get one from {@link zzh#zza(Object)}.
 */
public final class zzg {

    private final String zza;
    private final StringBuilder zzb = new StringBuilder();

    zzg(String className) {
        this.zza = className;
    }

    /**
     * Adds one name and value; an array value is shown element by element, not as its identity.
     */
    public final zzg zza(String name, @Nullable Object value) {
        // A separator goes only between entries, so an object with none prints as "Name{}".
        if (zzb.length() > 0) {
            zzb.append(", ");
        }
        zzb.append(name).append('=');
        if (value != null && value.getClass().isArray()) {
            // Wrapping in Object[] lets deepToString handle primitive and nested arrays alike. For
            // example, int[]{1, 2} gives "[[1, 2]]", which is trimmed to "[1, 2]".
            String deep = Arrays.deepToString(new Object[]{value});
            // Strips the brackets of the one-element wrapper array.
            zzb.append(deep, 1, deep.length() - 1);
        } else {
            // A null value is appended as "null".
            zzb.append(value);
        }
        return this;
    }

    @Override
    public final String toString() {
        return zza + "{" + zzb + "}";
    }
}
