package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Outcome of a smart reply prediction as logged; the first four follow the native status codes 0
 * to 3, the last is logged when the conversation's language is not supported.
 */
public enum zzke {
    /**
     * Keep the first four in this order, because they follow native status codes 0 to 3.
     */
    NO_ERROR,
    STATUS_SENSITIVE_TOPIC,
    STATUS_QUALITY_THRESHOLDED,
    STATUS_INTERNAL_ERROR,
    STATUS_NOT_SUPPORTED_LANGUAGE
}
