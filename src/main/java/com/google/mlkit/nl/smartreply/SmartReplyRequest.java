/*
 * Captures the time, sender and sensitivity flag of a smart reply request and turns them into a
 * loggable event on demand.
 */
package com.google.mlkit.nl.smartreply;

import com.google.android.gms.internal.mlkit_smart_reply.zzio;
import com.google.android.gms.internal.mlkit_smart_reply.zziw;
import com.google.android.gms.internal.mlkit_smart_reply.zzix;
import com.google.android.gms.internal.mlkit_smart_reply.zziz;
import com.google.android.gms.internal.mlkit_smart_reply.zzkd;
import com.google.android.gms.internal.mlkit_smart_reply.zzls;
import com.google.android.gms.internal.mlkit_smart_reply.zzlx;

/**
 * SmartReplyRequest captures information from each smart reply request.
 */
public final class SmartReplyRequest implements zzls {

  public final long timestampMs;

  /**
   * Sender of the request.
   */
  public final zzix sender;

  /**
   * Whether the request has any sensitive topic.
   */
  public final Boolean sensitive;

  public SmartReplyRequest(long timestampMs, zzix sender, Boolean sensitive) {
    this.timestampMs = timestampMs;
    this.sender = sender;
    this.sensitive = sensitive;
  }

  @Override
  public final zzlx zza() {
    zziz event = new zziz();
    event.zzc(zziw.TYPE_THICK);
    zzkd details = new zzkd();
    // Unlike SmartReplyReport, which takes an existing config, this builds the config from the
    // request's own fields.
    zzio config = new zzio();
    config.zzc(timestampMs);
    config.zzd(sender);
    // A null sensitive flag is logged as false, so a missing value never unboxes into a
    // NullPointerException.
    config.zze(sensitive != null && sensitive);
    details.zzc(config.zzf());
    event.zze(details.zzg());
    return zzlx.zzd(event);
  }
}
