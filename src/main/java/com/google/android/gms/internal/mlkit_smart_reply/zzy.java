package com.google.android.gms.internal.mlkit_smart_reply;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder of a {@link zzz}: entries keep the order they are put in.
 *
 * @param <K> key type
 * @param <V> value type
 */
public final class zzy<K, V> {

    /**
     * A LinkedHashMap keeps first-insertion order, so putting a key again changes its value but
     * not its position.
     */
    private final Map<K, V> zza = new LinkedHashMap<>();

    public zzy() {
    }

    /** Puts one entry; a key put twice keeps the later value. */
    public final zzy<K, V> zza(K key, V value) {
        zza.put(key, value);
        return this;
    }

    /** Returns an immutable map of the entries put so far. */
    public final zzz<K, V> zzb() {
        // zzz copies the entries, so this builder can keep adding after zzb().
        return new zzz<>(zza);
    }
}
