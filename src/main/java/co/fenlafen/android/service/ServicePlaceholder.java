/*
 * Declares an empty final class with no fields or methods.
 */
package co.fenlafen.android.service;

public final class ServicePlaceholder { }
