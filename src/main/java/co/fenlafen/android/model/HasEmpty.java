/*
 * Contract for models that report an emptiness flag through isEmpty.
 */
package co.fenlafen.android.model;

public interface HasEmpty {
    boolean isEmpty();
}
