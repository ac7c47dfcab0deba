package co.fenlafen.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that blurs an image, used for hidden (private) content. The image is
 * shrunk first and blurred at that size with three box-blur passes each way, which comes close
 * to a Gaussian blur; the view scales the small result back up, which softens it further.
 */
public class GlideBlurTransformation extends BitmapTransformation {

    /**
     * The disk cache key comes from this string, so change its suffix whenever the blur's output
     * changes, or stale blurred images stay cached.
     */
    private static final String ID = "co.fenlafen.android.ui.GlideBlurTransformation.1";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
    /**
     * The image is blurred at 1/SAMPLING of its size.
     */
    private static final int SAMPLING = 4;
    /**
     * Box radius in pixels of the shrunk image.
     */
    private static final int RADIUS = 6;
    private static final int PASSES = 3;

    public GlideBlurTransformation() {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Math.max keeps an image narrower or shorter than SAMPLING from giving a zero-size
        // bitmap; a 1000x750 image is blurred at 250x187.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(bitmap);
        // The scale maps the whole source onto the small bitmap, and the filter flag averages
        // source pixels while shrinking instead of skipping them.
        canvas.scale((float) width / toTransform.getWidth(), (float) height / toTransform.getHeight());
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        // Detaches the canvas so nothing else draws into the pooled bitmap.
        canvas.setBitmap(null);

        // Two full-size buffers: a 250x187 image needs 46,750 ints each.
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs rows from pixels into buffer, then columns from buffer back into pixels,
        // so the result is always in pixels after the loop.
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, RADIUS, true);
            boxBlur(buffer, pixels, width, height, RADIUS, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, each channel averaged over 2r+1
     * pixels; pixels past the edge repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        final int lines = horizontal ? height : width;
        final int length = horizontal ? width : height;
        // With RADIUS 6 each output pixel averages 13 pixels.
        final int div = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            // Each sum holds at most 13 * 255 per channel, well inside an int.
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the window for position 0: the 6 positions before the edge all read pixel 0,
            // so it counts 7 times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                // The unsigned shift keeps alpha positive, since it occupies the sign bit.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each average down.
                out[index(line, i, width, horizontal)] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // After writing position i, the window slides to i+1: position i-radius leaves and
                // i+radius+1 enters, both clamped to the line.
                int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int index(int line, int position, int width, boolean horizontal) {
        return horizontal ? line * width + position : position * width + line;
    }

    private static int clamp(int position, int length) {
        return position < 0 ? 0 : Math.min(position, length - 1);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        // The blur has no parameters, so all instances are equal and share cached results.
        return o instanceof GlideBlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
