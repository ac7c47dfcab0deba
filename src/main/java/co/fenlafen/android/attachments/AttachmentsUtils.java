/*
 * Static helpers for attachments held by a content object: they build the attachment container
 * when needed, filter and order attachment lists for previews, save and restore locally picked
 * attachments across instance state, and tie attachments to views. tagView and
 * getChildByAttachment use the same key: the action URL if it is non-empty, otherwise the id. The
 * two must stay in step, or lookups stop finding tagged views. setupListeners wraps the caller's
 * menu listener so that a removal is also sent to the service that matches the holder's runtime
 * type. It then attaches the preview click handler and, only for content owned by the current
 * user, the long-click menu.
 */
package co.fenlafen.android.attachments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.attachments.AttachmentMenuDialogFragment.AttachmentMenuOption;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Attachments.Attachment;
import co.fenlafen.android.model.Attachments.Attachment.AttachmentType;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.HasAttachments;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.PlayerActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Helpers for attachment lists and the views that show attachments
 */
public class AttachmentsUtils {

    public enum AttachmentCountConstraint {
        NONE,
        EXACTLY_ONE,
        AT_LEAST_ONE
    }

    /**
     * Never returns null. When the holder has no container, an empty one is created and stored
     * back on the holder, so later writes reach the holder's own container. The holder itself must
     * not be null, because it is dereferenced at once.
     */
    @NonNull
    public static Attachments ensureAttachments(HasAttachments hasAttachments) {
        Attachments attachments = hasAttachments.getAttachments();

        if (attachments == null) {
            attachments = new Attachments();
            hasAttachments.setAttachments(attachments);
        }

        return attachments;
    }

    /**
     * Keeps each attachment whose meaning equals any of the given meanings, then sorts by the
     * order Attachment defines. A null or empty input returns the shared immutable empty list, so
     * callers must not add to it. Otherwise a new mutable list is returned. With no meanings
     * passed, nothing matches and the result is empty.
     */
    @NonNull
    public static List<Attachment> filterAttachmentsByMeaning(@Nullable Collection<Attachments.Attachment> attachmentsItem,
                                                              Attachment.Meaning... meanings) {
        if (attachmentsItem == null || attachmentsItem.isEmpty()) {
            return Collections.emptyList();
        }

        List<Attachments.Attachment> filteredAttachments = new ArrayList<>();

        for (Attachments.Attachment attachment : attachmentsItem) {
            for (Attachment.Meaning filterMeaning : meanings) {
                if (filterMeaning == attachment.getMeaningAsEnum()) {
                    filteredAttachments.add(attachment);
                    // Stops at the first match, so an attachment is added only once even if the
                    // same meaning is passed twice.
                    break;
                }
            }
        }

        Collections.sort(filteredAttachments);

        return filteredAttachments;
    }

    /**
     * Null-safe entry point: a missing container or a missing map gives an empty list, and
     * otherwise the map's values are filtered.
     */
    @NonNull
    public static List<Attachments.Attachment> getAttachmentsByMeaning(@Nullable Attachments attachments,
                                                                       Attachment.Meaning... filterMeanings) {
        if (attachments == null || attachments.getAttachments() == null) {
            return Collections.emptyList();
        }

        return filterAttachmentsByMeaning(attachments.getAttachments().values(), filterMeanings);
    }

    /**
     * Builds the preview order: inline attachments first, then simple ones, then a synthetic IMAGE
     * entry for withMainImage when the container has no attachment with that URL. The entry that
     * matches the main URL is then moved to the front. Example: inline [A], simple [B], and the
     * main URL belongs to B, giving [A, B] and then [B, A]. If the main URL is unknown, the
     * synthetic image is appended and then moved to index 0.
     */
    @NonNull
    public static List<Attachments.Attachment> getAttachmentsList(@Nullable Attachments attachments,
                                                                  @Nullable String withMainImage) {
        List<Attachments.Attachment> previewAttachments = new ArrayList<>();
        if (attachments != null) {
            previewAttachments.addAll(attachments.getInlineAttachments());
            previewAttachments.addAll(attachments.getSimpleAttachments());
        }

        if (withMainImage != null && (attachments == null || attachments.getByUrl(withMainImage) == null)) {
            // The synthetic attachment carries only a URL and the IMAGE type, with no id or
            // meaning.
            Attachment imageAttachment = new Attachment();
            imageAttachment.setUrl(withMainImage);
            imageAttachment.setType(Attachment.AttachmentType.IMAGE.toString());
            previewAttachments.add(imageAttachment);
        }

        // A single-item list needs no reordering.
        if (previewAttachments.size() > 1 && withMainImage != null) {
            int mainImageIndex = indexOf(previewAttachments, withMainImage);
            // An index of 0 is already at the front, and -1 means no entry reports that URL.
            if (mainImageIndex > 0) {
                // move the main attachment to the beginning of the list
                Attachment mainAttachment = previewAttachments.get(mainImageIndex);
                previewAttachments.remove(mainImageIndex);
                previewAttachments.add(0, mainAttachment);
            }
        }

        return previewAttachments;
    }

