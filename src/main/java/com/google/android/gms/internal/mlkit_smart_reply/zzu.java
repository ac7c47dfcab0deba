package com.google.android.gms.internal.mlkit_smart_reply;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder of a {@link zzx}: elements are kept in the order they are added.
 *
 * @param <E> element type
 */
public final class zzu<E> {

    private final List<E> zza = new ArrayList<>();

    public zzu() {
    }

    /** Adds one element. */
    public final zzu<E> zzc(E element) {
        zza.add(element);
        return this;
    }

    /**
     * Returns an immutable list of the elements added so far; later additions do not change it.
     */
    public final zzx<E> zzd() {
        // The elements are copied out, so the builder stays usable and lists already made do not
        // see later additions.
        return zzx.zzk(zza.toArray());
    }
}
