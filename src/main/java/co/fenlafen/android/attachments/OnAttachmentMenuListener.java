/*
 * Callback that receives a chosen menu option and the attachment it applies to.
 */
package co.fenlafen.android.attachments;

import co.fenlafen.android.model.Attachments;

public interface OnAttachmentMenuListener<T> {

    void onMenuOption(T menuOption, Attachments.Attachment attachment);
}
