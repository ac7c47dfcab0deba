package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.Nullable;

/**
 * Stateless object that {@link zzl} creates once and keeps; its only caller passes null to the
 * constructor.
 */
final class zzk {

    /**
     * The argument is neither checked nor stored, so any value behaves like null.
     */
    zzk(@Nullable Object unused) {
    }
}
