/*
 * Small working replacement of the QR generator's (androidmads) QRGEncoder: encodes a text as a QR
 * code bitmap with zxing's QRCodeWriter, in the chosen two colours.
 */
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Encodes the text given to the constructor; only the text type ("TEXT_TYPE") is supported.
 */
public class QRGEncoder {

    private static final String TEXT_TYPE = "TEXT_TYPE";

    private final String contents;
    private final int dimension;
    @ColorInt
    private int colorBlack = Color.BLACK;
    @ColorInt
    private int colorWhite = Color.WHITE;

    /**
     * @param data      the text to encode
     * @param bundle    extra data of the other types; unused for text
     * @param type      "TEXT_TYPE"
     * @param dimension width and height of the bitmap, in pixels
     */
    public QRGEncoder(String data, @Nullable Bundle bundle, String type, int dimension) {
        // Only the text type is accepted. The library's QRGEncoder also encodes its other content
        // types, such as email, phone and location, which this stub refuses.
        if (!TEXT_TYPE.equals(type)) {
            throw new IllegalArgumentException("Unsupported QR content type: " + type);
        }
        this.contents = data;
        this.dimension = dimension;
    }

    /**
     * The colour of the dark modules.
     */
    public void setColorBlack(@ColorInt int color) {
        this.colorBlack = color;
    }

    /**
     * The colour of the light modules and the margin.
     */
    public void setColorWhite(@ColorInt int color) {
        this.colorWhite = color;
    }

    /**
     * @return the QR code, or null if there is no text or it is too long to encode
     */
    @Nullable
    public Bitmap getBitmap() {
        if (contents == null || contents.isEmpty() || dimension <= 0) {
            return null;
        }
        final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        final BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Timber.w(e, "Cannot encode QR code");
            return null;
        }
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? colorBlack : colorWhite;
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
