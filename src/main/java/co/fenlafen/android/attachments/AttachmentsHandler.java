/*
 * Gathers attachments for an entity that holds them: camera photos, video and audio recordings,
 * gallery picks, picked documents, pasted links, and selected products or promotions. Every source
 * ends in addNewAttachment, which either queues the attachment in mAttachments and draws a
 * preview, or, in single-attachment mode, replaces the current one or uploads it at once. Capture
 * and picker intents come back through onActivityResult, and permission prompts come back through
 * onRequestPermissionsResult; the host must forward both calls. uploadNewAttachments drains the
 * queue one item per call, with addAttachment chaining to the next item until onComplete receives
 * null. onSaveInstanceState and onViewStateRestored carry the queue, the capture URIs and the
 * pending action across recreation of the host.
 */
package co.fenlafen.android.attachments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.HasAttachments;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.service.Analytics;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.MoreMenuAttachmentSource;
import co.fenlafen.android.ui.PreviewImageView;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppLinks;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.SelectableProductsDialog;
import co.fenlafen.android.util.SelectablePromotionDialog;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.storage.StorageReference;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * One instance serves one screen. When built from a fragment, permission requests and activity
 * launches go through that fragment, so their results reach the fragment's callbacks, which must
 * pass them on here.
 */
public class AttachmentsHandler {
    /**
     * Request codes that onActivityResult switches on. Capture and recording use the 10s, and
     * library and file picks use the 20s. Each code must differ from any other request code the
     * host forwards here.
     */
    private static final int REQUEST_CODE_PICTURE_FROM_CAMERA = 10;
    private static final int REQUEST_CODE_RECORD_VIDEO = 11;
    private static final int REQUEST_CODE_RECORD_AUDIO = 12;
    private static final int REQUEST_CODE_PICTURES_FROM_GALLERY = 20;
    private static final int REQUEST_CODE_VIDEO_FROM_GALLERY = 21;
    private static final int REQUEST_CODE_AUDIO_FROM_GALLERY = 22;
    private static final int REQUEST_CODE_ATTACH_FILE = 23;
    /**
     * Only this code makes onRequestPermissionsResult replay the pending action.
     */
    private static final int REQUEST_PERMISSIONS = 88;

    /** inner state */
    enum Action { TAKE_PICTURE, RECORD_VIDEO, RECORD_AUDIO, ADD_ATTACHMENT, PICK_FROM_GALLERY, ADD_LINK }
    /**
     * The action of the last click. It is kept so that onRequestPermissionsResult can replay it
     * once the missing permissions are granted.
     */
    private Action mAction;
    /**
     * Every value needs storage, CAMERA adds the camera and AUDIO adds the microphone. ATTACH
     * therefore needs storage alone, and video recording also uses CAMERA.
     */
    enum Permission { AUDIO, CAMERA, ATTACH;
        boolean isAudioNeeded() {
            return this == AUDIO;
        }

        boolean isCameraNeeded() {
            return this == CAMERA;
        }

        /**
         * True for all three values, so the storage pair is checked on every path.
         */
        boolean isStorageNeeded() {
            return this == AUDIO || this == CAMERA || this == ATTACH;
        }
    }
    /**
     * Set by hasRequiredPermissions and checked again by hasGrantedPermissions when the grant
     * result arrives.
     */
    private Permission mPermission;

    private final BaseActivity activity;
    /**
     * Null when built straight from an activity; then launches and permission requests go through
     * the activity instead.
     */
    private Fragment fragment;
    /**
     * The entity whose Attachments supply ids and order numbers, and which receives the uploaded
     * attachments.
     */
    private HasAttachments mHasAttachments;
    /**
     * Pending attachments in FIFO order. uploadNewAttachments polls the head, uploads it only if
     * it has a local URI, and adds the others to the entity as they are.
     */
    private final LinkedList<Attachments.Attachment> mAttachments = new LinkedList<>();
    /**
     * Output URIs returned by the AppUtil capture helpers. onActivityResult reads them, not the
     * result intent, for the camera and recorder request codes, so they must survive recreation.
     */
    private Uri mTakePhotoUri;
    private Uri mRecordedAudioUri;
    private Uri mRecordedVideoUri;

    /**
     * With EXACTLY_ONE, each new attachment replaces the previous one and its preview. With NONE,
     * which is the default, they accumulate.
     */
    private AttachmentsUtils.AttachmentCountConstraint mConstraint;
    // size of the preview images, the same for all the children
    private final int previewImageSize;
    /**
     * Horizontal row of preview thumbnails. It stays null under the menu-only setup, and
     * displayAttachmentPreview skips drawing in that case.
     */
    private LinearLayout mPreviewsContainer;

    /**
     * The fragment must already be attached, because the delegated constructor reads resources
     * from its activity, which is cast to BaseActivity.
     */
    public AttachmentsHandler(Fragment fragment) {
        this((BaseActivity) fragment.getActivity());
        this.fragment = fragment;
    }

    public AttachmentsHandler(BaseActivity activity) {
        this.activity = activity;
        // Used as both the width and the height of every preview thumbnail.
        this.previewImageSize = activity.getResources().getDimensionPixelSize(R.dimen.attachments_layout_height);

    }

    ///////////////////////////////////////////////////////////////////////////
    // singleAttachmentConsumer
    ///////////////////////////////////////////////////////////////////////////
    private BaseService.Consumer<Attachments.Attachment> singleAttachmentConsumer;
    /**
     * Passed to AttachmentsUtils.newAttachment for attachments built from links and uploads.
     */
    private Attachments.Attachment.Visibility visibility;
    /**
     * Set only by the menu-only setup. Each pick is then uploaded at once instead of being
     * previewed.
     */
    private boolean mAutoUploadSingleAttachment;

