package com.google.android.gms.internal.mlkit_smart_reply;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote configuration of the smart reply models (e.g. the regex avoid lists of
 * HobbesPredictor): string values by key, falling back to the defaults the caller sets. No remote
 * configuration service is in this build, so a fetch finds no new values and the defaults stay
 * in force.
 */
public class zzms {

    /**
     * Guarded by synchronizing on the map itself, because defaults may be set while another thread
     * reads.
     */
    private final Map<String, String> zza = new HashMap<>();

    public zzms() {
    }

    /**
     * Fetches new values unless the last fetch is younger than the given interval; there is no
     * service to fetch from, so this completes at once with nothing new.
     */
    public Task<Void> zza(long minimumFetchIntervalSeconds) {
        return Tasks.forResult(null);
    }

    /** Returns the current value of the key: its default, or "" when it has none. */
    public String zzf(String key) {
        synchronized (zza) {
            String value = zza.get(key);
            // A key without a default gives "" rather than null, so callers cannot tell an unset
            // key from an empty value.
            return value == null ? "" : value;
        }
    }

    /** Makes the fetched values current; a fetch never brings new ones here. */
    public void zzg() {
    }

    /** Sets the default values; keys not in the map keep their previous default. */
    public void zzi(zzz<String, String> defaults) {
        synchronized (zza) {
            // A later default for the same key replaces the earlier one; keys absent from the map
            // are kept.
            zza.putAll(defaults);
        }
    }
}
