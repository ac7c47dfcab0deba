package com.google.mlkit.nl.smartreply.jni;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.common.logging.Logger;
import com.google.mlkit.nl.smartreply.api.ReplyContextElementNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyResultNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyOptions;

import java.nio.MappedByteBuffer;
import java.util.List;

import javax.annotation.concurrent.GuardedBy;

/**
 * Base for on-device predictors. A non-zero modelPtr is the only sign of a loaded model, so
 * subclasses must leave it at 0 on failure and after unload.
 */
public abstract class SmartReplyPredictor {
  final Logger logger = new Logger("PredictOnDevice", "PredictorModel");

  final Context context;

  @GuardedBy("this")
  long modelPtr = 0L;

  /**
   * Mapped model file passed to native init. It is cleared on unload.
   */
  @Nullable MappedByteBuffer modelBuffer;

  /** Store the application context. */
  SmartReplyPredictor(Context context) {
    this.context = context;
  }

  /** Loads the predictor model. Returns false when the loading failed. */
  public abstract boolean load();
  /**
   * Suggests replies from the conversation. Load() must be called and returned true before
   * calling this.
   */
  public abstract SmartReplyResultNative suggest(
      List<ReplyContextElementNative> replyContextElementList, SmartReplyOptions options);
  /** Unloads the predictor model. */
  public abstract void unload();

  /** Indicates whether the model is currently loaded. */
  final synchronized boolean isLoaded() {
    // Synchronized so this check sees the modelPtr that load and unload write under the same
    // monitor.
    return modelPtr != 0L;
  }

}
