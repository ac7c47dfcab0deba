package co.fenlafen.android.util;

/**
 * Implemented by pages whose content the host can replace with a fresh model.
 */
public interface Updatable<T> {
    /**
     * Called with the latest model; pages whose view is not there yet may ignore it.
     */
    void updateContent(T content);
}
