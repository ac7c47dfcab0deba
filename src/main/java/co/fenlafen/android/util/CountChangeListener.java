package co.fenlafen.android.util;

/**
 * Receives notification when there's a change in the count of some data
 */
public interface CountChangeListener {
    /**
     * Called with the new count after it changes.
     */
    void onCountChange(int count);
}
