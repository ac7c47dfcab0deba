/*
 * Callable that looks up the registered version string for a library name through LibraryVersion,
 * so the lookup can run on an executor.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import com.google.android.gms.common.internal.LibraryVersion;

import java.util.concurrent.Callable;

public final class zzlr implements Callable {
    public final String zza;

    public zzlr(String libraryName) {
        this.zza = libraryName;
    }

    public final Object call() {
        String libraryName = this.zza;
        return LibraryVersion.getInstance().getVersion(libraryName);
    }
}
