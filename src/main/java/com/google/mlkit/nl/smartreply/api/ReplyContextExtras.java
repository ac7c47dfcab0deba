package com.google.mlkit.nl.smartreply.api;

/**
 * Container for extra elements in the contextual-reply interface.
 */
public final class ReplyContextExtras {

}