    /**
     * Returns the first child whose String tag equals the attachment's key, or null. If the action
     * URL and the id are both empty, the key is null and never equals a String tag, so nothing is
     * found. Children without a tag or with a non-String tag are skipped.
     */
    public static View getChildByAttachment(@NonNull ViewGroup attachmentsLayout,
                                            @NonNull Attachment attachment) {
        if (attachmentsLayout.getChildCount() == 0) {
            return null;
        }

        String attachmentKey = StringUtils.firstNonEmpty(attachment.getActionUrl(), attachment.getId());
        for (int i = 0; i < attachmentsLayout.getChildCount(); i++) {
            View child = attachmentsLayout.getChildAt(i);
            if (child == null ||
                    !(child.getTag() instanceof String) ||
                    !StringUtils.equals(attachmentKey, (String) child.getTag())) {
                continue;
            }

            return child;
        }

        return null;
    }

    /**
     * Because the filtered list is sorted, this is the lowest attachment in Attachment's order
     * among those with that meaning, or null if none.
     */
    @Nullable
    public static Attachments.Attachment getFirstAttachmentByMeaning(@Nullable Attachments attachments,
                                                                     @NonNull Attachment.Meaning filterMeanings) {
        List<Attachments.Attachment> attachmentsList = getAttachmentsByMeaning(attachments, filterMeanings);
        if (attachmentsList.isEmpty()) {
            return null;
        }

        return attachmentsList.get(0);
    }

    /**
     * Linear scan using hasUrl; returns -1 when no attachment matches.
     */
    private static int indexOf(@NonNull List<Attachments.Attachment> attachments,
                               String withUrl) {
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).hasUrl(withUrl)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A null holder or a holder without a creator counts as owned by the current user, so
     * owner-only actions such as the long-click menu are enabled. Otherwise the user service
     * decides from the creator.
     */
    private static boolean isMine(@Nullable HasAttachments hasAttachments) {
        if (hasAttachments == null || hasAttachments.getCreator() == null) {
            return true;
        }

        return Services.get().getUserService().isMe(hasAttachments.getCreator());
    }

    /**
     * Prepares a new attachment with the container's next id, meaning OTHER, INLINE display style
     * and the given visibility, falling back to ALL when it is null. The attachment is only
     * returned, not added to the container. Creating the container here can still change the
     * holder when it had none.
     */
    @NonNull
    public static Attachment newAttachment(@NonNull HasAttachments hasAttachments,
                                           @Nullable Attachment.Visibility visibility) {
        Attachments attachments = ensureAttachments(hasAttachments);
        String newAttachmentId = attachments.getNextAttachmentId();

        // A missing id is reported through AppUtil.handle, and the attachment is still built, with
        // a null id.
        if (newAttachmentId == null) {
            AppUtil.handle(new BaseService.ValidationException("Cannot assign attachment id"));
        }

        Attachment newAttachment = new Attachment();
        newAttachment.setId(newAttachmentId);
        newAttachment.setMeaning(Attachment.Meaning.OTHER.name());
        newAttachment.setVisibility(ObjectUtils.defaultIfNull(visibility, Attachment.Visibility.ALL).name());
        newAttachment.setDisplayStyle(Attachment.DisplayStyle.INLINE.name());

        return newAttachment;
    }

    /**
     * Only attachments with a local URI are written to the bundle. Attachments that exist only
     * remotely are left out, so they are not restored later.
     */
    public static void persistAttachments(@NonNull LinkedList<Attachment> attachments,
                                          @NonNull Bundle outState) {
        List<Attachment> savedAttachments = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (attachment.getLocalUri() != null) {
                savedAttachments.add(attachment);
            }
        }

        BundleUtil.addAttachmentsToBundle(outState, savedAttachments);

