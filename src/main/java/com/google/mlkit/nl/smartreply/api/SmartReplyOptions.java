package com.google.mlkit.nl.smartreply.api;

/**
 * Options to configure the SmartReply suggestion request.
 */
public final class SmartReplyOptions {

    /** Creates new SmartReplyOptions. */
    SmartReplyOptions(int numberOfSuggestions,
                        SmartReplyParams params) {}
}
