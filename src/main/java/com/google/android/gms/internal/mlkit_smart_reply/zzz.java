package com.google.android.gms.internal.mlkit_smart_reply;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Immutable map that keeps the order its entries were put in; every mutator throws
 * UnsupportedOperationException. Made by {@link zzy#zzb()}.
 *
 * @param <K> key type
 * @param <V> value type
 */
public final class zzz<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> zza;

    zzz(Map<K, V> entries) {
        // The map is copied, so later changes to the given one do not show here; null keys and
        // values are kept.
        this.zza = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    @Override
    public final Set<Entry<K, V>> entrySet() {
        // The entry set and its entries are unmodifiable too, so setValue throws as well.
        return zza.entrySet();
    }

    @Override
    public final V get(Object key) {
        return zza.get(key);
    }

    @Override
    public final boolean containsKey(Object key) {
        return zza.containsKey(key);
    }
}
