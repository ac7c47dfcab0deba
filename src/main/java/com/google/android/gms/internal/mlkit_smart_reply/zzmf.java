package com.google.android.gms.internal.mlkit_smart_reply;

import android.content.Context;

import com.google.mlkit.common.sdkinternal.LazyInstanceMap;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

/**
 * One {@link zzlu} event logger per library, made on first use from the initialized
 * {@link MlKitContext}; events go to the sinks of a {@link zzlo}.
 */
public final class zzmf extends LazyInstanceMap<zzln, zzlu> {

    private static final zzmf zza = new zzmf();

    private zzmf() {
    }

    /**
     * Returns the logger of the named library, with Firelog enabled.
     *
     * @throws IllegalStateException if ML Kit has not been initialized
     */
    public static zzlu zzb(String libraryName) {
        // Equal names give equal options, so each call for one library returns the same logger.
        zzln options = zzln.zzd().zzc(libraryName).zza(true).zzb(1).zzd();
        return zza.get(options);
    }

    @Override
    protected final zzlu create(zzln options) {
        // getInstance throws before ML Kit is initialized, which is the exception documented on
        // zzb.
        MlKitContext mlKitContext = MlKitContext.getInstance();
        Context context = mlKitContext.getApplicationContext();
        return new zzlu(context, SharedPrefManager.getInstance(mlKitContext),
                new zzlo(context, options), options.zzb());
    }
}
