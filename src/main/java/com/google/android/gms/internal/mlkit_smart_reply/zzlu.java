/*
 * Builds and sends ML Kit log events. The constructor captures the package name and app version
 * and starts background lookups of the library version and the SDK instance id. zzc, zzd and zza
 * queue a zzlp task on the worker executor, with zza also limiting each zziy kind to one send per
 * 30 seconds. zzb tags the event with its kind, attaches a zzkq info block with app details,
 * system locales, library version and instance id, and passes it to the zzlt transport.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.google.android.gms.common.internal.LibraryVersion;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.sdkinternal.CommonUtils;
import com.google.mlkit.common.sdkinternal.MLTaskExecutor;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class zzlu {
    @Nullable
    private static zzx<String> zza;
    /**
     * Last send time per event kind, used by zza's 30-second throttle.
     */
    private final Map<zziy, Long> zzi;
    private final String zzb;
    private final String zzc;
    private final Map<zziy, Object> zzj;
    private final SharedPrefManager zze;
    private final zzlt zzd;
    private final String zzh;
    private final Task<String> zzf;
    private final Task<String> zzg;

    public zzlu(Context context, SharedPrefManager sharedPrefManager, zzlt transport, String libraryName) {
        zzi = new HashMap<>();
        zzj = new HashMap<>();

        zzb = context.getPackageName();
        zzc = CommonUtils.getAppVersion(context);
        zze = sharedPrefManager;
        this.zzd = transport;
        this.zzh = libraryName;
        // Both lookups run in the background; zzf and zzb use their results only once they have
        // succeeded, and read the values directly otherwise.
        zzf = MLTaskExecutor.getInstance().scheduleCallable(new zzlr(libraryName));
        zzg = MLTaskExecutor.getInstance().scheduleCallable(sharedPrefManager::getMlSdkInstanceId);
    }

    @NonNull
    private static synchronized zzx<String> zze() {
        if (zza != null) {
            return zza;
        }
        // Adds one language tag per system locale, in the list's preference order; because the
        // result is cached, later locale changes are not picked up.
        zzu builder = new zzu();
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        for (int i = 0; i < locales.size(); i++) {
            builder.zzc(CommonUtils.languageTagFromLocale(locales.get(i)));
        }
        zza = builder.zzd();
        return zza;
    }

    public final void zzc(zzlx logEvent, zziy eventData) {
        zzd(logEvent, eventData, zzf());
    }

    @WorkerThread
    private final String zzf() {
        // A lookup that is still running or has failed falls back to a direct synchronous read.
        if (zzf.isSuccessful()) {
            return zzf.getResult();
        }
        return LibraryVersion.getInstance().getVersion(this.zzh);
    }

    public final void zzd(final zzlx logEvent, final zziy logEventData, final String currentLibraryVersion) {
        MLTaskExecutor.workerThreadExecutor().execute(new zzlp(this, logEvent, logEventData, currentLibraryVersion, null));
    }

    @WorkerThread
    public final void zza(zzls eventFactory, zziy eventData) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Sends when this kind was never sent or was last sent more than 30 s ago: a send at
        // 10,000 ms blocks repeats until elapsedRealtime passes 40,000 ms. The factory only builds
        // an event when it will be sent, and only sends reset the timer.
        if (this.zzi.get(eventData) == null || elapsedRealtime - this.zzi.get(eventData).longValue() > TimeUnit.SECONDS.toMillis(30)) {
            this.zzi.put(eventData, Long.valueOf(elapsedRealtime));
            zzd(eventFactory.zza(), eventData, zzf());
        }
    }

    public final void zzb(zzlx logEvent, zziy eventData, String version) {
        logEvent.zzf(eventData);
        String instanceId;

        String name = logEvent.zzb();
        zzkq info = new zzkq();
        info.zzb(this.zzb);
        info.zzc(this.zzc);
        info.zzh(zze());
        info.zzg(Boolean.TRUE);
        info.zzk(name);


        info.zzj(version);
        // Same fallback as zzf: unless the background lookup has succeeded, the instance id is
        // read directly.
        if (this.zzg.isSuccessful()) {
            instanceId = this.zzg.getResult();
        } else {
            instanceId = this.zze.getMlSdkInstanceId();
        }

        info.zzi(instanceId);
        info.zzd(10);

        // Replaces the event's earlier zzkq, so this info block is the one zzlx.zzc later
        // finalizes and attaches.
        logEvent.zzg(info);
        this.zzd.zza(logEvent);
    }
}
