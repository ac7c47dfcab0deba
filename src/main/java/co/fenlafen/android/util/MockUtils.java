/*
 * Declares an empty public class with no fields or methods.
 */
package co.fenlafen.android.util;

public class MockUtils {
}
