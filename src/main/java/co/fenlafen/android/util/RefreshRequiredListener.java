/*
 * Callback with one no-argument method that signals a refresh is needed.
 */
package co.fenlafen.android.util;

public interface RefreshRequiredListener {
    void onRefreshRequired();
}
