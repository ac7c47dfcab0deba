/*
 * Runs one reply-generation request as a Callable, so an executor can invoke the model resource
 * with a fixed context list and get back the native result.
 */
package com.google.mlkit.nl.smartreply;

import com.google.mlkit.nl.smartreply.api.ReplyContextElementNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyModelResource;
import com.google.mlkit.nl.smartreply.api.SmartReplyOptionsFactory;
import com.google.mlkit.nl.smartreply.api.SmartReplyResultNative;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * GenerateReplyCallable, a thin wrapper around the call to the JNI API.
 */
public final class GenerateReplyCallable implements Callable<SmartReplyResultNative> {

    public final SmartReplyModelResource model;
    public final List<ReplyContextElementNative> context;

    public GenerateReplyCallable(SmartReplyModelResource model,
                                   List<ReplyContextElementNative> context) {
         this.model = model;
         this.context = context;
    }

    @Override
    public final SmartReplyResultNative call() {
       int flags = SmartReplyGeneratorImpl.zza;
       // createOptions ignores its argument and always asks for three suggestions; generateReplies
       // throws if the model has not been loaded, because its engine stays null until load() runs.
       return model.generateReplies(
              context, SmartReplyOptionsFactory.createOptions(3));
    }
}
