/*
 * Holds an immutable width and height, with Lombok generating the getters, equals, hashCode and
 * toString. It can be built directly, from a Bitmap, or from video metadata; unreadable metadata
 * yields -1, which isValid rejects. The helper methods return new scaled, swapped or bounded
 * sizes.
 */
package co.fenlafen.android.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@Data
public class Size {
    private final int width, height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Size(Bitmap bitmap) {
        this(bitmap.getWidth(), bitmap.getHeight());
    }

    public Size(MediaMetadataRetriever retriever) {
        this(parseDim(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                parseDim(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
    }

    /**
     * Returns -1 for null, empty or non-numeric text, after logging a warning.
     */
    private static int parseDim(String s) {
        if (StringUtils.isEmpty(s)) {
            Timber.w("Dim is empty");
            return -1;
        }
        try {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            Timber.w(e, "Cannot parse dim: %s", s);
            return -1;
        }
    }

    public Size scale(float scale) {
        // Casting truncates toward zero; for example, 101x50 scaled by 0.5 gives 50x25.
        return new Size((int) (getWidth() * scale), (int) (scale * getHeight()));
    }

    public float getAspectRatio() {
        // Float division, so a height of zero yields Infinity or NaN instead of throwing.
        return (float) getWidth() / getHeight();
    }

    public boolean isValid() {
        return width > 0 && height > 0;
    }

    public Size reverse() {
        return new Size(height, width);
    }

    /**
     * Keeps the aspect ratio while fitting the longer side to the bound. For example, 4000x3000
     * with a bound of 1000 gives a scale of 0.25 and returns 1000x750; sizes already within the
     * bound return this.
     */
    public Size boundSize(int bound) {
        if (width > bound || height > bound) {
            float scale = (float) bound / Math.max(width, height);
            if (width < height) {
                return new Size(Math.round(width * scale), bound);
            }
            return new Size(bound, Math.round(height * scale));
        }
        return this;
    }
}
