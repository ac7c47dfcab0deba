/*
 * Forwards each log event to every sink in zza. The only sink added is a zzmc transport, and only
 * when options.zzc() is true; otherwise the list stays empty and zza drops events.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

/**
 * Fanout logger that logs to all of enabled logging sinks.
 */
public final class zzlo implements zzlt {

    @VisibleForTesting
    final List<zzlt> zza;

    public zzlo(Context context, zzln options) {
        zza = new ArrayList<>();
        if (options.zzc()) {
            zzmc transport = new zzmc(context, options);
            zza.add(transport);
        }
    }

    public final void zza(zzlx logEvent) {
        for (zzlt logger : zza) {
            logger.zza(logEvent);
        }
    }
}
