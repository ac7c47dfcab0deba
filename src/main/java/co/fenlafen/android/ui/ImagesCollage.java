/*
 * A vertical collage of attachment thumbnails. It inflates a layout with four fixed image slots,
 * then setup fills the first four attachments into those slots. Outside preview mode it appends
 * two-image rows for the rest, with a centred single image when one is left over. Each setup call
 * discards all children and re-inflates, so the view can be refilled with new content through
 * refreshContent. Every thumbnail is loaded through Glide and wired to the attachment menu
 * listener.
 */
package co.fenlafen.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentMenuDialogFragment.AttachmentMenuOption;
import co.fenlafen.android.attachments.AttachmentsUtils;
import co.fenlafen.android.attachments.OnAttachmentMenuListener;
import co.fenlafen.android.model.Attachments.Attachment;
import co.fenlafen.android.model.Attachments.Attachment.Cover;
import co.fenlafen.android.model.HasAttachments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class ImagesCollage extends LinearLayout {

    /**
     * Number of fixed slots in the inflated layout, and the most items shown in preview mode.
     */
    private static final int PREVIEW_MODE_SIZE = 4;

    /**
     * Views filled by setup, kept so overrideClickListener can replace their click handling;
     * cleared at the start of each setup.
     */
    private final List<ImageView> mImageViews = new ArrayList<>();
    private final ImageType mImageType;
    /**
     * Half of the preview height dimension, used as the height of DEFAULT-type images in extra
     * rows.
     */
    private final int DEFAULT_IMAGE_HEIGHT;
    /**
     * Gap applied around images; a constructor argument of -1 selects the separator height
     * dimension instead.
     */
    private final int MARGIN_SIZE;

    /**
     * Remembered with mListener so refreshContent can repeat the last setup's mode and listener.
     */
    private boolean mIsPreviewMode;
    /**
     * Second container of the inflated layout, shown only when more than one item is present.
     */
    private View mContainer2;
    private OnAttachmentMenuListener<AttachmentMenuOption> mListener;

    /**
     * DEFAULT images in extra rows share row width by weight at a fixed height; SQUARE images take
     * half the measured width as both width and height.
     */
    public enum ImageType {
        DEFAULT, SQUARE
    }

    public ImagesCollage(Context context, ImageType type, int marginSize) {
        super(context);
        mImageType = type;
        DEFAULT_IMAGE_HEIGHT = getContext().getResources().getDimensionPixelSize(R.dimen.images_collage_preview_height) / 2;
        if (marginSize == -1) {
            MARGIN_SIZE = getContext().getResources().getDimensionPixelSize(R.dimen.separator_height);
        } else {
            MARGIN_SIZE = marginSize;
        }

        setupInitialLayout();
    }

    /**
     * Rows have a weight sum of 2, so two children of weight 1 split the width evenly.
     */
    private LinearLayout generateNewRow(BaseActivity activity) {
        final LinearLayout linearLayout = new LinearLayout(activity);

        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setWeightSum(2);

        return linearLayout;
    }

    /**
     * Picks which side of a first-block slot gets the gap, by slot index and item count. For
     * example, with 3 items, slots 0 and 1 get a right margin and slot 2 a left margin. Any count
     * other than 2, 3 or 4 gets none.
     */
    private ExtraMargins getRequiredMargin(int index, int itemsTotal) {
        switch (itemsTotal) {
            case 2:
                return index == 0 ? ExtraMargins.RIGHT : ExtraMargins.LEFT;
            case 3:
                return index == 2 ? ExtraMargins.LEFT : ExtraMargins.RIGHT;
            case 4:
                return index == 0 || index == 3 ? ExtraMargins.RIGHT : ExtraMargins.LEFT;
            default: // case 1
                return ExtraMargins.NONE;
        }
    }

    /**
     * Indices 0 to 3 reuse the inflated slots and change their existing layout params in place, so
     * the layout must already be inflated. Higher indices create a new view sized by image type.
     * For SQUARE with a measured width of 1000 and a margin of 4: (1000 - 12) / 2 = 494 for both
     * width and height.
     */
    private PreviewImageView loadImageView(int index, BaseActivity activity, ExtraMargins extraMargins) {
        PreviewImageView imageView;
        LinearLayout.LayoutParams params;
        switch (index) {
            case 3:
                imageView = findViewById(R.id.images_collage_image_4);
                params = ((LinearLayout.LayoutParams) imageView.getLayoutParams());
                break;
            case 2:
                imageView = findViewById(R.id.images_collage_image_3);
                params = ((LinearLayout.LayoutParams) imageView.getLayoutParams());
                break;
            case 1:
                imageView = findViewById(R.id.images_collage_image_2);
                params = ((LinearLayout.LayoutParams) imageView.getLayoutParams());
                break;
            case 0:
                imageView = findViewById(R.id.images_collage_image_1);
                params = ((LinearLayout.LayoutParams) imageView.getLayoutParams());
                break;
            default:
                imageView = new PreviewImageView(activity);
                int width = mImageType == ImageType.DEFAULT ? 0 : (getMeasuredWidth() - (3 * MARGIN_SIZE)) / 2;
                int height = mImageType == ImageType.DEFAULT ? DEFAULT_IMAGE_HEIGHT : width;
                params = new LinearLayout.LayoutParams(width, height, 1f);
                break;
        }

        switch (extraMargins) {
            default:
                break;
            case LEFT:
                params.leftMargin = MARGIN_SIZE;
                break;
            case RIGHT:
                params.rightMargin = MARGIN_SIZE;
                break;
        }

        // Top and bottom margins are set on every image, whichever side margin was chosen.
        params.topMargin = params.bottomMargin = MARGIN_SIZE;
        imageView.setImageType(mImageType);
        imageView.setLayoutParams(params);

        return imageView;
    }

    private void setupImageView(BaseActivity activity, PreviewImageView imageView,
                                @NonNull HasAttachments entity,
                                @NonNull List<Attachment> attachments, int index,
                                OnAttachmentMenuListener<AttachmentMenuOption> listener) {
        mImageViews.add(imageView);

        Attachment attachment = attachments.get(index);

        Timber.i("setupImageView: %s", attachment);

        // Prefers a 1024x768 cover URL when the attachment has one, else the attachment's own URL.
        Cover cover = attachment.getCover(1024, 768);
        RequestBuilder<Drawable> request = Glide.with(activity)
                .load(cover != null ? cover.getUrl() : attachment.getUrl())
                .placeholder(R.drawable.loadimg_placeholder);
        request.centerCrop().into(imageView);

        imageView.updateOverlayIndicator(attachment);

        AttachmentsUtils.setupListeners(activity, imageView, entity, attachments, attachment, listener, true, false);
    }

    /**
     * Runs from the constructor and again from setup after removeAllViews, so the four slots and
     * mContainer2 are fresh lookups each time. SQUARE mode lets the previews container wrap its
     * content instead of using its layout height.
     */
    private void setupInitialLayout() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.images_collage_layout, this);
        mContainer2 = findViewById(R.id.images_collage_container_2);
        if (mImageType == ImageType.SQUARE) {
            LinearLayout previewsContainer = findViewById(R.id.images_collage_previews_container);
            LayoutParams params = (LinearLayout.LayoutParams) previewsContainer.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            previewsContainer.setLayoutParams(params);
        }

    }

    /**
     * A null listener leaves current handlers alone, and the loop stops at the first null entry.
     */
    public void overrideClickListener (@Nullable OnClickListener listener) {
        if (listener == null) return;

        for (View child : mImageViews) {
            if (child == null) return;
            child.setOnClickListener(listener);
        }
    }

    public void setup(BaseActivity activity,
                      @NonNull HasAttachments entity,
                      @NonNull List<Attachment> attachments,
                      boolean isPreviewMode,
                      OnAttachmentMenuListener<AttachmentMenuOption> listener) {
        mIsPreviewMode = isPreviewMode;
        mListener = listener;
        // Clears both the view tree and the tracked list before rebuilding, so repeated calls do
        // not stack rows.
        removeAllViews();
        mImageViews.clear();

        int itemsNotLoaded = attachments.size();

        if (itemsNotLoaded == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        setupInitialLayout();

        final int numItemsInFirstRow = Math.min(itemsNotLoaded, PREVIEW_MODE_SIZE);

        for (int i = 0; i < numItemsInFirstRow; i++) {
            PreviewImageView imageView = loadImageView(i, activity, getRequiredMargin(i, numItemsInFirstRow));
            mImageViews.add(imageView);
            setupImageView(activity, imageView, entity, attachments, i, mListener);
        }

        // Only runs for fewer than four items. With 2 items, slots 2 and 3 are hidden.
        for (int i = itemsNotLoaded; i < PREVIEW_MODE_SIZE; i++) {
            // Hide the unused preview slots
            loadImageView(i, activity, ExtraMargins.NONE).setVisibility(GONE);
        }

        mContainer2.setVisibility(numItemsInFirstRow > 1 ? VISIBLE : GONE);

        // Can go negative. With 3 items it becomes -1, and since -1 / 2 is 0 and -1 % 2 is -1 in
        // Java, no extra row is added.
        itemsNotLoaded -= PREVIEW_MODE_SIZE;

        Timber.d("Showing %s items in %s mode", attachments.size(), isPreviewMode ? "preview" : "display");

        if (mIsPreviewMode) return;
        int index = PREVIEW_MODE_SIZE;
        // With 7 items, 3 remain: one row takes indices 4 and 5, and the odd check below adds
        // index 6 centred.
        int remainingExtraRows = itemsNotLoaded / 2; // two images per row
        Timber.d("Remaining %d required extra rows %d", itemsNotLoaded, remainingExtraRows);
        while (remainingExtraRows > 0) {
            Timber.d("Building extra row %d", (index - PREVIEW_MODE_SIZE) / 2);
            LinearLayout linearLayout = generateNewRow(activity);
            addView(linearLayout);

            PreviewImageView imageView1 = loadImageView(index, activity, ExtraMargins.RIGHT);
            linearLayout.addView(imageView1);
            setupImageView(activity, imageView1, entity, attachments, index++, mListener);

            PreviewImageView imageView2 = loadImageView(index, activity, ExtraMargins.LEFT);
            linearLayout.addView(imageView2);
            setupImageView(activity, imageView2, entity, attachments, index++, mListener);

            remainingExtraRows--;
        }
        if (itemsNotLoaded % 2 == 1) {
            Timber.d("Showing the extra item");
            LinearLayout linearLayout = generateNewRow(activity);
            addView(linearLayout);
            int lastIndex = attachments.size() - 1;
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            PreviewImageView imageView = loadImageView(lastIndex, activity, ExtraMargins.NONE);
            linearLayout.addView(imageView);
            setupImageView(activity, imageView, entity, attachments, lastIndex, mListener);
        }
    }

    /**
     * Reuses the mode and listener stored by the last setup call, so setup must have run first for
     * them to be set.
     */
    public void refreshContent(BaseActivity activity, @NonNull HasAttachments attachments, @NonNull List<Attachment> newContent) {
        setup(activity, attachments, newContent, mIsPreviewMode, mListener);
    }

    /**
     * Which side of an image receives MARGIN_SIZE; NONE leaves only top and bottom margins.
     */
    enum ExtraMargins {
        NONE, LEFT, RIGHT
    }
}
