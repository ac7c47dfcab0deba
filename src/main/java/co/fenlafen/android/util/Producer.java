/*
 * Supplies a value of type T each time get() is called.
 */
package co.fenlafen.android.util;

public interface Producer<T> {
    T get();
}
