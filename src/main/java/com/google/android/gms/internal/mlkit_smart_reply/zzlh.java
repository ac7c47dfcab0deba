package com.google.android.gms.internal.mlkit_smart_reply;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * Keeps the installation id entry ({@link zzli}) in the app's shared preferences.
 */
final class zzlh {

    private static final String PREFS_NAME = "mlkit_smart_reply_installation";
    private static final String KEY_ID = "installation_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXPIRY = "expiry_ms";

    private final SharedPreferences zza;

    zzlh(Context context) {
        this.zza = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Returns the stored entry, or null when none has been stored. */
    @Nullable
    final zzli zza(zzle latencyTracker) {
        String id = zza.getString(KEY_ID, null);
        // A missing id means nothing was stored. An id stored without a name or token still gives
        // an entry, with those parts null.
        if (id == null) {
            return null;
        }
        // A missing expiry reads back as 0.
        return new zzli(new zzkw(id), zza.getString(KEY_NAME, null), zza.getString(KEY_TOKEN, null),
                zza.getLong(KEY_EXPIRY, 0L));
    }

    /** Stores the entry in place of any earlier one. */
    final void zzc(zzli entry, zzle latencyTracker) {
        // apply() updates memory at once and writes to disk later, so a crash can lose the entry.
        // A null name or token removes its key.
        zza.edit()
                .putString(KEY_ID, entry.zzb().zza())
                .putString(KEY_NAME, entry.zzc())
                .putString(KEY_TOKEN, entry.zzd())
                .putLong(KEY_EXPIRY, entry.zza())
                .apply();
    }
}
