/*
 * Declares an empty class with no fields or methods.
 */
package com.google.mlkit.nl.smartreply.api;

public final class SmartReplyParams {

}
