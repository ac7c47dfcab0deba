/*
 * Wraps a zziz event with a zzkq info builder and a type code, and serializes the event. zzg
 * attaches app info, zzf sets the event kind, and zzc finalizes the info block, stores it in the
 * event, and encodes the event data as JSON or proto using the zzhr encoder setup.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.io.UnsupportedEncodingException;

public final class zzlx {
    private zzkq zzb;
    private final zziz zza;

    private final int zzc;

    private zzlx(zziz eventData, int eventType) {
        zzb = new zzkq();
        this.zza = eventData;

        zznd.zza();

        this.zzc = eventType;
    }

    /**
     * Creates an event of type 0.
     */
    public static zzlx zzd(zziz eventData) {
        return new zzlx(eventData, 0);
    }


    /**
     * Creates an event of type 1.
     */
    public static zzlx zze(zziz eventData, int eventType) {
        return new zzlx(eventData, 1);
    }

    public final int zza() {
        return zzc;
    }

    public final String zzb() {
        zzks details = this.zza.zzh().zze();
        // Uses "NA" when the event has no details or when zzn.zzc holds for the name.
        String name = (details == null || zzn.zzc(details.zzj())) ? "NA" : (String) Preconditions.checkNotNull(details.zzj());
        return name;
    }


    // Format 0 encodes as JSON, any other value as proto.
    public final byte[] zzc(int format, boolean flag) {


        // Before the data is taken, the info block records whether JSON was chosen and is attached
        // to the event.
        this.zzb.zzf(format == 0);
        this.zzb.zze(Boolean.FALSE);
        this.zza.zzg(this.zzb.zzl());


        try {
            Object bytes;
            zznd.zza();
            if (format == 0) {
                zzjb data = this.zza.zzh();
                JsonDataEncoderBuilder jsonDataEncoderBuilder = new JsonDataEncoderBuilder();
                    jsonDataEncoderBuilder.configureWith(zzhr.zza).ignoreNullValues(true);

                // JSON output becomes UTF-8 bytes, and null fields are left out.
                bytes = jsonDataEncoderBuilder.build().encode(data).getBytes("utf-8");
            } else {
                zzjb data = this.zza.zzh();
                zzaw encoder = new zzaw();
                zzhr.zza.configure(encoder);
                // The proto path configures a zzaw encoder with the same zzhr setup.
                bytes = encoder.zza().zza(data);
            }
            return (byte[]) bytes;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e);
        }
    }

    public final zzlx zzf(zziy eventData) {
        this.zza.zzd(eventData);
        return this;
    }

    public final zzlx zzg(zzkq builder) {
        // Replaces the info builder; zzc later sets its format flags and attaches it to the event.
        this.zzb = builder;
        return this;
    }
}
