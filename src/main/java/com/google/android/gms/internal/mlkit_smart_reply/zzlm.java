package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Builder of {@link zzln}; see {@link zzlj}.
 */
public abstract class zzlm {

    /**
     * All three setters must be called before zzd(), which otherwise throws.
     */
    public abstract zzlm zza(boolean enableFirelog);

    public abstract zzlm zzb(int firelogEventType);

    public abstract zzlm zzc(String libraryName);

    /**
     * @throws IllegalStateException if a property was not set
     */
    public abstract zzln zzd();
}
