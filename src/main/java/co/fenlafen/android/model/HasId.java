package co.fenlafen.android.model;

/**
 * A set of objects which have IDs
 */
@SuppressWarnings("unused")
public interface HasId {
    /**
     * Implementations may exclude the id from stored data.
     */
    String getId();
    void setId(String id);
}
