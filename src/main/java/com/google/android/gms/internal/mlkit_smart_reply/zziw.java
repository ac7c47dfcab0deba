package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Kind of SDK a logged event comes from; the smart reply code logs every event as TYPE_THICK.
 */
public enum zziw {
    /**
     * The only constant, so any sdk type that is not null is this one.
     */
    TYPE_THICK
}
