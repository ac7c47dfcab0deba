/*
 * Immutable logging options value holding a library name, a Firelog flag and a Firelog event type,
 * with value equality, hashing and a readable toString.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

final class zzll extends zzln {
    private final String zza;
    private final boolean zzb;
    private final int zzc;


    zzll(String libraryName, boolean enableFirelog, int firelogEventType, zzlk ignored) {
        this.zza = libraryName;
        this.zzb = enableFirelog;
        this.zzc = firelogEventType;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The comparison goes through zzln's accessors, so a different zzln implementation with
        // the same three values is also equal.
        if (obj instanceof zzln) {
            zzln other = (zzln) obj;
            return this.zza.equals(other.zzb()) && this.zzb == other.zzc() && this.zzc == other.zza();
        }
        return false;
    }

    public final int hashCode() {
        // Mixes the fields with the 1000003 multiplier and maps the boolean to 1231 for true and
        // 1237 for false, as Boolean.hashCode does.
        return ((((this.zza.hashCode() ^ 1000003) * 1000003) ^ (true != this.zzb ? 1237 : 1231)) * 1000003) ^ this.zzc;
    }

    public final String toString() {
        String libraryName = this.zza;
        boolean enableFirelog = this.zzb;
        int firelogEventType = this.zzc;
        // The 84 extra characters cover 68 characters of fixed text plus room for the boolean (up
        // to 5) and the int (up to 11).
        return new StringBuilder(libraryName.length() + 84).append("MLKitLoggingOptions{libraryName=").append(libraryName).append(", enableFirelog=").append(enableFirelog).append(", firelogEventType=").append(firelogEventType).append("}").toString();
    }

    public final int zza() {
        return this.zzc;
    }

    public final String zzb() {
        return this.zza;
    }

    public final boolean zzc() {
        return this.zzb;
    }
}
