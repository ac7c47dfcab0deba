/*
 * Turns the native engine output into the SDK's SmartReplySuggestionResult inside a Tasks success
 * chain. It maps the native status code to a logging status and records latency and suggestion
 * count before passing the result on. startTime must come from SystemClock.elapsedRealtime, since
 * the elapsed time is measured against that clock.
 */
package com.google.mlkit.nl.smartreply;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.internal.mlkit_smart_reply.zzke;
import com.google.android.gms.internal.mlkit_smart_reply.zzlu;
import com.google.android.gms.internal.mlkit_smart_reply.zzlw;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.nl.smartreply.api.SmartReplyResultNative;

/**
 * SmartReplyResultContinuation, performs transformations from SmartReplyResultNative (the native
 * result object) to SmartReplySuggestionResult (the final sdk object the developer gets).
 */
final class SmartReplyResultContinuation implements SuccessContinuation<SmartReplyResultNative, SmartReplySuggestionResult> {

  private final zzlu logger;

  private final zzlw metrics;

  /**
   * Milliseconds on the elapsedRealtime clock; a value from a different clock would make the
   * reported latency meaningless.
   */
  private final long startTime;

  private final boolean expanderEnabled;

  SmartReplyResultContinuation(zzlu logger,
                                 zzlw metrics,
                                 long startTime,
                                 boolean expanderEnabled) {
    this.logger = logger;
    this.metrics = metrics;
    this.startTime = startTime;
    this.expanderEnabled = expanderEnabled;
  }

  @NonNull
  @Override
  public final Task<SmartReplySuggestionResult> then(@Nullable SmartReplyResultNative smartReplyResultNative) throws Exception {
    // A null native result fails the task with an INTERNAL MlKitException instead of passing null
    // downstream.
    if (smartReplyResultNative == null) {
      return Tasks.forException(
          new MlKitException("Failed to generate smart reply", MlKitException.INTERNAL));
    }

    SmartReplySuggestionResult result = new SmartReplySuggestionResult(smartReplyResultNative);

    zzke status;
    // Codes 0 to 3 map to fixed statuses; any other code, for example 7, falls to default and is
    // treated as an internal error. Only code 0 logs no message.
    switch (smartReplyResultNative.getStatus()) {
      case 0:
        status = zzke.NO_ERROR;
        break;
      case 1:
        status = zzke.STATUS_SENSITIVE_TOPIC;
        SmartReplyGeneratorImpl.zza().i("SmartReply", "Not passing Expander filter");
        break;
      case 2:
        status = zzke.STATUS_QUALITY_THRESHOLDED;
        SmartReplyGeneratorImpl.zza().i("SmartReply", "No good answers");
        break;
      case 3:
        status = zzke.STATUS_INTERNAL_ERROR;
        SmartReplyGeneratorImpl.zza().w("SmartReply", "Engine error");
        break;
      default:
        status = zzke.STATUS_INTERNAL_ERROR;
        SmartReplyGeneratorImpl.zza().w("SmartReply", "Engine unknown error");
        break;
    }

    // Metrics are recorded for every non-null result, including sensitive, thresholded and error
    // statuses, and the task still succeeds in those cases.
    SmartReplyGeneratorImpl.zzc(logger, metrics,
                       SystemClock.elapsedRealtime() - startTime,
                       status,
                       result.getSuggestions().size(),
                       expanderEnabled);

    return Tasks.forResult(result);
  }
}
