/*
 * Collects optional settings through chained setters, each storing its argument and returning the
 * same builder, then turns them into a zzks through zzl. The package-private static readers let
 * the zzks constructor pull every field. A field never set stays null, and when a setter is called
 * again the last value wins.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

public final class zzkq {

    private String zza;
    private String zzb;
    private Integer zzj;
    private Boolean zzg;
    private Boolean zzi;
    private Boolean zzh;
    private zzx<String> zze;
    private String zzf;
    private String zzc;
    private String zzd;

    /**
     * The readers take the builder as an argument, and zzks calls each one only while it is being
     * constructed, so values set after zzl returns do not reach that result.
     */
    static zzx zza(zzkq builder) {
        return builder.zze;
    }

    static Boolean zzm(zzkq builder) {
        return builder.zzg;
    }

    static Boolean zzn(zzkq builder) {
        return builder.zzi;
    }

    static Boolean zzo(zzkq builder) {
        return builder.zzh;
    }

    static Integer zzp(zzkq builder) {
        return builder.zzj;
    }

    static String zzq(zzkq builder) {
        return builder.zza;
    }

    static String zzr(zzkq builder) {
        return builder.zzb;
    }

    static String zzs(zzkq builder) {
        return builder.zzf;
    }

    static String zzt(zzkq builder) {
        return builder.zzc;
    }

    static String zzu(zzkq builder) {
        return builder.zzd;
    }

    public final zzkq zzb(String title) {
        this.zza = title;
        return this;
    }

    public final zzkq zzc(String subtitle) {
        this.zzb = subtitle;
        return this;
    }

    /** Stores the value with its sign bit cleared. */
    public final zzkq zzd(Integer priority) {
        // Masking with 2147483647 clears only bit 31, so -1 becomes 2147483647, -5 becomes
        // 2147483643 and non-negative values pass unchanged; a null argument fails on unboxing
        // with a NullPointerException.
        this.zzj = (2147483647 & priority);
        return this;
    }

    public final zzkq zze(Boolean enabled) {
        this.zzg = enabled;
        return this;
    }

    public final zzkq zzf(Boolean verbose) {
        this.zzi = verbose;
        return this;
    }

    public final zzkq zzg(Boolean debug) {
        this.zzh = debug;
        return this;
    }

    public final zzkq zzh(zzx<String> options) {
        this.zze = options;
        return this;
    }

    public final zzkq zzi(String token) {
        this.zzf = token;
        return this;
    }

    public final zzkq zzj(String language) {
        this.zzc = language;
        return this;
    }

    public final zzkq zzk(String region) {
        this.zzd = region;
        return this;
    }

    /**
     * Each call builds a new zzks from the fields as they are at that moment.
     */
    public final zzks zzl() {
        return new zzks(this, null);
    }
}