    /**
     * Numbers the attachment with the next order, appends it to the entity, then either ends the
     * single-attachment flow or continues the queue. In queue mode, uploading three files is a
     * chain: upload, addAttachment, uploadNewAttachments polls the next, and after the third the
     * empty queue hands onComplete a null.
     */
    private void addAttachment(@NonNull HasAttachments hasAttachments, @NonNull Attachments.Attachment attachment, BaseService.Consumer<Attachments.Attachment> onComplete) {
        final Attachments attachments = AttachmentsUtils.ensureAttachments(hasAttachments);

        Timber.i("addAttachments: %s", attachment);
        // The order is taken before the add, so each attachment gets the next slot after those
        // already present.
        attachment.setOrder(attachments.getNextOrder());
        attachments.add(attachment);

        // if we are dealing with a single-attachment flow
        if (singleAttachmentConsumer != null) {
            // trigger the consumer as we have the attachment object uploaded
            ObjectUtil.firstNonNull(onComplete, singleAttachmentConsumer).accept(attachment);
        } else {
            // if this is part of the attachment flows,
            // then continue to upload the next ones in the queue, just like calling back
            uploadNewAttachments(hasAttachments, onComplete);
        }
    }

    /**
     * Builds an IMAGE attachment that points at a remote image and carries a meaning and an action
     * URL. It has no local URI, so uploadNewAttachments adds it without uploading.
     */
    private void addCustomAttachment(String title, String imageUrl, Attachments.Attachment.Meaning meaning, String actionUrl) {
        Attachments attachments = AttachmentsUtils.ensureAttachments(mHasAttachments);
        // The id comes from the entity's Attachments, so an entity must already be set.
        String attachmentId = attachments.getNextAttachmentId();
        if (attachmentId == null) {
            AppUtil.handle(new BaseService.ValidationException("Cannot assign attachment id"));
        }
        Attachments.Attachment attachment = new Attachments.Attachment();
        attachment.setId(attachmentId);
        attachment.setTitle(title);
        attachment.setUrl(imageUrl);
        attachment.setType(Attachments.Attachment.AttachmentType.IMAGE.toString());
        attachment.setMeaning(meaning.toString());
        attachment.setActionUrl(actionUrl);

        addNewAttachment(attachment);
    }

