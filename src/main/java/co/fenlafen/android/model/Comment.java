/*
 * A comment on an entity, stored in Firebase, with separate creator and author users and an
 * identity mode. newComment fills in the send time, text and mode. The two getters resolve which
 * user to show and parse the stored type text.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import lombok.Data;

@Data
@IgnoreExtraProperties
public class Comment implements HasId, HasIdentityMode {

    /**
     * sentAt is taken from the device clock in milliseconds, not from the server.
     */
    public static Comment newComment(String text, IdentityMode identityMode) {
        Comment comment = new Comment();
        comment.setSentAt(System.currentTimeMillis());
        comment.setText(text);
        comment.setIdentityMode(identityMode);
        return comment;
    }

    private String id;

    private String entityId;

    private String commentType;

    private User creator;

    private User author;

    private IdentityMode identityMode;

    private String text;

    private Reward reward;

    private String refBountyId;

    private long sentAt;

    /**
     * Boxed so that it can stay null until the comment is edited, unlike sentAt.
     */
    private Long editedAt;

    @Exclude
    @NonNull
    public User getDisplayAuthor(boolean stubAnonymousAuthor) {
        if (stubAnonymousAuthor) {
            return User.ensureUser(creator);
        }

        return User.ensureUser(null == author ? creator : author);
    }

    @Exclude
    @NonNull
    public EntityType getEntityTypeAsEnum() {
        return EntityType.asEnum(commentType);
    }

}
