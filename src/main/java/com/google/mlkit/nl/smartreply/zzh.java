package com.google.mlkit.nl.smartreply;

/**
 * Type of the unused third parameter of the {@link SmartReplyGeneratorOptions} constructor; callers
 * always pass null, so it is never instantiated.
 */
final class zzh {

    /**
     * The constructor is private and there is no factory, so no instance can exist.
     */
    private zzh() {
    }
}
