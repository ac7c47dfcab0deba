/*
 * Small working replacement of Firebase Realtime Database's IgnoreExtraProperties (see
 * FirebaseDatabase).
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Data keys that the class has no setter or field for are then skipped without a warning.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
