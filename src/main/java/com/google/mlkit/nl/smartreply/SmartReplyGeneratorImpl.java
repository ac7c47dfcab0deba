/*
 * Turns a conversation into reply suggestions by first identifying its language and then running
 * an on-device model. suggestReplies copies up to the ten newest messages into model input
 * elements and joins their text for the LanguageIdentifier. It then continues asynchronously: an
 * unsupported language ends with a not-supported result, while English pins the cached model, runs
 * GenerateReplyCallable once the model has loaded and hands the output to
 * SmartReplyResultContinuation. The failure and unsupported-language paths record an event through
 * the logger and a metric through the zzlw instance. A CancellationTokenSource shared by close and
 * suggestReplies marks the generator as closed and is also passed to model loading.
 */
package com.google.mlkit.nl.smartreply;

import android.os.SystemClock;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.internal.mlkit_smart_reply.zzam;
import com.google.android.gms.internal.mlkit_smart_reply.zzio;
import com.google.android.gms.internal.mlkit_smart_reply.zziw;
import com.google.android.gms.internal.mlkit_smart_reply.zzix;
import com.google.android.gms.internal.mlkit_smart_reply.zziy;
import com.google.android.gms.internal.mlkit_smart_reply.zziz;
import com.google.android.gms.internal.mlkit_smart_reply.zzkd;
import com.google.android.gms.internal.mlkit_smart_reply.zzke;
import com.google.android.gms.internal.mlkit_smart_reply.zzlu;
import com.google.android.gms.internal.mlkit_smart_reply.zzlw;
import com.google.android.gms.internal.mlkit_smart_reply.zzlx;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.nl.languageid.LanguageIdentifier;
import com.google.mlkit.nl.smartreply.api.ReplyContextElementBuilder;
import com.google.mlkit.nl.smartreply.api.SmartReplyModelMap;
import com.google.mlkit.nl.smartreply.api.SmartReplyModelResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/** Implementation of {@link SmartReplyGenerator}. */
public class SmartReplyGeneratorImpl implements SmartReplyGenerator {

  /**
   * Status value sent with the metric on the success path in zzf.
   */
  public static final int zza = 0;

  /**
   * Maps a language code to its model; only "en" is ever looked up here.
   */
  private final SmartReplyModelMap zzc;
  @NonNull private final LanguageIdentifier zze;

  /** Used for logging on-device smart reply events. */
  private final zzlu zzf;

  private final zzlw zzg;

  private final Executor zzh;
  /**
   * Its cancellation state doubles as the closed flag: once cancelled, suggestReplies fails its
   * state check and close returns early.
   */
  private final CancellationTokenSource zzi;

  /**
   * Models this generator has pinned; a set, so each one is pinned once and unpinned once on
   * close.
   */
  private final Set<SmartReplyModelResource> zzd;
  private static final GmsLogger zzb = new GmsLogger("SmartReply", "");

  SmartReplyGeneratorImpl(
      @NonNull SmartReplyModelMap client,
      @NonNull LanguageIdentifier languageIdentifier,
      zzlu eventLogger,
      @Nullable String flavor,
      Executor executor) {
    this.zzc = client;
    this.zze = languageIdentifier;
    this.zzf = eventLogger;
    this.zzh = executor;
    this.zzi = new CancellationTokenSource();
    this.zzd = new HashSet<>();
    this.zzg = zzlw.zza(MlKitContext.getInstance().getApplicationContext());

    // A creation event is reported as soon as the generator exists, before any request is made.
    zziz eventBuilder = new zziz();
    eventBuilder.zzc(zziw.TYPE_THICK);
    eventBuilder.zze(new zzkd().zzg());
    eventLogger.zzc(
        zzlx.zze(eventBuilder, 1), zziy.ON_DEVICE_SMART_REPLY_CREATE);
  }

  static GmsLogger zza() {
    return zzb;
  };

  static void zzc(
      zzlu eventSender,
      zzlw metricsLogger,
      long before,
      zzke result,
      int numFolderSuggestions,
      Boolean isLanguageIdSucceed) {
    // Lets code elsewhere in the package send the same success report as the private zzf.
    zzf(
        eventSender, metricsLogger, before, result, numFolderSuggestions, isLanguageIdSucceed);
  };

