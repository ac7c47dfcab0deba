/*
 * Runnable that holds a service and its notification settings, and when run passes both to
 * CastRemoteDisplayLocalService.access$25000, so that call happens on whichever thread runs it.
 */
package com.google.android.gms.cast;

final class zzad implements Runnable {
    final CastRemoteDisplayLocalService zzb;
    final CastRemoteDisplayLocalService.NotificationSettings zza;

    zzad(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.zzb = castRemoteDisplayLocalService;
        this.zza = notificationSettings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$25000(this.zzb, this.zza);
    }
}
