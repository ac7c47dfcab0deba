/*
 * Contract for models with a liked flag, set through a no-argument setter.
 */
package co.fenlafen.android.model;

public interface HasLikes {
    boolean isLiked();

    void setLiked();

}
