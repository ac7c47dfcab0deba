/*
 * Scales bitmaps to given sizes. centerCrop fills an exact target size by scaling the source to
 * cover it and cutting out a centred region. resize fits the image inside a box while keeping its
 * aspect ratio. Both can return the input object unchanged.
 */
package co.fenlafen.android.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import timber.log.Timber;

public class BitmapUtil {
    public static Bitmap centerCrop(Bitmap src, int dstWidth, int dstHeight) {
        return crop(src, dstWidth, dstHeight, 0.5f, 0.5f);
    }

    /**
     * The centre percentages must lie in [0, 1], otherwise IllegalArgumentException is thrown
     * before the source is read.
     */
    private static Bitmap crop(Bitmap src, int dstWidth, int dstHeight,
                               float horizontalCenterPercent, float verticalCenterPercent) {
        if (horizontalCenterPercent < 0 || horizontalCenterPercent > 1 || verticalCenterPercent < 0 || verticalCenterPercent > 1) {
            throw new IllegalArgumentException("horizontalCenterPercent and verticalCenterPercent must be between 0.0f and 1.0f, inclusive.");
        }

        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();

        // exit early if no resize/crop needed
        if (dstWidth == srcWidth && dstHeight == srcHeight) {
            // The caller gets the same Bitmap object back, not a copy.
            return src;
        }

        Matrix m = new Matrix();
        // Taking the larger ratio makes the scaled source cover both target sides. For example, a
        // 400x200 source and a 100x100 target give scale 0.5 and a 200x200 source region.
        float scale = Math.max((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
        m.setScale(scale, scale);

        int innerWidth = Math.round((float) dstWidth / scale);
        int innerHeight = Math.round((float) dstHeight / scale);

        // if the x/y range is off bounds, adjust as needed
        final int desiredX = (int) (srcWidth * horizontalCenterPercent - innerWidth / 2);
        final int desiredY = (int) (srcHeight * verticalCenterPercent - innerHeight / 2);
        // Clamping keeps the region inside the source. Continuing the example, desiredX = 200 -
        // 100 = 100 and desiredY = 100 - 100 = 0, so the region starts at (100, 0) and is scaled
        // to 100x100.
        int x = Math.max(Math.min(desiredX, srcWidth - innerWidth), 0);
        int y = Math.max(Math.min(desiredY, srcHeight - innerHeight), 0);

        // Passing true filters while scaling through the matrix, which gives smoother output than
        // nearest-pixel sampling.
        Bitmap cropped = Bitmap.createBitmap(src, x, y, innerWidth, innerHeight, m, true);
        Timber.d("IN centerCrop, srcW/H=%s/%s desiredW/H=%s/%s srcX/Y=%s/%s innerW/H=%s/%s scale=%s resultW/H=%s/%s", srcWidth, srcHeight, dstWidth, dstHeight, x, y, innerWidth, innerHeight, scale, cropped.getWidth(), cropped.getHeight());
        return cropped;
    }

    /**
     * A non-positive bound returns the image untouched. Otherwise the image is always rescaled, so
     * smaller images are enlarged to touch the box.
     */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            final int width = image.getWidth();
            final int height = image.getHeight();
            final float ratioBitmap = (float) width / (float) height;
            final float ratioMax = (float) maxWidth / (float) maxHeight;
            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // A wider box keeps the full height and narrows the width; for example, 400x800 in
            // 200x200 gives 100x200. Otherwise the width is kept, so 800x400 gives 200x100. The
            // casts truncate fractional pixels.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }
}
