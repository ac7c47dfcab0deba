package com.google.android.gms.internal.mlkit_smart_reply;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.io.IOException;
import java.util.Set;

/**
 * Handles installation ID storage and refresh logic.
 */
public final class zzlc {
    /**
     * Registered into a set, so several instances may exist; zzb returns an arbitrary one of them.
     */
    public static final Component<?> zza = Component.intoSetBuilder(zzlc.class)
            .add(Dependency.required(Context.class))
            .add(Dependency.setOf(zzla.class))
            .factory(zzlb.zza)
            .build();

    private final zzlh zzc;
    private final zzkz zzb;
    private final zzlf zzd = new zzlf();
    @Nullable
    private zzli zze;

    @VisibleForTesting
    public zzlc(Context context, zzla config) {
        this.zzc = new zzlh(context);
        this.zzb = new zzkz(config, this.zzd);
    }

    /**
     * Returns the instance registered in the given component container.
     *
     * @param container given component container that contains the dependencies of
     *                  this object.
     * @throws IllegalArgumentException thrown if no instance
     *                                  has been registered in the given component container.
     */
    public static zzlc zzb(ComponentContainer container) {
        Set<zzlc> installationManagers = container.setOf(zzlc.class);
        // An empty set means the component was never registered in this container.
        if (installationManagers.isEmpty()) {
            String valueOf = String.valueOf(zzlc.class);
            throw new IllegalArgumentException(new StringBuilder(33 + valueOf.length()).append("Canot resolve required component ").append(valueOf).toString());
        }

        return installationManagers.iterator().next();
    }

    public final zzkw zza() {
        // zzd must have stored an entry before this is called, otherwise IllegalStateException.
        Preconditions.checkState(this.zze != null);
        return zze.zzb();
    }

    /** Returns a value of the current entry, refreshing the entry first when it asks for it. */
    public final String zzc() throws InterruptedException {
        Preconditions.checkState(this.zze != null);
        Preconditions.checkState(this.zze != null);
        // Refresh only when the current entry reports it is due; on refresh failure the old entry
        // is kept.
        if (this.zze.zze()) {
            zzle latencyTracker = new zzle();
            latencyTracker.zzg();
            try {
                if (this.zzb.zzc(latencyTracker)) {
                    this.zze = this.zzb.zza();
                }
            } finally {
                latencyTracker.zze();
                this.zzd.zza(zziy.INSTALLATION_ID_REFRESH_TEMPORARY_TOKEN, latencyTracker);
            }
        }

        // The refreshed entry from zzb.zza may be null, which fails here instead of at the return.
        Preconditions.checkState(this.zze != null);
        return this.zze.zzd();
    }

    /** Loads the stored installation entry or registers a new installation id. */
    public final void zzd() throws IOException, InterruptedException {
        zzle latencyTracker = new zzle();
        latencyTracker.zzg();
        try {
            // A stored entry wins and no new id is registered; the outer finally still records
            // init latency.
            zzli storedEntry = this.zzc.zza(latencyTracker);
            if (storedEntry != null) {
                this.zze = storedEntry;
                return;
            }

            zzle latencyTracker2 = new zzle();
            latencyTracker2.zzg();
            try {
                zzkw firebaseMlNamespace = new zzkw(zzld.zza());
                zzkz remote = this.zzb;
                // Retries registration through zznc.zza; false means all attempts failed and
                // nothing is stored.
                if (zznc.zza(() -> {
                    return remote.zzb(firebaseMlNamespace, latencyTracker2);
                })) {
                    this.zze = this.zzb.zza();
                    // Only a non-null entry is persisted; a null entry fails below like a failed
                    // registration.
                    if (this.zze != null) {
                        this.zzc.zzc(this.zze, latencyTracker2);
                        return;
                    }
                } else {
                    // Both failure codes are recorded before the finally block logs the register
                    // latency.
                    latencyTracker2.zzd(zzkn.RPC_EXPONENTIAL_BACKOFF_FAILED);
                    latencyTracker2.zzd(zzkn.RPC_ERROR);
                }
                throw new IOException("Failed to register a new installation id");
            } finally {
                latencyTracker2.zze();
                this.zzd.zza(zziy.INSTALLATION_ID_REGISTER_NEW_ID, latencyTracker2);
            }
        } finally {
            latencyTracker.zze();
            this.zzd.zza(zziy.INSTALLATION_ID_INIT, latencyTracker);
        }

    }
}
