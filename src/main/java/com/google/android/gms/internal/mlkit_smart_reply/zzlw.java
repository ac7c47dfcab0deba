/*
 * Logs one method invocation record through a TelemetryLoggingClient bound to the
 * "mlkit:natural_language" API. zzb holds the elapsedRealtime of the last failed log call, or -1,
 * and for 30 minutes after a failure zzc returns without logging.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLogging;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class zzlw {
    private final AtomicLong zzb;

    private final TelemetryLoggingClient zza;

    @VisibleForTesting
    zzlw(Context context, String apiName) {
        // The value -1 means no failure has been recorded, so the first call always logs.
        zzb = new AtomicLong(-1L);

        zza = TelemetryLogging.getClient(context,
                TelemetryLoggingOptions.builder().setApi("mlkit:natural_language").build());

    }

    public static zzlw zza(Context context) {
        return new zzlw(context, "mlkit:natural_language");
    }

    public final synchronized void zzc(int code, int statusCode, long startTimeMillis, long endTimeMillis) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // A failure recorded at 1,000,000 ms suppresses calls until elapsedRealtime passes
        // 2,800,000 ms, since 30 minutes is 1,800,000 ms.
        if (zzb.get() != -1 && elapsedRealtime - zzb.get() <= TimeUnit.MINUTES.toMillis(30)) {
            return;
        }

        // The stored time is when this call started, not when the failure arrives; the listener
        // runs later, so calls made before it fires still log.
        zza.log(new TelemetryData(0, Arrays.asList(new MethodInvocation[]{new MethodInvocation(24604, statusCode, 0, startTimeMillis, endTimeMillis, null, null, 0)})))
                .addOnFailureListener(e -> zzb.set(elapsedRealtime));
    }
}
