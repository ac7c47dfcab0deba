/*
 * A tappable tile for one side of an identity card photo: it shows a front or back label, opens an
 * attachment picker on click, and displays the chosen file. The picker's callback feeds the
 * selected URL into populate. populate updates the icon and indicator, stores the URL for getUrl,
 * and can report the photo type to the completion listener. The label and the picker's allowed
 * file types both depend on the required card type given at construction.
 */
package co.fenlafen.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsHandler;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.OnCompleteListener;
import co.fenlafen.android.util.OwnAttachment;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

/**
 * The lint check for the standard view constructors is suppressed; the tile can only be built in
 * code, with its card type, handler and listener.
 */
@SuppressLint("ViewConstructor")
public class AddImageLayout extends ConstraintLayout {

    private final TextView mAddIndicator;
    private final ImageView mIconView;
    private final OnCompleteListener<UserProfile.PhotoType> mListener;
    private final UserProfile.IdentityCardType mRequiredCardType;
    private final UserProfile.PhotoType mPhotoType;

    private String mUrl;

    public AddImageLayout(@NonNull final Activity activity, final UserProfile.IdentityCardType requiredCardType, @NonNull final UserProfile.PhotoType photoType, @NonNull final AttachmentsHandler attachmentsHandler, @NonNull final OnCompleteListener<UserProfile.PhotoType> onCompleteListener) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.add_image_holder, this);
        mAddIndicator = findViewById(R.id.add_image_indicator);
        TextView imageLabel = findViewById(R.id.add_image_text);
        mIconView = findViewById(R.id.add_image_icon);
        mListener = onCompleteListener;
        mRequiredCardType = requiredCardType;
        mPhotoType = photoType;
        imageLabel.setText(getLabel(photoType));
        this.setOnClickListener(view -> {
            final MoreMenuAttachmentSource.AttachmentSourceOptions[] options;
            // Card types that UserUtil treats as attachment-only also accept PDFs; all others are
            // limited to images.
            if (UserUtil.isAttachmentOnly(requiredCardType)) {
                options = MoreMenuAttachmentSource.AttachmentSourceOptions.filter(Attachments.Attachment.AttachmentType.IMAGE, Attachments.Attachment.AttachmentType.PDF);
            } else {
                options = MoreMenuAttachmentSource.AttachmentSourceOptions.filter(Attachments.Attachment.AttachmentType.IMAGE);
            }
            // A null selection clears the tile; notify is true here, so the listener hears about
            // both picks and clears.
            attachmentsHandler.setup(getOwnAttachment(), selectedAttachment -> AddImageLayout.this.populate(selectedAttachment == null ? null : selectedAttachment.getUrl(), true), options);
            Tools.hideKeyboard(activity);
        });
    }

    private CharSequence getLabel(final UserProfile.PhotoType photoType) {
        // Any photo type other than FRONT gets the back-page label.
        String label = getContext().getString(photoType == UserProfile.PhotoType.FRONT ? R.string.lbl_front_page : R.string.lbl_back_page);
        if (UserUtil.isPhotoTypeOptional(mRequiredCardType, photoType)) {
            // Optional sides get the optional marker combined into the label through the
            // two-argument format string.
            label = getContext().getString(R.string.frm_par_frm_par, label, getContext().getString(R.string.lbl_optional));
        }
        return label;
    }

    private final AtomicReference<Object> ownAttachment = new AtomicReference<>();

    /**
     * Builds the owner once, using double-checked locking. The unsynchronized read skips the lock
     * after creation, and the second read under the lock stops two threads from each creating one.
     */
    public OwnAttachment getOwnAttachment() {
        Object current = ownAttachment.get();
        if (current == null) {
            synchronized (ownAttachment) {
                current = ownAttachment.get();
                if (current == null) {
                    current = new OwnAttachment() {
                        @Override
                        public String getLevel1Id() {
                            // The owner id is read from the current user each time it is asked
                            // for, not captured when the owner is created.
                            return Services.get().getCurrentUser().getUid();
                        }
                    };
                    ownAttachment.set(current);
                }
            }
        }
        return current == ownAttachment ? null : (OwnAttachment) current;
    }

    public String getUrl() {
        return mUrl;
    }

    public void populate(@Nullable final String url, final boolean notify) {
        mUrl = url;
        // Both null and empty strings count as no file.
        final boolean hasUrl = !TextUtils.isEmpty(url);
        // Loads the image or falls back to the selector drawable; this runs before the branches,
        // so clearing also resets the icon.
        ViewUtils.loadImage(mIconView, url, R.drawable.bg_light_blue_selector, null, false, true);
        if (hasUrl) {
            mIconView.setBackground(null);
            // A URL containing docs is shown as a PDF: the indicator stays visible with its text
            // cleared, and a green PDF icon is set on its right side.
            if (StringUtils.contains(url, "docs")) {
                mAddIndicator.setVisibility(VISIBLE);
                mAddIndicator.setText("");
                Drawable pdfIcon = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_picture_as_pdf).color(ContextCompat.getColor(getContext(), R.color.edge_green)).sizeDp(24);
                mAddIndicator.setCompoundDrawablesWithIntrinsicBounds(null, null, pdfIcon, null);
            } else {
                mAddIndicator.setVisibility(GONE);
            }
        } else {
            // With no file, the add indicator stays visible as the prompt.
            mAddIndicator.setVisibility(VISIBLE);
        }
        // Passing false updates the view without calling the listener.
        if (notify) {
            mListener.onComplete(mPhotoType);
        }
    }
}
