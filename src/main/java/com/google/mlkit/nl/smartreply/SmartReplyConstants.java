/*
 * Declares an empty class with no fields or methods.
 */
package com.google.mlkit.nl.smartreply;

public final class SmartReplyConstants {
}
