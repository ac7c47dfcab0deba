/*
 * Shows an attachment preview image, with a play overlay from PlayOverlayHelper painted on top,
 * and can force itself square. The overlay is prepared from an attachment when the view is created
 * in code or when updateOverlayIndicator is called, and it is drawn after the image on every draw.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import co.fenlafen.android.model.Attachments;

public class PreviewImageView extends AppCompatImageView {

    private ImagesCollage.ImageType mImageType;
    private final PlayOverlayHelper playOverlayHelper;

    public PreviewImageView(Context context) {
        super(context);
        playOverlayHelper = new PlayOverlayHelper(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playOverlayHelper = new PlayOverlayHelper(context);
    }

    /**
     * Builds the view in code and prepares its overlay for the attachment; square sizing still
     * needs a separate setImageType call.
     */
    @NonNull
    public static PreviewImageView createPreviewImageView(Context context, Attachments.Attachment item) {
        final PreviewImageView imageView = new PreviewImageView(context);
        imageView.setup(item);

        return imageView;
    }

    private void setup(final Attachments.Attachment item) {
        playOverlayHelper.prepareOverlayHelper(this, item);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the overlay lands on top of it.
        super.onDraw(canvas);
        playOverlayHelper.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For SQUARE the measured width is reused as the height, e.g. a 240px wide slot measures
        // 240x240 whatever height was offered; other types keep the normal measurement.
        if (mImageType == ImagesCollage.ImageType.SQUARE) {
            final int height = getMeasuredWidth();
            setMeasuredDimension(height, height);
        }
    }

    public void setImageType(ImagesCollage.ImageType imageType) {
        mImageType = imageType;
    }

    public void updateOverlayIndicator(Attachments.Attachment item) {
        // invalidate makes the new overlay appear on the next frame instead of waiting for an
        // unrelated redraw.
        playOverlayHelper.prepareOverlayHelper(this, item);
        invalidate();
    }
}
