package com.google.mlkit.nl.smartreply.jni;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.internal.mlkit_smart_reply.zziy;
import com.google.android.gms.internal.mlkit_smart_reply.zzlu;
import com.google.android.gms.internal.mlkit_smart_reply.zzms;
import com.google.android.gms.internal.mlkit_smart_reply.zzy;
import com.google.android.gms.internal.mlkit_smart_reply.zzz;
import com.google.mlkit.nl.smartreply.api.ReplyContextElementNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyResultNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyOptions;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.checkerframework.checker.nullness.qual.RequiresNonNull;

/** Predictor for Hobbes Smart Replies. */
public final class HobbesPredictor extends SmartReplyPredictor {
  /** Remote config (used to control avoid lists). */
  private final zzms remoteConfig;

  /**
   * Every native call that takes modelPtr goes through this wrapper while holding this object's
   * lock.
   */
  private final PredictorJni predictor;

  /** Used to log events. */
  private final zzlu eventLogger;

  /** Default avoid lists. */
  @VisibleForTesting
  public static final zzz<String, String> defaultAvoidlists;

  static {
    // The keys must match the names read in refreshAvoidlists. Each value is one string of regexes
    // joined with commas.
    zzy builder = new zzy();
    builder.zza(
        "nl_smartreply_input_regex_avoidlist",
        TextUtils.join(
            ",",
            new String[] {
              "(?i).*amber alert.*", // Filter amber alerts.
              "(?i).*http.*|.*www.*"
            }));

    // An empty string means no context patterns by default.
    builder.zza("nl_smartreply_context_regex_avoidlist", "");
    builder.zza(
        "nl_smartreply_output_regex_avoidlist",
        TextUtils.join(
            ",",
            new String[] {
              "(?i)lmao",
              "(?i)you welcome!",
              "(?i)Love you to :\\)",
              "\ud83d\ude18",
              "\ud83d\ude19",
              "\ud83d\ude1a",
              "\ud83d\udc8d",
              "(?i)i'm good and you",
              "(?i).*(\\b)man\\pP*($|\\s.*)",
              "(?i).*(\\b)woman\\pP*($|\\s.*)",
              "(?i).*(\\b)men\\pP*($|\\s.*)",
              "(?i).*(\\b)women\\pP*($|\\s.*)",
              "(?i).*(\\b)boy\\pP*($|\\s.*)",
              "(?i).*(\\b)girl\\pP*($|\\s.*)",
              "(?i).*(\\b)babe\\pP*($|\\s.*)",
              "(?i).*(\\b)baby\\pP*($|\\s.*)",
              "(?i).*(\\b)sir\\pP*($|\\s.*)"
            }));
    defaultAvoidlists = builder.zzb();
  }

  /**
   * Create HobbesPredictor object. A remoteConfig is passed e.g. from the top-level SmartReply code
   * to allow dynamic control of the on-device regex avoid lists.
   *
   * @param context Application context.
   * @param remoteConfig Remote config (for dynamic update of regexes).
   * @param eventLogger Used to log avoid list updates.
   */
  public HobbesPredictor(
      Context context,
      zzms remoteConfig,
      zzlu eventLogger) {
    super(context);

    // Creating the wrapper loads nothing, because the native library is only loaded from load().
    this.predictor = new PredictorJni(context);
    this.eventLogger = eventLogger;
    this.remoteConfig = remoteConfig;

    // Initialize the remote config with the default avoid lists.
    remoteConfig.zzi(defaultAvoidlists);
    // Fetch at most once a day and refresh the avoid lists on success.
    remoteConfig
        .zza(TimeUnit.DAYS.toSeconds(1))
        .addOnSuccessListener(
            v -> {
              remoteConfig.zzg();
              // If the fetch completes before load(), this refresh returns without effect. load()
              // calls refreshAvoidlists itself, so the lists are still applied.
              refreshAvoidlists();
            })
        .addOnFailureListener(IgnoreFailureListener.INSTANCE);
  }

