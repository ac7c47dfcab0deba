package com.google.android.gms.internal.mlkit_smart_reply;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Protobuf field number of a logged value: put on the getters of the log records and carried as a
 * property of their FieldDescriptors (see {@link zzhr}), from which {@link zzax} reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface zzas {

    /** The field number. */
    int zza();
}
