/*
 * Draws a dimmed layer and a centred type icon over an attachment thumbnail. prepareOverlayHelper
 * must run first for each attachment: it decides whether the overlay is shown, builds the white
 * icon drawable for the attachment type and schedules its sizing for when the view's size is
 * known. The owning view then calls onDraw from its own drawing, which paints the translucent fill
 * over the whole canvas and the icon on top.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.util.ViewUtils;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

public class PlayOverlayHelper {

    private final Paint mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mColorWhite;
    private IconicsDrawable mOverlayDrawable;
    /**
     * Set only by prepareOverlayHelper and false until then, so onDraw paints nothing. It becomes
     * true only after mOverlayDrawable is assigned, so onDraw never reaches a null drawable.
     */
    private boolean showOverlayIndicator;

    public PlayOverlayHelper(Context context) {

        mOverlayPaint.setStyle(Paint.Style.FILL);
        mOverlayPaint.setColor(ContextCompat.getColor(context, R.color.color_black_50op));
        mColorWhite = ContextCompat.getColor(context, R.color.color_white);
    }

    public void onDraw(Canvas canvas) {

        if (showOverlayIndicator) {

            // Draw play icon on the top of the image
            canvas.save();

            // Fill the highlight over the whole image
            canvas.drawPaint(mOverlayPaint);

            mOverlayDrawable.draw(canvas);

            canvas.restore();
        }
    }

    public void prepareOverlayHelper(ImageView resourceView, Attachments.Attachment attachment) {

        // Only video, audio, PDF and generic file attachments get an overlay. Every other type
        // clears the flag, so a helper reused for another attachment stops drawing the earlier
        // icon.
        switch (attachment.getTypeAsEnum()) {

            default:
                showOverlayIndicator = false;
                break;

            case VIDEO:
            case AUDIO:
            case PDF:
            case FILE:
                // Init overlay drawable
                int videoIconSize = resourceView.getContext().getResources().getDimensionPixelSize(R.dimen.attachment_video_icon_size);

                // The callback reads the mOverlayDrawable field when it runs, not when it is
                // created, so it sizes the drawable assigned below. A zero width or height is
                // skipped, leaving the bounds unset.
                ViewUtils.runJustBeforeBeingDrawn(resourceView, (width, height) -> {

                    if (width == 0 || height == 0) {
                        return;
                    }

                    // Centres the square icon. For example, a 200 by 120 pixel view with a 48
                    // pixel icon gives left 76 and top 36, so the bounds run from 76,36 to 124,84.
                    int left = (width - videoIconSize) / 2;
                    int top = (height - videoIconSize) / 2;

                    mOverlayDrawable
                            .sizePx(videoIconSize)
                            .setBounds(left, top, left + videoIconSize, top + videoIconSize);
                });

                mOverlayDrawable = new IconicsDrawable(resourceView.getContext()).color(mColorWhite);

                IIcon drawableIcon;

                switch (attachment.getTypeAsEnum()) {

                    case VIDEO:
                        drawableIcon = GoogleMaterial.Icon.gmd_play_circle_outline;
                        break;
                    case AUDIO:
                        drawableIcon = FontAwesome.Icon.faw_file_audio1;
                        break;
                    case PDF:
                        drawableIcon = GoogleMaterial.Icon.gmd_picture_as_pdf;
                        break;
                    case FILE:

                        // Generic files pick an icon by MIME type, compared ignoring case. A null
                        // or unlisted type falls back to the plain attachment icon.
                        if ("application/pdf".equalsIgnoreCase(attachment.getMimeType())) {
                            drawableIcon = GoogleMaterial.Icon.gmd_picture_as_pdf;
                        } else if ("application/vnd.ms-excel".equalsIgnoreCase(attachment.getMimeType())) {
                            drawableIcon = FontAwesome.Icon.faw_file_excel1;
                        } else if ("application/msword".equalsIgnoreCase(attachment.getMimeType())) {
                            drawableIcon = FontAwesome.Icon.faw_file_word1;
                        } else if ("application/vnd.ms-powerpoint".equalsIgnoreCase(attachment.getMimeType())) {
                            drawableIcon = FontAwesome.Icon.faw_file_powerpoint1;
                        } else {
                            drawableIcon = GoogleMaterial.Icon.gmd_attachment;
                        }
                        break;
                    default:
                        // The outer switch only lets the four listed types reach here, but this
                        // branch keeps drawableIcon definitely assigned, as Java requires before
                        // its use below.
                        drawableIcon = GoogleMaterial.Icon.gmd_attachment;
                        break;
                }

                mOverlayDrawable.icon(drawableIcon);

                showOverlayIndicator = true;
                break;
        }
    }
}