    /**
     * Prefills the link dialog with a URL found on the clipboard, or with an empty string when
     * there is none. The false argument keeps the dialog from accepting empty input.
     */
    private void addLink() {
        URL url = AppUtil.getUrlFromClipboard(activity);
        String urlStr = url != null ? url.toString() : StringUtils.EMPTY;

        new MaterialDialog.Builder(activity)
                .title(R.string.add_link_title)
                .content(R.string.add_link_content)
                .input(activity.getString(R.string.add_link_hint), urlStr, false, (dialog, input) -> {
                    // trimToNull turns whitespace-only input into null. Any exception from
                    // building the URL, including for null, ends in an error toast and nothing is
                    // added.
                    String link = StringUtils.trimToNull(input.toString());
                    URL linkUrl;
                    try {
                        linkUrl = new URL(link);
                    } catch (Exception e) {
                        Salute.error(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    addLink(linkUrl);
                }).build().show();
    }

    /**
     * Asks the system service to resolve the URL, copies its URL, type, MIME type, size and covers
     * into a new attachment, and queues it with no local URI, so no upload follows.
     */
    private void addLink(@NonNull URL url) {
        Timber.i("addLink: trying to resolve the URL: %s", url);
        Services.get().getSystemService().resolveAttachment(url, result -> {
            Timber.i("addLink: resolved: %s", result);
            if (result.hasData()) {
                EdgeApiData.ResolveAttachmentResult r = result.getData();
                Attachments.Attachment attachment = AttachmentsUtils.newAttachment(mHasAttachments, visibility);
                attachment.setUrl(r.getUrl());
                attachment.setType(r.getType());
                attachment.setMimeType(r.getMimeType());
                attachment.setSize(r.getSize());
                attachment.setCoverList(r.getCovers());

                addNewAttachment(attachment);

            } else {
                // Reached when the service answers without data; nothing is queued.
                Salute.error(activity, "Cannot detect the attachment type", Toast.LENGTH_LONG).show();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Handling new files
    ///////////////////////////////////////////////////////////////////////////
    // accepts either the single uri of the intent or all the items of its clip data
    private void addNewAttachment(@Nullable Attachments.Attachment.AttachmentType type, @Nullable Intent intent) {
        // A picker can return OK with no intent, which is ignored here.
        if (intent == null) return;

        Uri attachmentUri = intent.getData();

        // A single data URI takes precedence. Clip data is only read when there is no data URI, as
        // with multi-select pickers, and each of its items becomes its own attachment.
        if (attachmentUri != null) {
            addNewAttachment(type, intent.getData());

        } else if (intent.getClipData() != null) {
            int i = 0;
            int nbrFiles = intent.getClipData().getItemCount();
            while (i < nbrFiles) {
                Uri uri = intent.getClipData().getItemAt(i).getUri();
                addNewAttachment(type, uri);
                i++;
            }
        }

    }

    // type is optional and can be null
    private void addNewAttachment(@Nullable Attachments.Attachment.AttachmentType type, @Nullable Uri uri) {
        // A capture URI that was never set, or a clip item without a URI, is skipped quietly.
        if (uri == null) return;
        Timber.d("addNewAttachment has permissions? %s", activity.checkCallingUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION));

        // by default we assume that if a mime-type is not set,
        // then it's an image
        String mimeType = null;
        // The MIME lookup runs only when the type is unknown or FILE. Example: a camera photo
        // arrives with a null type. If the resolver also gives null, asEnumByMime yields OTHER,
        // which is dropped, so firstNonNull(null, null, IMAGE) picks IMAGE.
        if (type == null || type == Attachments.Attachment.AttachmentType.FILE) {
            mimeType = activity.getContentResolver().getType(uri);
            // Precedence is MIME-derived type, then the given type, then IMAGE, so a FILE with an
            // unrecognised MIME type stays FILE (asEnumByMime gives OTHER for none or one it does
            // not know).
            final Attachments.Attachment.AttachmentType typeByMime = Attachments.Attachment.AttachmentType.asEnumByMime(mimeType);
            type = ObjectUtil.firstNonNull(
                    typeByMime != Attachments.Attachment.AttachmentType.OTHER ? typeByMime : null,
                    type,
                    Attachments.Attachment.AttachmentType.IMAGE
            );
            Timber.d("addNewAttachment type updated to %s from mimeType %s", type, mimeType);
        }

        // use a bunch of info to compile the attachment
        Attachments.Attachment attachment = new Attachments.Attachment();
        attachment.setType(type.name());
        // A local URI marks the attachment as one that uploadNewAttachments must process and
        // upload.
        attachment.setLocalUri(uri.toString());
        // The resolver's MIME type wins, and the extension of the URI is the fallback. For VIDEO
        // and AUDIO no lookup ran above, so the extension is the only source.
        attachment.setMimeType(ObjectUtil.firstNonNull(mimeType, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))));

        addNewAttachment(attachment);
    }

    /**
     * Routes a built attachment by mode: auto-upload, single replace, or queued. In every mode
     * except auto-upload the attachment is previewed.
     */
    private void addNewAttachment(Attachments.Attachment attachment) {
        Timber.i("addNewAttachment: %s", attachment);
        // when we are attaching single attachments, then we work in a different way.
        // if we are displaying only one per time and the user choose a second file,
        // then we must substitute the first one.
        // to uniform this behaviour even internally
        // we will maintain one only in the mAttachments array
        if (singleAttachmentConsumer != null) {
            // Queued and then uploaded right away, with the consumer as onComplete, so
            // addAttachment hands the uploaded attachment to the consumer.
            if (mAutoUploadSingleAttachment) {
                mAttachments.add(attachment);
                uploadNewAttachments(mHasAttachments, singleAttachmentConsumer);
            } else {
                // Single mode without auto-upload keeps at most one pending item. It swaps the
                // preview and tells the consumer about the local, not yet uploaded, attachment.
                ViewUtils.removeAllViews(mPreviewsContainer);
                mAttachments.clear();
                mAttachments.add(attachment);
                displayAttachmentPreview(attachment);
                singleAttachmentConsumer.accept(attachment);
            }
        } else {
            // Example: under EXACTLY_ONE, picking A and then B clears A and its preview, so only B
            // is pending.
            if (mConstraint == AttachmentsUtils.AttachmentCountConstraint.EXACTLY_ONE) {
                ViewUtils.removeAllViews(mPreviewsContainer);
                mAttachments.clear();
            }
            mAttachments.add(attachment);
            displayAttachmentPreview(attachment);
        }
    }

    /**
     * Replays the action recorded at click time. ADD_ATTACHMENT opens the full source menu,
     * because chooseAttachmentSource gets no options.
     */
    private void dispatchAction(Action action) {
        switch (action) {
            case TAKE_PICTURE: takePicture(); break;
            case RECORD_VIDEO: recordVideo(); break;
            case RECORD_AUDIO: recordAudio(); break;
            case ADD_ATTACHMENT: chooseAttachmentSource(); break;
            case PICK_FROM_GALLERY: pickFromGallery(); break;
            case ADD_LINK: addLink(); break;
        }
    }

    /////////////////////   Attachments   /////////////////////
    private void displayAttachmentPreview(@NonNull Attachments.Attachment attachment) {
        // the previews container is optional
        if (mPreviewsContainer == null) {
            return;
        }
        // Builds the thumbnail, sized previewImageSize square, with a spacing margin after it.
        ImageView imageView = PreviewImageView.createPreviewImageView(activity, attachment);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(previewImageSize, previewImageSize);
        layoutParams.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.spacing_mlarge));

        // update view
        AttachmentsUtils.tagView(imageView, attachment);
        mPreviewsContainer.addView(imageView, layoutParams);

        mPreviewsContainer.setVisibility(View.VISIBLE);


        // The only menu option handled is removal, which warns if the preview cannot be found.
        AttachmentsUtils.setupListeners(activity, imageView, mHasAttachments, mAttachments, attachment, (option, attach) -> {
            // if an option is selected, then dispatch the action
            if (option == AttachmentMenuDialogFragment.AttachmentMenuOption.REMOVE_FROM_ATTACHMENTS) {
                removeFromAttachments(attach, true);
            }
        }, true, true);
        ViewUtils.displayAttachment(activity, imageView, attachment, previewImageSize);
    }

    /**
     * Records the permission set, then lists what is missing. It returns true only when nothing is
     * missing. Otherwise it shows at most one rationale dialog, checked in the order camera,
     * audio, storage, whose OK requests every missing permission, or it requests them directly,
     * and it returns false. Example: ATTACH with read granted, write denied and no rationale due
     * requests only write. Cancel on a rationale dialog requests nothing.
     */
    private boolean hasRequiredPermissions(Permission permission) {
        mPermission = permission;
        // Both checks always run, but each counts only when the permission set needs it.
        boolean shouldCamera = ContextCompat.checkSelfPermission(activity, CAMERA) != PackageManager.PERMISSION_GRANTED;
        boolean shouldRecordAudio = ContextCompat.checkSelfPermission(activity, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;

        List<String> requiredPermissions = new ArrayList<>();
        if (permission.isCameraNeeded() && shouldCamera) {
            requiredPermissions.add(CAMERA);
        }
        if (permission.isAudioNeeded() && shouldRecordAudio) {
            requiredPermissions.add(RECORD_AUDIO);
        }
        if (permission.isStorageNeeded()) {
            if (ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(WRITE_EXTERNAL_STORAGE);
            }
        }
        if (requiredPermissions.isEmpty()) {
            return true;
        }

        // True once a rationale dialog is shown, which stops any later dialog or a second request.
        boolean fallback = false;
        if (requiredPermissions.contains(CAMERA)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, CAMERA)) {
                fallback = true;
                new MaterialDialog.Builder(activity)
                        .content(R.string.camera_permissions_rationale)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.ok)
                        .onPositive((dialog, which) -> requestPermissions(requiredPermissions))
                        .show();
            }
        }
        if (!fallback) {
            if (requiredPermissions.contains(RECORD_AUDIO)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, RECORD_AUDIO)) {
                    fallback = true;
                    new MaterialDialog.Builder(activity)
                            .content(R.string.audio_permissions_rationale)
                            .negativeText(R.string.cancel)
                            .positiveText(R.string.ok)
                            .onPositive((dialog, which) -> requestPermissions(requiredPermissions))
                            .show();
                }
            }
        }
        if (!fallback) {
            // && binds tighter than ||, so a rationale for either the write or the read permission
            // triggers the storage dialog.
            if (requiredPermissions.contains(WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(activity, WRITE_EXTERNAL_STORAGE)
                    || requiredPermissions.contains(READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(activity, READ_EXTERNAL_STORAGE)) {
                fallback = true;
                new MaterialDialog.Builder(activity)
                        .content(R.string.external_storage_permissions_rationale)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.ok)
                        .onPositive((dialog, which) -> requestPermissions(requiredPermissions))
                        .show();
            }
        }
        if (!fallback) {
            requestPermissions(requiredPermissions);
        }

        return false;
    }

    /**
     * ACTION_PICK over the image store. setFlags replaces any flags already set. The result
     * arrives with a null type, so the MIME type decides.
     */
    private void pickFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
        );
        startActivityForResult(i, REQUEST_CODE_PICTURES_FROM_GALLERY);
    }


    /**
     * For a Bounty, the first PRODUCT attachment is queued before the inline attachments, so its
     * preview comes first. The queue is not cleared first, and refreshContent then redraws every
     * pending item.
     */
    private void prefill() {
        if (mHasAttachments == null || mHasAttachments.getAttachments() == null) {
            return;
        }
        if (mHasAttachments instanceof Bounty) {
            Attachments.Attachment product = AttachmentsUtils.getFirstAttachmentByMeaning(mHasAttachments.getAttachments(), Attachments.Attachment.Meaning.PRODUCT);
            if (product != null) {
                mAttachments.add(product);
            }
        }
        mAttachments.addAll(mHasAttachments.getAttachments().getInlineAttachments());
        refreshContent();
    }

    /**
     * A fresh attachment takes its id from the entity, and the storage path comes from the entity,
     * the type and that id. Images are processed into a JPEG, and video and audio into a file with
     * a fixed MIME type, each with an optional cover. Document-like types upload the file as is.
     * WEBSITE and YOUTUBE upload nothing.
     */
    private void preprocessAndUploadAttachment(@NonNull HasAttachments hasAttachments, Uri uri, Attachments.Attachment.AttachmentType targetType, String mimeType, BaseService.Consumer<Attachments.Attachment> onComplete) {
        final Attachments.Attachment attachment = AttachmentsUtils.newAttachment(hasAttachments, visibility);
        StorageReference storageRef = Services.get().getStorageService().getAttachmentStorageRef(hasAttachments, targetType, attachment.getId());
        Timber.d("uploadAttachment to [%s]", storageRef);

        // The main file goes first. Any cover follows with the last argument set to true, which
        // marks it as the cover.
        final List<AppUtil.UploadFile> files = new ArrayList<>();
        switch (targetType) {
            case IMAGE: {
                AppUtil.processImage(activity, uri, result -> {
                    if (result == null) {
                        Salute.error(activity, R.string.upload_attachments_failed, Toast.LENGTH_SHORT).show();

                        // A null to onComplete ends the chain. In queue mode, items not yet polled
                        // stay pending.
                        onComplete.accept(null);
                        return;
                    }
                    files.add(AppUtil.UploadFile.valueOf(result.getImageName(), result.getImageJpeg(), result.getImageW(), result.getImageH(),
                            Attachments.Attachment.AttachmentType.IMAGE, result.getImageMime(), false));

                    if (result.getCoverJpeg() != null) {
                        files.add(AppUtil.UploadFile.valueOf(result.getCoverName(), result.getCoverJpeg(), result.getCoverW(), result.getCoverH(),
                                Attachments.Attachment.AttachmentType.IMAGE, result.getCoverMime(), true));
                    }

                    uploadAttachment(files, storageRef, hasAttachments, attachment, onComplete);
                });
                break;
            }
            case VIDEO: {
                AppUtil.processVideo(activity, uri, result -> {
                    if (result == null) {
                        Salute.error(activity, R.string.process_attachments_failed, Toast.LENGTH_SHORT).show();

                        onComplete.accept(null);
                        return;
                    }
                    // Width and height are zero for video, and the MIME type is always video/mp4
                    // here.
                    files.add(AppUtil.UploadFile.valueOf(result.getFileUri(), 0, 0, Attachments.Attachment.AttachmentType.VIDEO, "video/mp4", false));
                    if (result.getCoverJpeg() != null) {
                        files.add(AppUtil.UploadFile.valueOf(result.getCoverName(), result.getCoverJpeg(), result.getCoverW(), result.getCoverH(),
                                Attachments.Attachment.AttachmentType.IMAGE, result.getCoverMime(), true));
                    }

                    uploadAttachment(files, storageRef, hasAttachments, attachment, onComplete);
                });
                break;
            }
            case AUDIO: {
                AppUtil.processAudio(activity, uri, result -> {
                    if (result == null) {
                        Salute.error(activity, R.string.process_attachments_failed, Toast.LENGTH_SHORT).show();

                        onComplete.accept(null);
                        return;
                    }
                    files.add(AppUtil.UploadFile.valueOf(result.getFileUri(), 0, 0, Attachments.Attachment.AttachmentType.AUDIO, "audio/mpeg", false));
                    if (result.getCoverJpeg() != null) {
                        files.add(AppUtil.UploadFile.valueOf(result.getCoverName(), result.getCoverJpeg(), result.getCoverW(), result.getCoverH(),
                                Attachments.Attachment.AttachmentType.IMAGE, result.getCoverMime(), true));
                    }

                    uploadAttachment(files, storageRef, hasAttachments, attachment, onComplete);
                });
                break;
            }
            case PDF:
            case OTHER:
            case FILE:
            case GIF: {
                // The given MIME type is used if present, and the type's default MIME type
                // otherwise.
                files.add(AppUtil.UploadFile.valueOf(uri, 0, 0, targetType, ObjectUtil.firstNonNull(mimeType, targetType.getDefaultMimeType()), false));
                uploadAttachment(files,storageRef,hasAttachments,attachment,onComplete);
                break;
            }
            case WEBSITE:
            case YOUTUBE:
                break;
            default:
                // A type the switch does not list is reported by toast and not uploaded.
                Salute.error(activity, "Attachment type " + targetType + " unhandled, ignored", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * AppUtil starts the recorder and returns the output URI, which onActivityResult reads back.
     */
    private void recordAudio() {
        mRecordedAudioUri = AppUtil.recordAudio(activity, REQUEST_CODE_RECORD_AUDIO);
    }

    private void recordVideo() {
        mRecordedVideoUri = AppUtil.recordVideo(activity, REQUEST_CODE_RECORD_VIDEO);
    }

    /**
     * The condition groups as attachment == null || (attachmentView == null && warn). A null
     * attachment always warns and returns. A missing preview only does so when warn is true; with
     * false, the item is still dropped from the queue, and any failure is only logged by the
     * catch.
     */
    private void removeFromAttachments(Attachments.Attachment attachment, boolean warn) {
        final View attachmentView = attachment != null
                // first search by tag
                ? AttachmentsUtils.getChildByAttachment(mPreviewsContainer, attachment)
                : null;

        if (attachment == null || attachmentView == null && warn) {
            Salute.warn(activity, R.string.msg_generic_error).show();
            return;
        }
        try {
            // always remove it from the internal array
            mAttachments.remove(attachment);
            mPreviewsContainer.removeView(attachmentView);
            // The row is hidden once its last preview is gone.
            mPreviewsContainer.setVisibility(mPreviewsContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);
            // notify the single attachment consumer of the removal
            if (singleAttachmentConsumer != null) {
                // A null tells the single-attachment consumer that nothing is attached any more.
                singleAttachmentConsumer.accept(null);
            }
        } catch (Exception e) {
            Timber.e(e, "displayAttachmentPreview remove [%s] failed", attachment);
        }

    }

    /**
     * Bulk removal uses warn false, because entity attachments such as earlier products may have
     * no preview on screen.
     */
    private void removeFromAttachments(List<Attachments.Attachment> toRemove) {
        if (toRemove == null || toRemove.isEmpty()) {
            return;
        }
        for (Attachments.Attachment attachment : toRemove) {
            removeFromAttachments(attachment, false);
        }
    }

    /**
     * Requesting through the fragment sends the result to the fragment's callback. Either host
     * must then call onRequestPermissionsResult here.
     */
    private void requestPermissions(List<String> requiredPermissions) {
        if (fragment != null) {
            fragment.requestPermissions(requiredPermissions.toArray(new String[0]), REQUEST_PERMISSIONS);
        } else {
            ActivityCompat.requestPermissions(activity, requiredPermissions.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /**
     * Full-layout setup: the five attach buttons must exist in the activity's layout. When
     * enabled, each click records its action before checking permissions, so a later grant can
     * replay it. When not enabled, the buttons are hidden.
     */
    private void setup(@IdRes int containerId, @Nullable HasAttachments hasAttachments, @Nullable AttachmentsUtils.AttachmentCountConstraint constraint, boolean enabled) {
        // first convert the entity into something else
        this.mHasAttachments = hasAttachments;

        // set the container
        mPreviewsContainer = activity.findViewById(containerId);

        // update the counting strategy
        mConstraint = ObjectUtil.firstNonNull(constraint, AttachmentsUtils.AttachmentCountConstraint.NONE);

        // show loaded attachments (if any)
        if (hasAttachments != null) {
            // Existing attachments are shown only when an entity is given.
            prefill();
        }

        // bind the buttons
        View btnAttachPhoto = activity.findViewById(R.id.add_attachments_photo_imv);
        View btnAttachVideo = activity.findViewById(R.id.add_attachments_video_imv);
        View btnAttachAudio = activity.findViewById(R.id.add_attachments_audio_imv);
        View btnAttachFile = activity.findViewById(R.id.add_attachments_file_imv);
        View btnAttachGallery = activity.findViewById(R.id.add_attachments_gallery_imv);

        if (enabled) {
            // bind the click listeners
            btnAttachPhoto.setOnClickListener((v) -> {
                mAction = Action.TAKE_PICTURE;
                if (hasRequiredPermissions(Permission.CAMERA)) {
                    takePicture();
                }
            });
            btnAttachVideo.setOnClickListener((v) -> {
                mAction = Action.RECORD_VIDEO;
                if (hasRequiredPermissions(Permission.CAMERA)) {
                    recordVideo();
                }
            });
            btnAttachAudio.setOnClickListener((v) -> {
                mAction = Action.RECORD_AUDIO;
                if (hasRequiredPermissions(Permission.AUDIO)) {
                    recordAudio();
                }
            });
            btnAttachFile.setOnClickListener((v) -> {
                mAction = Action.ADD_ATTACHMENT;
                if (hasRequiredPermissions(Permission.ATTACH)) {
                    chooseAttachmentSource();
                }
            });
            btnAttachGallery.setOnClickListener((v) -> {
                mAction = Action.PICK_FROM_GALLERY;
                if (hasRequiredPermissions(Permission.ATTACH)) {
                    pickFromGallery();
                }
            });
        } else {
            // Without permission to create attachments, none of the five entry points is shown.
            ViewUtils.hide(
                btnAttachPhoto,
                btnAttachVideo,
                btnAttachAudio,
                btnAttachFile,
                btnAttachGallery
            );
        }
    }

    /**
     * Launches through the fragment when there is one, so the result reaches the fragment's
     * onActivityResult.
     */
    private void startActivityForResult(Intent i, int requestCodePicturesFromGallery) {
        if (fragment != null) {
            fragment.startActivityForResult(i, requestCodePicturesFromGallery);
        } else {
            activity.startActivityForResult(i, requestCodePicturesFromGallery);
        }
    }

    /**
     * The returned output URI depends on the host and is read back in onActivityResult.
     */
    private void takePicture() {
        mTakePhotoUri = fragment != null
                ? AppUtil.takePicture(fragment, REQUEST_CODE_PICTURE_FROM_CAMERA)
                : AppUtil.takePicture(activity, REQUEST_CODE_PICTURE_FROM_CAMERA);
    }

    /**
     * Uploads the main file and any cover together. On success, AttachmentParts fills in the
     * attachment from the upload result before addAttachment records it. On failure, a toast is
     * shown and onComplete gets null.
     */
    private void uploadAttachment(@NonNull List<AppUtil.UploadFile> files, StorageReference storageRef, @NonNull HasAttachments hasAttachments, Attachments.Attachment attachment, BaseService.Consumer<Attachments.Attachment> onComplete) {
        Timber.i("uploadAttachment: %s", attachment);
        AppUtil.uploadFiles(activity, files, storageRef, R.string.upload_attachments_failed)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Timber.i("uploadedAttachment: %s", attachment);

                        AttachmentParts.create(task.getResult())
                                .populateAttachment(attachment);

                        addAttachment(hasAttachments, attachment, onComplete);
                    } else {
                        Salute.error(activity, R.string.upload_attachments_failed, Toast.LENGTH_SHORT).show();

                        onComplete.accept(null);
                    }
                });
    }

    /**
     * Null or empty options mean every option. Null entries are dropped, and PRODUCT and PROMOTION
     * survive only for a Bounty entity. Example: {PHOTO_LIBRARY, PRODUCT} on a non-Bounty entity
     * shows only PHOTO_LIBRARY.
     */
    public void chooseAttachmentSource(MoreMenuAttachmentSource.AttachmentSourceOptions... options) {
        if (options == null || options.length == 0) {
            // if no option supplied, pick all available options
            options = MoreMenuAttachmentSource.AttachmentSourceOptions.values();
        }

        List<MoreMenuAttachmentSource.AttachmentSourceOptions> availableOptions = new ArrayList<>();
        for (MoreMenuAttachmentSource.AttachmentSourceOptions o : options) {
            if (o != null && (
                    (o != MoreMenuAttachmentSource.AttachmentSourceOptions.PRODUCT && o != MoreMenuAttachmentSource.AttachmentSourceOptions.PROMOTION)
                    || mHasAttachments instanceof Bounty)) {
                availableOptions.add(o);
            }
        }


        // ask the user from where to get the file
        MoreMenuAttachmentSource.newInstance((option, label) -> {
            // Only TAKE_PHOTO checks permissions first. The library and file options launch
            // directly without recording an action.
            switch (option) {
                case TAKE_PHOTO: {
                    mAction = Action.TAKE_PICTURE;
                    if (hasRequiredPermissions(Permission.CAMERA)) {
                        takePicture();
                    }
                    break;
                }
                case URL_LINK: {
                    mAction = Action.ADD_LINK;
                    addLink();
                    break;
                }
                case PHOTO_LIBRARY: {
                    pickFromGallery();
                    break;
                }
                case VIDEO_LIBRARY: {
                    // Video and audio library picks pass their fixed type through
                    // onActivityResult, unlike photo library picks.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    i.setFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                    startActivityForResult(i, REQUEST_CODE_VIDEO_FROM_GALLERY);
                    break;
                }
                case AUDIO_LIBRARY: {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    i.setFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                    startActivityForResult(i, REQUEST_CODE_AUDIO_FROM_GALLERY);
                    break;
                }
                case FILES: {
                    // The file picker answers through a callback rather than onActivityResult,
                    // limited to the listed document MIME types. FILE lets the MIME type refine
                    // the type.
                    activity.pickFile(
                        (uri) -> addNewAttachment(Attachments.Attachment.AttachmentType.FILE, uri),
                        "application/pdf", "application/vnd.ms-excel", "application/msword", "application/vnd.ms-powerpoint"
                    );
                    break;
                }
                case PRODUCT: {
                    // Only shows the selection dialog for the entity; this method adds nothing
                    // itself.
                    SelectableProductsDialog.newInstance(mHasAttachments).show(activity, SelectableProductsDialog.class.getSimpleName());
                    break;
                }
                case PROMOTION: {
                    SelectablePromotionDialog.newInstance(mHasAttachments).show(activity, SelectablePromotionDialog.class.getSimpleName());
                    break;
                }
            }
        }, availableOptions).show(activity.getSupportFragmentManager(), MoreMenuAttachmentSource.class.getSimpleName());
    }

    /**
     * Replaces all pending items and previews with this one. The container must have been set by a
     * setup that found it.
     */
    public void displaySingleAttachmentPreview(@NonNull Attachments.Attachment attachment) {
        mAttachments.clear();
        mPreviewsContainer.removeAllViews();
        mAttachments.add(attachment);
        displayAttachmentPreview(attachment);
    }

    public int getAttachmentsCount() {
        return mAttachments.size();
    }

    /**
     * Non-OK results, cancels included, are ignored, and so are unknown request codes, so a host
     * may forward every result. Camera and recorder codes use the stored output URIs; picks use
     * the intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;

        Attachments.Attachment.AttachmentType type = null;
        switch (requestCode) {
            case REQUEST_CODE_PICTURE_FROM_CAMERA:
                addNewAttachment(null, mTakePhotoUri);
                return;
            case REQUEST_CODE_RECORD_VIDEO:
                addNewAttachment(Attachments.Attachment.AttachmentType.VIDEO, mRecordedVideoUri);
                return;
            case REQUEST_CODE_RECORD_AUDIO:
                addNewAttachment(Attachments.Attachment.AttachmentType.AUDIO, mRecordedAudioUri);
                return;
            case REQUEST_CODE_PICTURES_FROM_GALLERY:
                // A null type lets the resolver's MIME type choose the type for each picked image.
                addNewAttachment(null, data);
                return;
            case REQUEST_CODE_VIDEO_FROM_GALLERY:
                type = Attachments.Attachment.AttachmentType.VIDEO;
                break;
            case REQUEST_CODE_AUDIO_FROM_GALLERY:
                type = Attachments.Attachment.AttachmentType.AUDIO;
                break;
            case REQUEST_CODE_ATTACH_FILE:
                type = Attachments.Attachment.AttachmentType.FILE;
                break;
            default:
                return;
        }
        addNewAttachment(type, data);
    }

    /**
     * Drops earlier product attachments from the queue and previews, both those on the entity and
     * those still pending, then adds one custom attachment per selected bounty that links to its
     * details.
     */
    public void onProductAttachmentUpdate(@NonNull Context context, @NonNull List<Bounty> selectedBounties) {
        Attachments attachments = mHasAttachments != null ? mHasAttachments.getAttachments() : null;
        // remove earlier products
        removeFromAttachments(AttachmentsUtils.getAttachmentsByMeaning(attachments, Attachments.Attachment.Meaning.PRODUCT));
        // also from the pending attachments
        removeFromAttachments(AttachmentsUtils.filterAttachmentsByMeaning(mAttachments, Attachments.Attachment.Meaning.PRODUCT));

        // now add the other ones
        AppLinks appLinks = new AppLinks(context);
        // Each pass goes through addNewAttachment. Example: under EXACTLY_ONE, selecting three
        // bounties leaves only the third pending.
        for (Bounty b : selectedBounties) {
            addCustomAttachment(b.getProduct().getName(), b.getProduct().getImageUrl(), Attachments.Attachment.Meaning.PRODUCT, appLinks.getBountyDetailsLink(b.getId(), Bounty.BountyType.PRODUCT));
        }
    }

    /**
     * The same replace-then-add flow as for products, using the PROMOTION meaning and a cover URL
     * from BountyUtils.
     */
    public void onPromotionAttachmentUpdate(@NonNull Context context, @NonNull List<Promotion> promotions) {
        Attachments attachments = mHasAttachments != null ? mHasAttachments.getAttachments() : null;
        // remove earlier promotions
        removeFromAttachments(AttachmentsUtils.getAttachmentsByMeaning(attachments, Attachments.Attachment.Meaning.PROMOTION));
        // also from the pending attachments
        removeFromAttachments(AttachmentsUtils.filterAttachmentsByMeaning(mAttachments, Attachments.Attachment.Meaning.PROMOTION));


        // now add the other ones
        AppLinks appLinks = new AppLinks(context);
        for (Promotion p : promotions) {
            addCustomAttachment(p.getDescription(), BountyUtils.getPromotionCoverUrl(p), Attachments.Attachment.Meaning.PROMOTION, appLinks.getPromotionDetailsLink(p.getId()));
        }
    }

    /**
     * mAction and mPermission must have been set by the click that started the request; they are
     * saved in the instance state, so a host recreated meanwhile still has them.
     */
    public void onRequestPermissionsResult(int requestCode) {
        // Re-checks the grants without asking again; if anything is still denied nothing is
        // dispatched.
        if (requestCode == REQUEST_PERMISSIONS && hasGrantedPermissions(mPermission)) {
            // The replayed action runs as if clicked; ADD_ATTACHMENT opens the source menu.
            dispatchAction(mAction);
        }
    }

    /**
     * Mirrors the checks of hasRequiredPermissions without prompting. Storage requires both read
     * and write. Example: ATTACH with read granted and write denied gives false.
     */
    private boolean hasGrantedPermissions(Permission permission) {
        return (!permission.isCameraNeeded() || ContextCompat.checkSelfPermission(activity, CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (!permission.isAudioNeeded() || ContextCompat.checkSelfPermission(activity, RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                && (!permission.isStorageNeeded() || ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The pending list is saved with the capture URIs and the pending permission request, so a
     * result that reaches a recreated host still finds them; the restore redraws the previews.
     */
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The keys carry an attachments. prefix to avoid clashes with the host's own entries in
        // the bundle.
        AttachmentsUtils.persistAttachments(mAttachments, outState);
        outState.putParcelable("attachments.takePhotoUri", mTakePhotoUri);
        outState.putParcelable("attachments.recordedAudioUri", mRecordedAudioUri);
        outState.putParcelable("attachments.recordedVideoUri", mRecordedVideoUri);
        // The enums go in as Serializable, and a null is stored under its key too.
        outState.putSerializable("attachments.action", mAction);
        outState.putSerializable("attachments.permission", mPermission);
    }

    public void onViewStateRestored(@Nullable Bundle savedState) {
        AttachmentsUtils.restoreAttachments(mAttachments, savedState);
        // The permission key is present whenever onSaveInstanceState ran, even if its value is
        // null. This marks a bundle written by this class.
        if (savedState != null && savedState.containsKey("attachments.permission")) {
            mTakePhotoUri = savedState.getParcelable("attachments.takePhotoUri");
            mRecordedAudioUri = savedState.getParcelable("attachments.recordedAudioUri");
            mRecordedVideoUri = savedState.getParcelable("attachments.recordedVideoUri");
            mAction = (Action) savedState.getSerializable("attachments.action");
            mPermission = (Permission) savedState.getSerializable("attachments.permission");
        }
        // Redraws whatever the restore left in the queue.
        refreshContent();
    }

    /**
     * Refresh the content of the layout
     */
    public void refreshContent() {
        // Clearing first keeps repeated refreshes from duplicating previews; the container must
        // already be set.
        this.mPreviewsContainer.removeAllViews();
        for (Attachments.Attachment attachment : mAttachments) {
            displayAttachmentPreview(attachment);
        }
        mPreviewsContainer.setVisibility(mPreviewsContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Single-attachment setup with only a photo button and a PDF-only file button. Auto-upload
     * stays off, so each pick replaces the preview and goes to the consumer before any upload.
     */
    public void setup(@IdRes int containerId, @IdRes int takePhotoBtnId, @IdRes int attachFileBtnId, @Nullable HasAttachments hasAttachments, Attachments.Attachment.Visibility visibility, BaseService.Consumer<Attachments.Attachment> singleAttachmentConsumer) {
        this.mHasAttachments = hasAttachments;

        mPreviewsContainer = activity.findViewById(containerId);

        this.singleAttachmentConsumer = singleAttachmentConsumer;
        this.visibility = visibility;

        activity.findViewById(takePhotoBtnId).setOnClickListener((v) -> {
            mAction = Action.TAKE_PICTURE;

            if (hasRequiredPermissions(Permission.CAMERA)) {
                takePicture();
            }
        });

        activity.findViewById(attachFileBtnId).setOnClickListener((v) -> {
            mAction = Action.ADD_ATTACHMENT;

            if (hasRequiredPermissions(Permission.ATTACH)) {
                // Unlike the source menu, this button accepts only PDF files.
                activity.pickFile(
                    (uri) -> addNewAttachment(Attachments.Attachment.AttachmentType.FILE, uri),
                    "application/pdf"
                );
            }
        });
    }

    /**
     * Buttons are enabled only when OpManager allows creating attachments.
     */
    public void setup(@IdRes int containerId, @Nullable HasAttachments hasAttachments, @Nullable AttachmentsUtils.AttachmentCountConstraint constraint) {
        setup(containerId, hasAttachments, constraint, OpManager.isAllowed(Op.CREATE_ATTACHMENTS));
    }

    /**
     * Menu-only mode has no preview container. Auto-upload is on, so each pick is uploaded at once
     * and handed to the consumer, and the source menu opens immediately.
     */
    public void setup(@Nullable HasAttachments hasAttachments, BaseService.Consumer<Attachments.Attachment> attachmentConsumer, MoreMenuAttachmentSource.AttachmentSourceOptions... options) {
        this.mHasAttachments = hasAttachments;
        this.singleAttachmentConsumer = attachmentConsumer;
        this.mAutoUploadSingleAttachment = true;
        chooseAttachmentSource(options);
    }

    /**
     * Handles one pending item per call, and addAttachment calls back here for the next. Example:
     * with [photo with a local URI, link without one], the photo is processed and uploaded, the
     * link is added directly, then the empty queue gives onComplete a null.
     */
    public void uploadNewAttachments(HasAttachments hasAttachments, BaseService.Consumer<Attachments.Attachment> onComplete) {
        if (hasAttachments == null) {
            Salute.warn(activity, "We can't attach to a nonexistent object", Toast.LENGTH_LONG).show();
            Analytics.log(new NullPointerException("Missing hasAttachments"), "Somehow we are missing a hasAttachments object");
            return;
        }
        Timber.i("uploadNewAttachments()");
        if (mAttachments.isEmpty()) {
            // An empty queue is also how a completed chain signals its end.
            onComplete.accept(null);
        } else {
            // poll removes the head before its upload starts, so a failed upload leaves it out of
            // the queue.
            final Attachments.Attachment attachment = mAttachments.poll();
            if (attachment.getLocalUri() == null) {
                Timber.i("uploadNewAttachments: nothing to upload, skip");
                // Items without a local URI, such as links, custom items and prefilled ones, skip
                // the upload.
                addAttachment(hasAttachments, attachment, onComplete);
            } else {
                Timber.i("uploadNewAttachments: %s", attachment.getLocalUri());
                preprocessAndUploadAttachment(hasAttachments, Uri.parse(attachment.getLocalUri()), attachment.getTypeAsEnum(), attachment.getMimeType(), onComplete);
            }
        }
    }
}
