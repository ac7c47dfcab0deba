/*
 * Packages the outcome of one smart reply inference, meaning its request config, status and
 * suggestion count, as a loggable event for the metrics logger.
 */
package com.google.mlkit.nl.smartreply;

import com.google.android.gms.internal.mlkit_smart_reply.zzio;
import com.google.android.gms.internal.mlkit_smart_reply.zziw;
import com.google.android.gms.internal.mlkit_smart_reply.zziz;
import com.google.android.gms.internal.mlkit_smart_reply.zzkd;
import com.google.android.gms.internal.mlkit_smart_reply.zzke;
import com.google.android.gms.internal.mlkit_smart_reply.zzls;
import com.google.android.gms.internal.mlkit_smart_reply.zzlx;

/**
 * Logs the report for the smart reply results.
 */
public final class SmartReplyReport implements zzls {

      /**
       * Holds the information of a smart reply inference.
       */
      public final zzio config;

      /**
       * Potential error code.
       */
      public final zzke status;

      /**
       * Number of suggested responses.
       */
      public final int count;

      /**
       * All three values are stored as given, with no null or range checks.
       */
      public SmartReplyReport(zzio config, zzke status, int count) {
        this.config = config;
        this.status = status;
        this.count = count;
      }

  @Override
  public final zzlx zza() {
    // A new event is built on each call, copying the config through zzf plus the status and count
    // into the details before wrapping them.
    zziz event = new zziz();
    event.zzc(zziw.TYPE_THICK);
    zzkd details = new zzkd();
    details.zzc(config.zzf());
    details.zzd(status);
    details.zze(count);
    event.zze(details.zzg());
    return zzlx.zzd(event);
  }
}
