/*
 * Callback that receives a result of type T once work completes.
 */
package co.fenlafen.android.util;

public interface OnCompleteListener<T> {

    void onComplete(T result);
}
