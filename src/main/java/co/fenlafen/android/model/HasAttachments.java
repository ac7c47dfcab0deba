/*
 * Contract for models that hold Attachments and expose their creator, entity type and ids.
 */
package co.fenlafen.android.model;

public interface HasAttachments {

    Attachments getAttachments();

    void setAttachments(Attachments attachments);

    User getCreator();

    EntityType getEntityType();

    String getLevel1Id();

    String getLevel2Id();

    String getEntityId();
}
