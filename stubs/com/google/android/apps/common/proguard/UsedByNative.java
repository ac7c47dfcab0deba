package com.google.android.apps.common.proguard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for Google's proguard annotation UsedByNative (not served): marks a class or member that
 * native code reaches by name; the value names the native source file.
 */
@Retention(RetentionPolicy.CLASS)
public @interface UsedByNative {
    String value();
}
