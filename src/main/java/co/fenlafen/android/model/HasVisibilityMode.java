/*
 * Contract for models whose VisibilityMode can be read and replaced.
 */
package co.fenlafen.android.model;

public interface HasVisibilityMode {

    VisibilityMode getVisibilityMode();

    void setVisibilityMode(VisibilityMode visibilityMode);
}
