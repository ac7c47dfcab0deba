/*
 * Contract for models with a favorite flag, set through a no-argument setter.
 */
package co.fenlafen.android.model;

public interface HasFavorite {
    boolean isFavorite();

    void setFavorite();
}
