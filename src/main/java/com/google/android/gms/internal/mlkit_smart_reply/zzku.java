/*
 * A final class with no fields or constructors of its own, declaring only equals and hashCode
 * overrides.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.Nullable;

public final class zzku {

    @Override
    public final boolean equals(@Nullable Object object) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
