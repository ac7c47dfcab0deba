package com.google.mlkit.nl.smartreply.api;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_smart_reply.zzlu;
import com.google.android.gms.internal.mlkit_smart_reply.zzms;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.sdkinternal.ModelResource;

import java.util.List;

/**
 * SmartReplyModelResource performs Smart Reply generation. Expected use is via a
 * LazyInstanceMap, which creates one instance of SmartReplyModelResource per variant.
 */
public final class SmartReplyModelResource extends ModelResource {

    /** Model options for loading a smart reply model. */
    protected final zzms modelOptions;

    /** Application context. */
    protected final Context context;

    /* The logger to report telemetry statistics. */
    protected final zzlu logger;

    /** Smart reply engine. */
    @Nullable
    private com.google.mlkit.nl.smartreply.jni.SmartReplyPredictor engine;

    /** Class constructor. */
    public SmartReplyModelResource(Context context, zzms modelOptions,
                              zzlu logger,
                              String variant) {
       // variant is accepted but not stored, so the engine depends only on context, options and
       // logger.
       this.context = context;
       this.modelOptions = modelOptions;
       this.logger = logger;
    }

    /** Load the underlying model if it hasn't already been loaded. */
    @Override
    public final void load() throws MlKitException {
        // Create the local Smart Reply engine if not already created.
        if (engine == null) {
            // The engine object is kept across load calls. A failed load() check throws, but the
            // engine stays in place for the next attempt.
            engine = new com.google.mlkit.nl.smartreply.jni.HobbesPredictor(
                    context, modelOptions, logger);
        }
        if (!engine.load()) {
            throw new MlKitException("Error loading SmartReply model", MlKitException.INTERNAL);
        }
    }

    /** Release the underlying model. */
    @Override
    public final void release() {
        // Does nothing when no engine exists. Clearing the reference lets a later load() create a
        // new engine.
        if (engine == null) {
            return;
        }
        engine.unload();
        engine = null;
    }

    /** Generates smart replies for the given messages. */
    public final SmartReplyResultNative generateReplies(
            List<ReplyContextElementNative> messages,
            SmartReplyOptions options) {
        // Requires load() to have run with no release() since; otherwise checkNotNull throws a
        // NullPointerException.
        return Preconditions.checkNotNull(engine).suggest(messages, options);
    }
}