  /** Blocking call to fetch Hobbes-based suggestions. */
  private final synchronized SmartReplyResultNative predict(
      List<ReplyContextElementNative> replyContextElementList, int k) {
    // Returns an empty result rather than passing a 0 handle to native code.
    if (!isLoaded()) {
      logger.e("Suggest is called with not initialized JNI");
      return new SmartReplyResultNative();
    }
    SmartReplyResultNative result = predictor.predictHobbes(modelPtr, replyContextElementList, 3);
    // Native code may hand back null. This method always returns a non-null result.
    if (result == null) {
      return new SmartReplyResultNative();
    }
    return result;
  }

  @RequiresNonNull({"jni", "logger"})
  private final synchronized void applyAvoidlists(
    String inputRegexList, String contextRegexList, String outputRegexList) {
    // Synchronized so setAvoidlists never runs at the same time as predict, load or unload.
    if (!isLoaded()) {
      return;
    }
    final int status =
        predictor.setAvoidlists(modelPtr, inputRegexList, contextRegexList, outputRegexList);
    AvoidlistUpdateEvent event = new AvoidlistUpdateEvent(status);
    eventLogger.zza(event, zziy.ON_DEVICE_SMART_REPLY_BLACKLIST_UPDATE);
  }

  /**
   * Refresh the regex avoid lists for candidates and conversations, from the RemoteConfig
   * parameters.
   */
  @RequiresNonNull({"remoteConfig", "jni", "logger"})
  private final void refreshAvoidlists() {
    if (!isLoaded()) {
      // Do not do anything here if not initialized or already destroyed.
      return;
    }
    String inputRegexList = remoteConfig.zzf("nl_smartreply_input_regex_avoidlist");
    String contextRegexList = remoteConfig.zzf("nl_smartreply_context_regex_avoidlist");
    String outputRegexList = remoteConfig.zzf("nl_smartreply_output_regex_avoidlist");
    applyAvoidlists(inputRegexList, contextRegexList, outputRegexList);
  }

  /**
   * Returns suggested replies based on conversation. There is no guarantee to have output.
   *
   * @param replyContextElementList Conversation list.
   * @return SmartReplyResult.
   */
  @Override
  public final SmartReplyResultNative suggest(
      List<ReplyContextElementNative> replyContextElementList, SmartReplyOptions options) {
    logger.v("suggest");
    return predict(replyContextElementList, 3);
  }

  /** Unloads the predictor model. */
  @Override
  public final synchronized void unload() {
    logger.v("unload");
    // destroy runs only for a live handle. The fields are reset regardless, so unload can safely
    // be called twice.
    if (isLoaded()) {
      predictor.destroy(modelPtr);
    }
    modelPtr = 0L;
    modelBuffer = null;
  }

  /**
   * Loads the predictor model. Returns false when the loading failed.
   */
  @Override
  public final synchronized boolean load() {
    logger.v("load");
    // Repeated calls reuse the existing handle instead of loading again.
    if (isLoaded()) {
      return true;
    }
    modelPtr = 0L;
    try {
      // openFd only works for assets stored uncompressed. The mapped range is the asset's offset
      // and declared length inside that file.
      AssetFileDescriptor afd = context.getAssets().openFd("hobbes.tflite");
      // Closing the stream after mapping leaves the mapping valid, so modelBuffer stays usable.
      try (FileInputStream inputStream = new FileInputStream(afd.getFileDescriptor())) {
        modelBuffer =
            inputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, afd.getStartOffset(), afd.getDeclaredLength());
      }
      modelPtr = predictor.loadModel(modelBuffer);
      // Avoid lists fetched before loading are applied here. The call returns at once when
      // modelPtr is 0.
      refreshAvoidlists();
    } catch (IOException e) {
      // Any I/O failure leaves modelPtr at 0, so load returns false.
      logger.e("Fail to load model", e);
    }

    return modelPtr != 0L;
  }
}
