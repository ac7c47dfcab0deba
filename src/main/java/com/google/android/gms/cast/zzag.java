/*
 * Completion listener for a Void task: it logs whether the stop task succeeded and, on failure,
 * reports an error Status to the callbacks held in zzf.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * A ({@link OnCompleteListener}) to log and fire an error on the callback if the stop method call fails.
 */
final class zzag implements OnCompleteListener<Void> {
    final CastRemoteDisplayLocalService zza;

    zzag(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.zza = castRemoteDisplayLocalService;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            this.zza.zzx("Unable to stop the remote display, result unsuccessful");
            // zzf.get() can yield null, so the error Status is reported only when a callbacks
            // object is present.
            CastRemoteDisplayLocalService.Callbacks callbacks = (CastRemoteDisplayLocalService.Callbacks) this.zza.zzf.get();
            if (callbacks != null) {
                callbacks.onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            this.zza.zzx("remote display stopped");
        }
        // This runs after both branches, so access$42500 is called with null every time the task
        // completes, whether it succeeded or not.
        CastRemoteDisplayLocalService.access$42500(this.zza, null);
    }
}
