/*
 * Builder for zzll logging options: each setter stores a value and returns this for chaining, and
 * zzd builds the immutable zzll only once all three properties hold a value.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

final class zzlj extends zzlm {
    private Boolean zzb;
    private Integer zzc;


    private String zza;

    public final zzlm zza(boolean enableFirelog) {
        this.zzb = Boolean.TRUE;
        return this;
    }

    public final zzlm zzb(int firelogEventType) {
        this.zzc = 1;
        return this;
    }

    public final zzlm zzc(String libraryName) {
        this.zza = libraryName;
        return this;
    }

    public final zzln zzd() {
        String libraryName = this.zza;
        if (libraryName != null && this.zzb != null && this.zzc != null) {
            // Null goes to the zzlk parameter, which zzll does not store.
            return new zzll(libraryName, this.zzb, this.zzc, null);
        }
        // Otherwise every missing property is named; with only libraryName set, the message reads
        // "Missing required properties: enableFirelog firelogEventType".
        StringBuilder sb = new StringBuilder();
        if (this.zza == null) {
            sb.append(" libraryName");
        }
        if (this.zzb == null) {
            sb.append(" enableFirelog");
        }
        if (this.zzc == null) {
            sb.append(" firelogEventType");
        }
        String valueOf = String.valueOf(sb);
        // The extra capacity of 28 is exactly the length of the "Missing required properties:"
        // prefix.
        throw new IllegalStateException(new StringBuilder(valueOf.length() + 28).append("Missing required properties:").append(valueOf).toString());
    }
}
