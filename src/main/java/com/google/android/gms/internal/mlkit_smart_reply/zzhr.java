/*
 * Describes how five log-record types are encoded, for any EncoderConfig. Each field descriptor
 * pairs a JSON name with a protobuf number, stored as a zzas property that zzax reads back when
 * writing the key. The encoder lambdas read each record's getters in order and add them under
 * those descriptors; configure registers one lambda per record class. Numbers restart at 1 within
 * each record type, because each is its own message.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.lang.annotation.Annotation;

/**
 * Registers the encoders of the log records ({@link zzjb} and the records it holds) on a JSON or
 * protobuf encoder builder. Each field has a name for JSON and its {@link zzas} number for
 * protobuf, the same number its getter carries.
 */
public final class zzhr implements Configurator {

    /**
     * Shared instance; the constructor does nothing, so creating it before the descriptors below
     * are initialized is harmless.
     */
    public static final Configurator zza = new zzhr();

    /**
     * Fields of zzjb, the top-level event.
     */
    private static final FieldDescriptor EVENT_SDK_TYPE = zzb("sdkType", 1);
    private static final FieldDescriptor EVENT_NAME = zzb("eventName", 2);
    private static final FieldDescriptor EVENT_SYSTEM_INFO = zzb("systemInfo", 3);
    private static final FieldDescriptor EVENT_SMART_REPLY = zzb("smartReplyEvent", 4);
    private static final FieldDescriptor EVENT_INSTALLATION_ID = zzb("installationIdEvent", 5);

    /**
     * Fields of zzks; the numbers skip 3, 6 and 7, so no field is written under those.
     */
    private static final FieldDescriptor INFO_APP_ID = zzb("appId", 1);
    private static final FieldDescriptor INFO_APP_VERSION = zzb("appVersion", 2);
    private static final FieldDescriptor INFO_LIBRARY_VERSION = zzb("libraryVersion", 4);
    private static final FieldDescriptor INFO_NAME = zzb("name", 5);
    private static final FieldDescriptor INFO_LANGUAGES = zzb("languages", 8);
    private static final FieldDescriptor INFO_INSTANCE_ID = zzb("instanceId", 9);
    private static final FieldDescriptor INFO_ENABLED = zzb("enabled", 10);
    private static final FieldDescriptor INFO_DEBUG = zzb("debug", 11);
    private static final FieldDescriptor INFO_VERBOSE = zzb("verbose", 12);
    private static final FieldDescriptor INFO_PRIORITY = zzb("priority", 13);

    /**
     * Fields of zzkf.
     */
    private static final FieldDescriptor REPLY_AVOIDLIST_STATUS = zzb("avoidlistStatus", 1);
    private static final FieldDescriptor REPLY_REQUEST_STATS = zzb("requestStats", 2);
    private static final FieldDescriptor REPLY_STATUS = zzb("status", 3);
    private static final FieldDescriptor REPLY_SUGGESTION_COUNT = zzb("suggestionCount", 4);

    /**
     * Fields of zziq.
     */
    private static final FieldDescriptor STATS_DURATION = zzb("durationMs", 1);
    private static final FieldDescriptor STATS_ERROR_CODE = zzb("errorCode", 2);
    private static final FieldDescriptor STATS_FLAG1 = zzb("flag1", 3);
    private static final FieldDescriptor STATS_FLAG2 = zzb("flag2", 4);
    private static final FieldDescriptor STATS_DOWNLOAD_PERFORMED = zzb("downloadPerformed", 5);

    /**
     * Fields of zzko; durationMs reuses a name from zziq, which is fine because each record is a
     * separate message.
     */
    private static final FieldDescriptor INSTALL_DURATION = zzb("durationMs", 1);
    private static final FieldDescriptor INSTALL_ERRORS = zzb("errors", 2);
    private static final FieldDescriptor INSTALL_SECONDARY_ERRORS = zzb("secondaryErrors", 3);
    private static final FieldDescriptor INSTALL_FINAL_ERRORS = zzb("finalErrors", 4);
    private static final FieldDescriptor INSTALL_STATUS_CODE = zzb("statusCode", 5);

