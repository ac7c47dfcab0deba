/*
 * Declares an empty final class that has no fields or methods.
 */
package co.fenlafen.android.ui;

public final class EmptyMarkerTwo {
}
