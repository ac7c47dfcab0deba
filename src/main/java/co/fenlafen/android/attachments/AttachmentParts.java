/*
 * Collects upload results as an ordered list of parts and then copies them onto an Attachment
 * model. Each part is either a cover, with width, height, size and an optional URL, or a main
 * content part, with URI, type, MIME type and size. create walks the upload results and calls
 * addPart for each one. addPart decides whether a result becomes a cover, a main part or both.
 * populateAttachment then replays the list in order onto the attachment.
 */
package co.fenlafen.android.attachments;

import android.net.Uri;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.Attachments.Attachment;
import co.fenlafen.android.model.Attachments.Attachment.AttachmentType;
import co.fenlafen.android.model.Attachments.Attachment.Cover;
import co.fenlafen.android.model.Attachments.Attachment.DisplayStyle;
import co.fenlafen.android.model.Attachments.Attachment.Meaning;
import co.fenlafen.android.model.Attachments.Attachment.StorageType;
import co.fenlafen.android.util.AppUtil.UploadResult;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class AttachmentParts {

  /**
   * Insertion order matters, because populateAttachment applies the parts in this order.
   */
  private final List<AttachmentPart> parts = new ArrayList<>();

  public boolean isEmpty() {
    return parts.isEmpty();
  }

  /**
   * Covers are added to the attachment. Each main part overwrites the URL, type, meaning, display
   * style, MIME type and size, so the last main part in the list wins. The part's storage type is
   * not copied here.
   */
  void populateAttachment(@NonNull final Attachment attachment) {
    for (final AttachmentPart part : parts) {
      if (part.isCover()) attachment.addCover(part.getCover());
      else {
        final Uri uri = part.getUri();
        // A main part added with a null download URI leaves the attachment's URL null, rather than
        // throwing.
        attachment.setUrl(uri == null ? null : uri.toString());
        attachment.setType(part.getType().name());
        attachment.setMeaning(Meaning.OTHER.name());
        attachment.setDisplayStyle(DisplayStyle.INLINE.name());
        attachment.setMimeType(part.getMimeType());
        attachment.setSize(part.getSize());
      }
    }
  }

  @ToString
  @EqualsAndHashCode
  @NoArgsConstructor
  static class AttachmentPart {
    @Getter @Setter private Cover cover;
    @Getter @Setter private Uri uri;
    @Getter @Setter private StorageType storageType;
    @Getter @Setter private AttachmentType type;
    @Getter @Setter private String mimeType;
    @Getter @Setter private Integer size;

    /**
     * A part counts as a cover only if its cover field is set; otherwise it is treated as main
     * content.
     */
    boolean isCover() {
      return cover != null;
    }
  }

  static AttachmentParts create(@NonNull final List<UploadResult> results) {
    final AttachmentParts attachmentParts = new AttachmentParts();

    for (final UploadResult uploadResult : results) {
      // Null entries in the results are skipped. An optional result is added as a cover only, with
      // no main part.
      if (uploadResult != null) attachmentParts.addPart(uploadResult, uploadResult.isOptional());
    }

    return attachmentParts;
  }

  void addPart(@NonNull final UploadResult part, final boolean ignoreFirstPart) {
    // An optional result always becomes a cover, even if its width or height is null. A
    // non-optional result becomes a cover only when both dimensions are present. For example,
    // width 640 and height 480 produce a cover plus a main part, while a null height produces only
    // a main part.
    if (ignoreFirstPart || part.getWidth() != null && part.getHeight() != null) {
      final Cover cover = new Cover();
      cover.setW(part.getWidth());
      cover.setH(part.getHeight());
      cover.setSize(part.getSize());

      // Without a download URI the cover keeps no URL and no storage type.
      if (part.getDownloadUri() != null) {
        cover.setUrl(part.getDownloadUri().toString());
        cover.setStorageType(StorageType.GS.name());
      }

      addCover(cover);
    }

    // Every non-optional result adds exactly one main part, whatever happened with the cover.
    if (!ignoreFirstPart) {
      setMain(part.getDownloadUri(), StorageType.GS, part.getType(), part.getMimeType(), part.getSize());
    }
  }

  void addCover(final Cover cover) {
    final AttachmentPart imagePart = new AttachmentPart();
    imagePart.setCover(cover);
    parts.add(imagePart);
  }

  void setMain(final Uri uri, final StorageType storageType, final AttachmentType type, final String mimeType,
               final Integer size)
  {
    final AttachmentPart contentPart = new AttachmentPart();
    contentPart.setUri(uri);
    contentPart.setStorageType(storageType);
    contentPart.setType(type);
    contentPart.setMimeType(mimeType);
    contentPart.setSize(size);
    parts.add(contentPart);
  }
}
