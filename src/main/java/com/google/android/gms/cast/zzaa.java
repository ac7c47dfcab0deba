package com.google.android.gms.cast;

/**
 * A {@link Runnable} that stops the local service if it has not been started after the delay.
 */
final class zzaa implements Runnable {
    final CastRemoteDisplayLocalService zza;

    zzaa(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.zza = castRemoteDisplayLocalService;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService service = this.zza;
        boolean started = service.zzr;
        // 59 is only the builder's initial capacity. Changing the text does not truncate it.
        service.zzx(new StringBuilder(59).append("onCreate after delay. The local service been started: ").append(started).toString());
        // If the service still has not been started when this runs, it logs that and stops itself.
        if (!this.zza.zzr) {
            CastRemoteDisplayLocalService.access$17700(this.zza, "The local service has not been been started, stopping it");
            this.zza.stopSelf();
        }
    }
}
