/*
 * Holds the status code returned by PredictorJni.setAvoidlists. zza turns it into a zzlx log
 * record. HobbesPredictor creates one event per avoid-list update and passes it to its event
 * logger.
 */
package com.google.mlkit.nl.smartreply.jni;

import com.google.android.gms.internal.mlkit_smart_reply.zziw;
import com.google.android.gms.internal.mlkit_smart_reply.zziz;
import com.google.android.gms.internal.mlkit_smart_reply.zzkd;
import com.google.android.gms.internal.mlkit_smart_reply.zzls;
import com.google.android.gms.internal.mlkit_smart_reply.zzlx;

/** Logging event to indicate an on-device model avoidlist update. */
public final class AvoidlistUpdateEvent implements zzls {

  /**
   * Native status value, kept exactly as it was received.
   */
  public final int status;

  public AvoidlistUpdateEvent(int status) {
    this.status = status;
  }

  @Override
  public final zzlx zza() {
    int localStatus = status;
    zziz eventBuilder = new zziz();
    eventBuilder.zzc(zziw.TYPE_THICK);
    // The status goes into its own zzkd builder, and the built result is attached to the event
    // builder before wrapping.
    zzkd avoidlistBuilder = new zzkd();
    avoidlistBuilder.zzb(localStatus);
    eventBuilder.zze(avoidlistBuilder.zzg());
    return zzlx.zzd(eventBuilder);
  }
}
