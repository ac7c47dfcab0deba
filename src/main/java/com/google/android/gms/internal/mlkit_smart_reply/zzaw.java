package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.NonNull;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.config.EncoderConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder of a protobuf encoder ({@link zzax}): collects the object encoders that a
 * {@link com.google.firebase.encoders.config.Configurator} registers.
 */
public final class zzaw implements EncoderConfig<zzaw> {

    private final Map<Class<?>, ObjectEncoder<?>> zza = new HashMap<>();

    public zzaw() {
    }

    @NonNull
    @Override
    public final <U> zzaw registerEncoder(@NonNull Class<U> type,
            @NonNull ObjectEncoder<? super U> encoder) {
        // A later registration for the same class replaces the earlier one. zzax looks encoders up
        // by exact class, so subclasses need their own entry.
        zza.put(type, encoder);
        return this;
    }

    /**
     * Protobuf values here are written by {@link zzax} itself; a separate value encoder is not
     * supported.
     *
     * @throws UnsupportedOperationException always
     */
    @NonNull
    @Override
    public final <U> zzaw registerEncoder(@NonNull Class<U> type,
            @NonNull ValueEncoder<? super U> encoder) {
        throw new UnsupportedOperationException(
                "Value encoders are not supported for protobuf: " + type);
    }

    /** Returns an encoder with the object encoders registered so far. */
    public final zzax zza() {
        // Copies the map, so encoders registered after this call do not reach the returned
        // encoder.
        return new zzax(new HashMap<>(zza));
    }
}
