package com.google.mlkit.nl.smartreply.api;

import android.content.Context;

import com.google.android.gms.internal.mlkit_smart_reply.zzlu;
import com.google.android.gms.internal.mlkit_smart_reply.zzmf;
import com.google.android.gms.internal.mlkit_smart_reply.zzms;
import com.google.mlkit.common.sdkinternal.LazyInstanceMap;

/** Map holding smart reply model resources per variant. */
public final class SmartReplyModelMap extends LazyInstanceMap<String, SmartReplyModelResource> {

    public SmartReplyModelMap(Context context, zzms modelOptions) {
        this.context = context;
        this.modelOptions = modelOptions;
        // Every resource this map creates receives this logger.
        this.logger = zzmf.zzb("smart-reply");
    }

    /**
     * LazyInstanceMap calls this to build the resource for a variant. The resource is only
     * constructed here and not loaded.
     */
    @Override
    protected final SmartReplyModelResource create(String variant) {
        SmartReplyModelResource model = new SmartReplyModelResource(
                context, modelOptions, logger, variant);
        return model;
    }

    /** Options for loading the Smart reply model. */
    private final zzms modelOptions;

    /** Application context. */
    private final Context context;

    /* The logger to report smart reply metrics. */
    private final zzlu logger;

}