        Timber.d("persistAttachments [%d]", savedAttachments.size());
    }

    /**
     * Appends the saved attachments to the given list rather than replacing it, so calling this on
     * a non-empty list keeps the existing entries. A null state does nothing. The log line counts
     * the whole list after the append.
     */
    public static void restoreAttachments(@NonNull LinkedList<Attachment> attachments,
                                          Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        List<Attachment> savedAttachments = BundleUtil.getAttachmentsFromBundle(savedInstanceState);
        if (savedAttachments != null) {
            attachments.addAll(savedAttachments);
        }

        Timber.d("restoreAttachments [%d]", attachments.size());
    }

    /**
     * For every menu option other than REMOVE_FROM_ATTACHMENTS, the wrapper does nothing, so the
     * caller's listener never sees those options. For a removal, the caller's listener runs first.
     * Then, if the item has an id, the bounty, response or user service removes it; a profile is
     * removed by its user's id. Holders of any other type get no service call. An item without an
     * id still reaches the caller's listener, and then a warning toast is shown. The preview
     * always opens with a null screen name.
     */
    public static void setupListeners(@NonNull BaseActivity context,
                                      @NonNull ImageView attachmentView,
                                      @Nullable HasAttachments hasAttachments,
                                      @Nullable List<Attachment> mediaAttachments,
                                      @Nullable Attachment attachment,
                                      @NonNull OnAttachmentMenuListener<AttachmentMenuOption> onMenuListener,
                                      boolean setPreviewClickListener,
                                      boolean setLongClickListener) {

        OnAttachmentMenuListener<AttachmentMenuOption> menuListener = (option, attachmentItem) -> {
            if (option == AttachmentMenuOption.REMOVE_FROM_ATTACHMENTS) {
                onMenuListener.onMenuOption(option, attachmentItem);

                if (attachmentItem != null && attachmentItem.getId() != null) {
                    if (hasAttachments instanceof Bounty) {
                        Services.get()
                                .getBountyService()
                                .removeAttachment((Bounty) hasAttachments, attachmentItem);
                    } else if (hasAttachments instanceof BountyResponse) {
                        Services.get()
                                .getResponseService()
                                .removeAttachment((BountyResponse) hasAttachments, attachmentItem);
                    } else if (hasAttachments instanceof UserProfile) {
                        Services.get()
                                .getUserService()
                                .removeAttachment(((UserProfile) hasAttachments).getUser().getId(), attachmentItem);
                    }
                } else {
                    Salute.warn(context, "Cannot delete attachment, missing id", Toast.LENGTH_LONG);
                }
            }
        };

        // Ownership is worked out once, when the listeners are set up, not on each click.
        boolean ownedByMe = isMine(hasAttachments);

        if (setPreviewClickListener) {
            setupPreviewClickListener(context, attachmentView, null,
                    hasAttachments == null ? null : hasAttachments.getEntityId(), attachment, mediaAttachments,
                    ownedByMe, menuListener);
        }

        // The long-click menu, which offers removal, is attached only for owned content.
        if (setLongClickListener && ownedByMe) {
            setupPhotoLongClickListener(context, attachmentView, menuListener, attachment);
        }
    }

    /**
     * A long press opens the attachment menu. Whatever the dialog reports as the selection, the
     * attachment bound here is passed on. Returning true consumes the long press, so the normal
     * click does not also fire.
     */
    public static void setupPhotoLongClickListener(@NonNull BaseActivity activity,
                                                   @NonNull ImageView attachmentView,
                                                   @NonNull OnAttachmentMenuListener<AttachmentMenuOption> menuListener,
                                                   @NonNull Attachment attachment) {
        attachmentView.setOnLongClickListener(view -> {
            AttachmentMenuDialogFragment.show(activity,
                    (menuOption, selection) -> menuListener.onMenuOption(menuOption, attachment));
            return true;
        });
    }

    /**
     * The attachment type is read when the view is clicked, not when the listener is set. Images
     * and GIFs open the gallery with the whole media list. Video and audio open the player. Files
     * and PDFs are opened by URI, preferring the local URI over the remote URL. Any other type
     * does nothing.
     */
    public static void setupPreviewClickListener(@NonNull BaseActivity context,
                                                 @NonNull ImageView attachmentView,
                                                 @Nullable String screenName,
                                                 @Nullable String entityId,
                                                 @NonNull Attachment attachment,
                                                 @Nullable List<Attachment> mediaAttachments,
                                                 boolean forMe,
                                                 @NonNull OnAttachmentMenuListener<AttachmentMenuOption> menuListener) {
        attachmentView.setOnClickListener(view -> {
            AttachmentType type = attachment.getTypeAsEnum();
            switch (type) {
                case IMAGE:
                case GIF:
                    AttachmentsGalleryDialog.show(context, screenName, entityId, mediaAttachments,
                            attachment, forMe, menuListener);
                    break;
                case VIDEO:
                case AUDIO:
                    PlayerActivity.playAttachment(context, entityId, attachment);
                    break;
                case FILE:
                case PDF:
                    AppUtil.openFile(context, ObjectUtil.firstNonNull(attachment.getLocalUri(), attachment.getUrl()),
                            attachment.getMimeType());
                    break;
            }
        });
    }

    /**
     * Stores the lookup key used by getChildByAttachment. A null key leaves the view's tag null.
     */
    public static void tagView(@NonNull View view,
                               @NonNull Attachment attachment) {
        String attachmentKey = StringUtils.firstNonEmpty(attachment.getActionUrl(), attachment.getId());
        view.setTag(attachmentKey);
    }
}
