package com.google.mlkit.nl.smartreply.jni;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

import com.google.android.apps.common.proguard.UsedByNative;
import com.google.android.gms.common.logging.Logger;
import com.google.mlkit.nl.smartreply.api.ReplyContextElementNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyResultNative;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.GuardedBy;

class PredictorJni {

  private static final Object LOCK = new Object();

  /**
   * State variable; allows a quick path out in the very common case where the JNI libs were read in
   * correctly.
   */
  @GuardedBy("lock")
  private static volatile boolean libraryLoaded;

  /**
   * Native code reads this field by name, so renaming the field or the asset breaks the sensitive
   * filter load.
   */
  @Keep
  @UsedByNative("sensitive_classifier_jni.cc")
  private static final String SENSITIVE_FILTER_MODEL_ASSET_FILE_NAME =
      "sensitive_model_020817.pb";

  private final Logger logger = new Logger("PredictOnDevice", "PredictorJni");
  private final AssetManager assets;

  /**
   * Handle returned by loadSensitiveFilterModel and reset to 0 in destroy. It is annotated for use
   * by native code.
   */
  @Keep
  @UsedByNative("sensitive_classifier_jni.cc")
  private long kSensitiveFilterModelPtr = 0;


  public PredictorJni(Context context) {
    this.assets = context.getAssets();
  }

  /**
   * Loads the native library and the sensitive filter model, then initializes the predictor from
   * the given model buffer. Returns 0 when any of these steps fails.
   */
  final long loadModel(MappedByteBuffer modelBuffer) {
    logger.v("init.start()");

    // Nothing below can run without the native library. Returning 0 is the value callers already
    // treat as not loaded.
    if (!loadNativeLibrary()) {
      return 0;
    }
    // Loading sensitive classifier model
    try {
      String assetFile = SENSITIVE_FILTER_MODEL_ASSET_FILE_NAME;
      // The native loader takes a byte array, so the asset is read fully into memory first.
      try (final InputStream file = assets.open(assetFile)) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
          int read = file.read(buffer);
          // -1 marks end of stream. Writing only the first read bytes keeps leftover buffer
          // contents out of the model.
          if (read == -1) {
            break;
          }
          byteArrayOutputStream.write(buffer, 0, read);
        }
        kSensitiveFilterModelPtr =
            loadSensitiveFilterModel(byteArrayOutputStream.toByteArray());
      }
    } catch (IOException e) {
      // An unreadable sensitive model aborts the whole load, so the main model is never
      // initialized without the filter.
      logger.e("Couldn't load model", e);
      return 0;
    }

    // A 0 handle from native init also means failure, and callers check for non-zero.
    long modelPtr = initFromAssetJNI(modelBuffer);
    logger.v("init.end()");
    return modelPtr;
  }
  /** Loads native library guarded by state variable. */
  private final boolean loadNativeLibrary() {
      // Double-checked locking. The volatile flag lets the common already-loaded case skip the
      // lock, and the second check inside stops two threads from both calling loadLibrary.
      if (libraryLoaded) {
        return true;
      }
      synchronized (LOCK) {
        if (libraryLoaded) {
          return true;
        }
        try {
          System.loadLibrary("predictor_jni");
          libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
          // A failed load leaves the flag false, so a later call tries again.
          logger.e("System.loadLibrary failed", e);
        }
        return libraryLoaded;
      }
  }


  /**
   * Closes the native model and the sensitive filter.
   *
   * @param predictionPtr Prediction Pointer in JNI.
   */
  final void destroy(long predictionPtr) {
    logger.v("destroy.start()");
    // The predictor handle is released first, then the filter. The field is zeroed afterwards so
    // it no longer refers to the released filter.
    deinitJNI(predictionPtr);
    internalCloseSensitiveFilter();
    kSensitiveFilterModelPtr = 0;
    logger.v("destroy.end()");
  }

  /**
   * Predicts replies for the conversation, or returns a result with status 1 when the conversation
   * is considered sensitive.
   *
   * @param predictionPtr Prediction Pointer in JNI.
   * @param replyContextElementList Conversation list.
   */
  final SmartReplyResultNative predictHobbes(
      long predictionPtr, List<ReplyContextElementNative> replyContextElementList, int topK) {
    logger.v("hobbes_predict.start()");

    // If sensitive is predicted for message,
    // Do not run suggestion predictor.
    ArrayList<String> conversation = new ArrayList<>();
    for (ReplyContextElementNative rcen : replyContextElementList) {
      conversation.add(rcen.getText());
    }
    // The texts of the whole conversation are checked together. When they are flagged, native
    // prediction is skipped and the result carries status 1 and no suggestions.
    boolean replySensitive = isSensitive(conversation);
    if (replySensitive) {
      return new SmartReplyResultNative(1, null);
    }

    // Getting candidates with post processing.
    // Predict reply and set into suggestions.
    SmartReplyResultNative suggestions =
        predictHobbesJNI(predictionPtr, replyContextElementList, 3);
    logger.v("hobbes_predict.end()");

    return suggestions;
  }

  @Keep
  private native long initFromAssetJNI(MappedByteBuffer model);

  @Keep
  private native void deinitJNI(long predictionPtr);

  /**
   * Loads the sensitive classifier model from its bytes.
   *
   * @param modelBytes The model to use for estimating sensitivity scores.
   * @return Sensitive classifier model pointer in JNI.
   */
  @UsedByNative("sensitive_classifier_jni.cc")
  @Keep
  private native long loadSensitiveFilterModel(byte[] modelBytes);

  @Keep
  private native SmartReplyNative[] predictExpanderJNI(
      long predictionPtr, String inputExpander);

  /** Checks if the input conversation should be considered sensitive. */
  @UsedByNative("sensitive_classifier_jni.cc")
  @Keep
  private native boolean isSensitive(ArrayList<String> conversation);

  /** Closes the native sensitive filter. */
  @UsedByNative("sensitive_classifier_jni.cc")
  @Keep
  private native void internalCloseSensitiveFilter();

  @Keep
  private native SmartReplyResultNative predictHobbesJNI(
      long l, List<ReplyContextElementNative> replyContextElementList, int nSmartReplies);

  /**
   * Each argument is one string of regexes joined with commas. The returned status is what
   * HobbesPredictor logs as an AvoidlistUpdateEvent.
   */
  @Keep
  public native int setAvoidlists(
      long predictionPtr, String inputRegexList, String contextRegexList, String outputRegexList);
}
