/*
 * Shows a zoomable image and draws a play overlay on top of it through a PlayOverlayHelper. The
 * factory creates the view and prepares the helper with the attachment before use.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.Canvas;

import co.fenlafen.android.model.Attachments;

import com.github.chrisbanes.photoview.PhotoView;

public class ZoomableImageView extends PhotoView {

	private final PlayOverlayHelper playOverlayHelper;

	public static ZoomableImageView createZoomableImageView(Context context, Attachments.Attachment attachment) {
		ZoomableImageView zoomableImageView = new ZoomableImageView(context);
		zoomableImageView.setup(attachment);
		return zoomableImageView;
	}

	public ZoomableImageView(Context context) {
		super(context);
		playOverlayHelper = new PlayOverlayHelper(context);
	}

	private void setup(Attachments.Attachment attachment) {
		playOverlayHelper.prepareOverlayHelper(this, attachment);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The overlay is drawn after the image, so it appears on top of it.
		playOverlayHelper.onDraw(canvas);
	}
}
