/*
 * Stand-in for Firebase Performance Monitoring's AddTrace: marks a method to be traced. Firebase's
 * Gradle plugin weaves the trace in; nothing reads the mark here.
 */
package com.google.firebase.perf.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface AddTrace {

    String name();

    boolean enabled() default true;
}
