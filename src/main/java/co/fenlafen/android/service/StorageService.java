/*
 * Builds Firebase Storage references for uploads without uploading anything itself. Every path
 * starts at uploads/ followed by an id taken from the user service. The entity part comes next:
 * bounties/<id>, bounties/<id>/responses/<id>, or users/<id>. A per-type folder and the file name
 * finish the path.
 */
package co.fenlafen.android.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.EntityType;
import co.fenlafen.android.model.HasAttachments;
import co.fenlafen.android.util.ObjectUtil;

import com.google.firebase.storage.StorageReference;

public class StorageService extends BaseService {
    /**
     * These names are fixed path segments; renaming one changes where new references point.
     */
    private final static String AUDIOS_DIR = "audios";
    private final static String BOUNTIES_DIR = "bounties";
    private final static String DOCS_DIR = "docs";
    private final static String PICTURES_DIR = "pictures";
    private final static String RESPONSES_DIR = "responses";
    private final static String UPLOADS_DIR = "uploads";
    private final static String USERS_DIR = "users";
    private final static String VIDEOS_DIR = "videos";

    StorageService(@NonNull Services services) {
        super(services);
    }

    private @NonNull StorageReference getStorageRef() {
        return getServices().getFirebaseStorage().getReference();
    }

    /**
     * RESPONSE uses level2Id as the response id, so callers must pass one for it, while the other
     * cases ignore it. For example, BOUNTY with level1Id b1 gives uploads/<id>/bounties/b1. Any
     * other entity type throws IllegalArgumentException.
     */
    private @NonNull StorageReference getUploadRef(@NonNull EntityType entityType, @NonNull String level1Id, @Nullable String level2Id) {
        switch (entityType) {
            case BOUNTY:
                return getUploadsRef().child(BOUNTIES_DIR).child(level1Id);
            case RESPONSE:
                return getUploadsRef().child(BOUNTIES_DIR).child(level1Id).child(RESPONSES_DIR).child(level2Id);
            case USER:
                return getUploadsRef().child(USERS_DIR).child(level1Id);
            default:
                throw new IllegalArgumentException("Upload to " + entityType + " not yet supported");
        }
    }

    private @NonNull StorageReference getUploadRef(@NonNull HasAttachments hasAttachments) {
        return getUploadRef(hasAttachments.getEntityType(), hasAttachments.getLevel1Id(), hasAttachments.getLevel2Id());
    }

    private @NonNull StorageReference getUploadsRef() {
        // The folder id is chosen by firstNonNull between the owner id from getMyOwnerIdOpt() and
        // this user's own id from getMyUserId().
        final String myUserId = ObjectUtil.firstNonNull(getServices().getUserService().getMyOwnerIdOpt(), getMyUserId());
        return getStorageRef()
                .child(UPLOADS_DIR)
                .child(myUserId);
    }

    /**
     * GIF and IMAGE map to pictures, VIDEO to videos, AUDIO to audios, and FILE, PDF and OTHER to
     * docs. For example, IMAGE on response r1 of bounty b1 with a.jpg gives
     * uploads/<id>/bounties/b1/responses/r1/pictures/a.jpg. An unlisted type throws before any
     * path is resolved.
     */
    public @NonNull StorageReference getAttachmentStorageRef(@NonNull HasAttachments hasAttachments,
                                        @NonNull Attachments.Attachment.AttachmentType attachmentType, @NonNull String fileName) {
        final String typeDir;
        final StorageReference typeRef;
        switch (attachmentType) {
            case GIF:
            case IMAGE:
                typeRef = getUploadRef(hasAttachments);
                typeDir = PICTURES_DIR;
                break;
            case VIDEO:
                typeRef = getUploadRef(hasAttachments);
                typeDir = VIDEOS_DIR;
                break;
            case AUDIO:
                typeRef = getUploadRef(hasAttachments);
                typeDir = AUDIOS_DIR;
                break;
            case FILE:
            case PDF:
            case OTHER:
                typeRef = getUploadRef(hasAttachments);
                typeDir = DOCS_DIR;
                break;
            default:
                throw new IllegalArgumentException("Attachment type " + attachmentType + " upload not supported");
        }
        return typeRef
                .child(typeDir)
                .child(fileName);
    }

    /**
     * Always targets the bounty-level docs folder,
     * uploads/<id>/bounties/<bountyId>/docs/<fileName>, which is the same place FILE, PDF and
     * OTHER attachments on that bounty go.
     */
    public @NonNull StorageReference getDocumentStorageRef(@NonNull String bountyId, @NonNull String fileName) {
        return getUploadRef(EntityType.BOUNTY, bountyId, null)
                .child(DOCS_DIR)
                .child(fileName);
    }
}