    private zzhr() {
    }

    /** A field descriptor carrying its protobuf number as a {@link zzas} property. */
    private static FieldDescriptor zzb(String name, int number) {
        // The annotation interface zzas is implemented by hand so the number can be attached at
        // runtime without a getter to annotate.
        zzas tag = new zzas() {
            @Override
            public int zza() {
                return number;
            }

            @Override
            public Class<? extends Annotation> annotationType() {
                // The descriptor builder files a property under its annotationType(), which is how
                // zzax's getProperty(zzas.class) finds this object.
                return zzas.class;
            }
        };
        return FieldDescriptor.builder(name).withProperty(tag).build();
    }

    /**
     * Nested records such as systemInfo and smartReplyEvent go through the plain add, so zzax
     * encodes them as embedded messages with their own registered encoders; a null one is left
     * out.
     */
    private static final ObjectEncoder<zzjb> EVENT_ENCODER = (event, context) -> context
            .add(EVENT_SDK_TYPE, event.zza())
            .add(EVENT_NAME, event.zzb())
            .add(EVENT_SYSTEM_INFO, event.zze())
            .add(EVENT_SMART_REPLY, event.zzc())
            .add(EVENT_INSTALLATION_ID, event.zzd());

    /**
     * Write order follows the chained calls, not the field numbers, so languages, number 8, is
     * written right after name, number 5.
     */
    private static final ObjectEncoder<zzks> INFO_ENCODER = (info, context) -> context
            .add(INFO_APP_ID, info.zzf())
            .add(INFO_APP_VERSION, info.zzg())
            .add(INFO_LIBRARY_VERSION, info.zzi())
            .add(INFO_NAME, info.zzj())
            .add(INFO_LANGUAGES, info.zza())
            .add(INFO_INSTANCE_ID, info.zzh())
            .add(INFO_ENABLED, info.zzb())
            .add(INFO_DEBUG, info.zzd())
            .add(INFO_VERBOSE, info.zzc())
            .add(INFO_PRIORITY, info.zze());

    /**
     * Values pass through zzax's overloads, so a getter returning an enum is encoded by ordinal
     * and a boolean as 0 or 1.
     */
    private static final ObjectEncoder<zzkf> REPLY_ENCODER = (reply, context) -> context
            .add(REPLY_AVOIDLIST_STATUS, reply.zza())
            .add(REPLY_REQUEST_STATS, reply.zzb())
            .add(REPLY_STATUS, reply.zzc())
            .add(REPLY_SUGGESTION_COUNT, reply.zzd());

    /**
     * A zziq value is what REPLY_REQUEST_STATS carries inside a zzkf.
     */
    private static final ObjectEncoder<zziq> STATS_ENCODER = (stats, context) -> context
            .add(STATS_DURATION, stats.zza())
            .add(STATS_ERROR_CODE, stats.zzb())
            .add(STATS_FLAG1, stats.zzc())
            .add(STATS_FLAG2, stats.zzd())
            .add(STATS_DOWNLOAD_PERFORMED, stats.zze());

    /**
     * A collection value here, such as errors, becomes one repeated field entry per element in
     * protobuf.
     */
    private static final ObjectEncoder<zzko> INSTALL_ENCODER = (install, context) -> context
            .add(INSTALL_DURATION, install.zza())
            .add(INSTALL_ERRORS, install.zzb())
            .add(INSTALL_SECONDARY_ERRORS, install.zzc())
            .add(INSTALL_FINAL_ERRORS, install.zzd())
            .add(INSTALL_STATUS_CODE, install.zze());

    @Override
    public final void configure(EncoderConfig<?> config) {
        // Registration is keyed by exact class, so each record class needs its own entry; with
        // zzaw, a repeated registration replaces the earlier encoder.
        config.registerEncoder(zzjb.class, EVENT_ENCODER);
        config.registerEncoder(zzks.class, INFO_ENCODER);
        config.registerEncoder(zzkf.class, REPLY_ENCODER);
        config.registerEncoder(zziq.class, STATS_ENCODER);
        config.registerEncoder(zzko.class, INSTALL_ENCODER);
    }
}
