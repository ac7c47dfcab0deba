/*
 * Picks an attachment id by passing the level-2 id, then the level-1 id, to
 * ObjectUtil.firstNonNull.
 */
package co.fenlafen.android.model;

import co.fenlafen.android.util.ObjectUtil;

public final class AttachmentIdUtil {
    public static String firstAttachmentId(HasAttachments ha) {
        return ObjectUtil.firstNonNull(ha.getLevel2Id(), ha.getLevel1Id());
    }
}
