/*
 * Base for attachment holders owned by the signed-in user. The creator is looked up from the user
 * service on each call, the entity id comes from the first attachment id, the entity type is fixed
 * to USER and no level-2 id is given.
 */
package co.fenlafen.android.util;

import co.fenlafen.android.model.AttachmentIdUtil;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.EntityType;
import co.fenlafen.android.model.HasAttachments;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;

import lombok.Data;

@Data
public abstract class OwnAttachment implements HasAttachments {

    private Attachments attachments;

    @Override
    public User getCreator() {
        return Services.get().getUserService().getMyUser();
    }

    @Override
    public String getEntityId() {
        return AttachmentIdUtil.firstAttachmentId(this);
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.USER;
    }

    @Override
    public String getLevel2Id() {
        return null;
    }
}
