/*
 * Wraps one chat message so it can be handled through HasAttachments. The constructor derives the
 * message's attachments from its text and splits the inline ones into a YouTube list and a
 * non-YouTube list, which ChatMessageHolder renders. The identity getters map the message onto the
 * interface: entity type CHAT, the message id as level 1 and the author id as level 2. Lombok's
 * @Data supplies the list getters plus equals, hashCode and toString.
 */
package co.fenlafen.android.chat;

import co.fenlafen.android.model.AttachmentIdUtil;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.ChatMessage;
import co.fenlafen.android.model.EntityType;
import co.fenlafen.android.model.HasAttachments;
import co.fenlafen.android.model.User;

import java.util.Collections;
import java.util.List;

import lombok.Data;

/**
 * Attachments of a chat message.
 */
@Data
public class ChatMessageAttachments implements HasAttachments {
    private final ChatMessage chatMessage;
    private Attachments attachments;
    /** All inline attachments except Youtube ones. */
    private final List<Attachments.Attachment> inlineAttachments;
    /** Inline Youtube attachments. */
    private final List<Attachments.Attachment> youtubeAttachments;

    public ChatMessageAttachments(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
        // getEffectiveAttachments may return null; both lists then fall back to immutable empty
        // lists.
        this.attachments = new Attachments().getEffectiveAttachments(chatMessage.getMsg());
        this.inlineAttachments = attachments == null
                ? Collections.emptyList()
                : attachments.getAttachments(
                        Attachments.Attachment.DisplayStyle.INLINE,
                        Attachments.Attachment.AttachmentType.allExcept(Attachments.Attachment.AttachmentType.YOUTUBE));
        this.youtubeAttachments = attachments == null
                ? Collections.emptyList()
                : attachments.getAttachments(
                        Attachments.Attachment.DisplayStyle.INLINE,
                        Attachments.Attachment.AttachmentType.YOUTUBE);
    }

    /* Property methods below represent {@link HasAttachments} abstractions. */

    @Override
    public EntityType getEntityType() {
        return EntityType.CHAT;
    }

    @Override
    public String getEntityId() {
        // The entity id comes from AttachmentIdUtil applied to this wrapper, not from the message
        // itself.
        return AttachmentIdUtil.firstAttachmentId(this);
    }

    @Override
    public String getLevel1Id() {
        return chatMessage.getId();
    }

    @Override
    public String getLevel2Id() {
        return chatMessage.getAuthorId();
    }

    @Override
    public User getCreator() {
        return chatMessage.getAuthor();
    }

    @Override
    public Attachments getAttachments() {
        return attachments;
    }

    @Override
    public void setAttachments(Attachments attachments) {
        this.attachments = attachments;
    }

    /**
     * Convenience method.
     *
     * @return true if the chat message has inline or Youtube attachments.
     */
    public boolean hasAttachments() {
        // False when both lists are empty, including when the message text yielded no attachments
        // at all.
        return !inlineAttachments.isEmpty() || !youtubeAttachments.isEmpty();
    }
}
