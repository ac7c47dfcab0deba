package co.fenlafen.android.model;

/**
 * Entities that carry pinned and edited timestamps.
 */
@SuppressWarnings("unused")
public interface HasTags {

    void setPinnedAt(Long pinnedAt);

    Long getPinnedAt();

    Long getEditedAt();

    void setEditedAt(Long editedAt);

}
