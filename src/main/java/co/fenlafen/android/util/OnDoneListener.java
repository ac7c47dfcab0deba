/*
 * Callback signalled once work is done, carrying no result.
 */
package co.fenlafen.android.util;

public interface OnDoneListener {

    void onDone();
}