  private final void zze(
      long before, zzix errorCode, @Nullable Boolean isLanguageIdSucceed) {
    // Reports a failed request: an event carrying the error code and, when known, the language-id
    // outcome, plus a metric with the error code's numeric value.
    zzf.zza(
        new SmartReplyRequest(before, errorCode, isLanguageIdSucceed),
        zziy.ON_DEVICE_SMART_REPLY_DETECT);
    long now = System.currentTimeMillis();
    zzg.zzc(24604, errorCode.zza(), now - before, now);
  }

  private static void zzf(
      zzlu eventSender,
      zzlw metricsLogger,
      long before,
      zzke result,
      int numFolderSuggestions,
      @Nullable Boolean isLanguageIdSucceed) {
    // The stats start at NO_ERROR; the language-id flag stays unset when the outcome is null.
    zzio smartReplyDetectionStats = new zzio();
    smartReplyDetectionStats.zzc(before);
    smartReplyDetectionStats.zzd(zzix.NO_ERROR);
    smartReplyDetectionStats.zza(true);
    smartReplyDetectionStats.zzb(true);
    if (isLanguageIdSucceed != null) {
      smartReplyDetectionStats.zze(isLanguageIdSucceed);
    }
    eventSender.zza(
        new SmartReplyReport(smartReplyDetectionStats, result, numFolderSuggestions),
        zziy.ON_DEVICE_SMART_REPLY_DETECT);
    long now = System.currentTimeMillis();
    metricsLogger.zzc(24604, zza, now - before, now);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  @Override
  public final void close() {
    // Repeated calls do nothing, because the token stays cancelled.
    if (zzi.getToken().isCancellationRequested()) {
      return;
    }
    // Unpins, on the generator's executor, every model that suggestReplies pinned.
    for (SmartReplyModelResource pinnedModel : zzd) {
      pinnedModel.unpin(zzh);
    }
    // Cancelling stops pending callAfterLoad work that received this token and marks the generator
    // closed for later calls.
    zzi.cancel();
    zze.close();
  }

  @NonNull
  @Override
  public final Task<SmartReplySuggestionResult> suggestReplies(
      @RecentlyNonNull List<TextMessage> conversation) {
    Preconditions.checkState(
        !zzi.getToken().isCancellationRequested(),
        "SmartReplyClient has been closed.");

    // Start time in elapsed realtime, used to time each reported outcome.
    long before = SystemClock.elapsedRealtime();

    Preconditions.checkNotNull(conversation);
    // Rejects an empty conversation; the list is only iterated here, so any List type works.
    Preconditions.checkArgument(
        conversation.iterator().hasNext(), "Please provide a non-empty list of text message inputs");

    // The copy lets a ListIterator start at the end and walk back from the newest message.
    ArrayList<TextMessage> inputMessages = new ArrayList<>(conversation);
    ListIterator<TextMessage> lastToFirstIterator = inputMessages.listIterator(inputMessages.size());

    Map<String, Integer> userMap = new HashMap<>();
    StringBuilder inputMessageText = new StringBuilder();

    List processedInputs = new ArrayList<>();
    Long previousTimestampMillis = null;

    int lastUserIndex = 1;
    // At most ten messages are kept, newest first; any older ones are dropped.
    while (lastToFirstIterator.hasPrevious() && processedInputs.size() < 10) {
      // Iterator.previous() returns items in reverse order.
      TextMessage message = lastToFirstIterator.previous();

      // Walking backwards, each message must be no newer than the one after it, so the input must
      // be sorted oldest to newest; equal timestamps pass.
      if (previousTimestampMillis != null) {
        Preconditions.checkArgument(
            message.zza() <= previousTimestampMillis,
            "Please sort text messages in chronological order");
      }
      previousTimestampMillis = message.zza();

      // The local user is always 0, and remote users get 1, 2 and so on in order of first
      // appearance counting from the newest message. For example, oldest-to-newest [remote a,
      // local, remote b] gives b=1, local=0, a=2.
      int userIndex;
      if (message.zzd()) {
        userIndex = 0;
      } else if (userMap.containsKey(message.zzc())) {
        userIndex = Preconditions.checkNotNull(userMap.get(message.zzc()));
      } else {
        userIndex = lastUserIndex;
        userMap.put(message.zzc(), lastUserIndex);
        lastUserIndex++;
      }
      ReplyContextElementBuilder processedInput =
          new ReplyContextElementBuilder();
      processedInput.setText(message.zzb());
      // Time is sent as the message's age: a message sent 5000 ms before now gets 5000.
      processedInput.setTimestampMs(DefaultClock.getInstance().currentTimeMillis() - message.zza());
      processedInput.setUserId(userIndex);
      processedInputs.add(processedInput.build());
      // The joined text is in newest-first order, with single spaces between messages.
      if (inputMessageText.length() > 0) {
        inputMessageText.append(" ");
      }
      inputMessageText.append(message.zzb());
    }

    // Puts the model input back into oldest-to-newest order.
    Collections.reverse(processedInputs);
    Pair<List, String> inputParams =
        new Pair<>(processedInputs, inputMessageText.toString());

    List nativeInputConversation = inputParams.first;
    String inputText = inputParams.second;

    Task<String> detectLangTask =
        zze.identifyLanguage(inputText);
    return detectLangTask.continueWithTask(
        zzam.zza(),
        (successfulTask) -> {
          // A cancelled language lookup yields a cancelled task and reports nothing.
          if (successfulTask.isCanceled()) {
            return Tasks.forCanceled();
          }

          // A language-id failure is reported and then surfaced as an INTERNAL MlKitException that
          // wraps the cause.
          if (!successfulTask.isSuccessful()) {
            zzb.w("SmartReply", "Failed to identify the language for the conversation");
            zze(
                SystemClock.elapsedRealtime() - before,
                zzix.SMART_REPLY_LANG_ID_DETECTAION_FAILURE,
                null);
            return Tasks.forException(
                new MlKitException(
                    "Failed to generate smart reply",
                    MlKitException.INTERNAL,
                    successfulTask.getException()));
          }

          String detectLang = successfulTask.getResult();
          Preconditions.checkNotNull(detectLang);
          zzb.i("SmartReply", "Identified language as: ".concat(String.valueOf(detectLang)));
          String supportedLang;
          // Any code starting with "en", such as "en" or "en-US", maps to the English model; every
          // other code is unsupported.
          if (detectLang.startsWith("en")) {
            supportedLang = "en";
          } else {
            supportedLang = null;
          }

          // An unsupported language produces a successful task holding an empty not-supported
          // result, not a failure.
          if (supportedLang == null) {
            zzf(
                zzf,
                zzg,
                SystemClock.elapsedRealtime() - before,
                zzke.STATUS_NOT_SUPPORTED_LANGUAGE,
                0,
                null);
            return Tasks.forResult(new SmartReplySuggestionResult(1));
          } else {
            SmartReplyModelResource cachedModel = zzc.get(supportedLang);
            // A missing model is treated as a closed generator.
            Preconditions.checkState(cachedModel != null, "SmartReplyClient has been closed.");
            // add returns false when the model is already pinned, so each model is pinned once per
            // generator and matched by exactly one unpin in close.
            if (zzd.add(cachedModel)) {
              cachedModel.pin();
            }
            // Read before loading starts, so it tells whether this request had to load the model.
            boolean isDownloadPerformed = !cachedModel.isLoaded();
            // The callable runs on the executor once the model loads, unless the token has been
            // cancelled; its output then goes to the result continuation.
            return cachedModel
                .callAfterLoad(
                    zzh,
                    new GenerateReplyCallable(cachedModel, nativeInputConversation),
                    zzi.getToken())
                .onSuccessTask(
                    zzam.zza(),
                    new SmartReplyResultContinuation(zzf, zzg, before, isDownloadPerformed))
                .addOnFailureListener(
                    (e) -> {
                      // Any failure in loading, generating or the continuation is reported as
                      // UNKNOWN_ERROR together with the load flag.
                      zze(
                          SystemClock.elapsedRealtime() - before,
                          zzix.UNKNOWN_ERROR,
                          isDownloadPerformed);
                    });
          }
        });
  }
}
