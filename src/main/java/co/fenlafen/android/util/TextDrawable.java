/*
 * Fills a shape with a background color, optionally draws an IconicsDrawable sized to the
 * drawable, and draws one centered line of text on top. Instances are made only through a staged
 * fluent builder. builder(context) returns IShapeBuilder, beginConfig yields IConfigBuilder for
 * options, endConfig yields IBuilder, and build(text, color) sets the text and background color
 * and constructs the drawable. All three stages are the same Builder object returning itself.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.Locale;

/**
 * Shape {@link android.graphics.drawable.Drawable} that draws centered text and an optional
 * IconicsDrawable over its background color.
 */
public class TextDrawable extends ShapeDrawable {

    private final String mText;
    private final Paint mTextPaint;
    /**
     * Fixed size in pixels, or NOT_DEFINED (-1) to follow the current bounds at draw time.
     */
    private final int mHeight;
    private final int mWidth;
    /**
     * A negative value means half the smaller side, 0 to 1 means a fraction of the smaller side,
     * and above 1 means pixels; see draw.
     */
    private final float mFontSize;
    /**
     * This is the same instance given to the builder, and draw resizes it. Sharing one icon
     * between drawables means each draw overwrites its size.
     */
    private final IconicsDrawable mIcon;

    private TextDrawable(Builder builder) {
        super(builder.shape);

        // shape properties
        mHeight = builder.height;
        mWidth = builder.width;

        // icon
        mIcon = builder.icon;

        // text
        mText = builder.text == null ?
                "" :
                builder.toUpperCase ?
                        builder.text.toUpperCase(Locale.getDefault()) :
                        builder.text;

        // text paint settings
        mFontSize = builder.fontSize;
        // This paint is separate from the ShapeDrawable's own paint, which fills the background.
        // CENTER alignment makes drawText's x coordinate the horizontal midpoint.
        mTextPaint = new Paint();
        mTextPaint.setColor(builder.textColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTypeface(builder.font);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // The shape's paint takes the background color passed to build.
        getPaint().setColor(builder.color);
    }

    public static IShapeBuilder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public void draw(Canvas canvas) {
        // The shape and its background are drawn first, so the icon and text appear over them.
        super.draw(canvas);
        Rect r = getBounds();

        // Translating to the bounds' corner lets the icon and text use 0-based coordinates;
        // restoreToCount below undoes it.
        int save = canvas.save();
        canvas.translate(r.left, r.top);

        // For example, with 100x60 bounds and no width or height set, the text centers at (50,
        // 30).
        final int width = mWidth < 0 ? r.width() : mWidth;
        final int height = mHeight < 0 ? r.height() : mHeight;

        if (mIcon != null) {
            // Update the size of the drawable
            mIcon.sizePxX(width);
            mIcon.sizePxY(height);
            // Alpha is forced to full on every draw, so setAlpha on this drawable never fades the
            // icon.
            mIcon.setAlpha(255);
            mIcon.draw(canvas);
        }

        // draw text
        if (!TextUtils.isEmpty(mText)) {
            // For a 100x60 area: -1 gives 30 px, 0.5 gives 30 px, 0.25 gives 15 px, and 24 gives
            // 24 px.
            float fontSize = mFontSize;
            if (fontSize < 0) {
                fontSize = Math.min(width, height) / 2f;
            } else if (fontSize <= 1) {
                fontSize = Math.min(width, height) * mFontSize;
            }
            mTextPaint.setTextSize(fontSize);
            // ascent is negative, so this is minus half the glyph block. For example, ascent -28
            // and descent 8 give -10, which puts the baseline 10 px below the center and centers
            // the text vertically.
            float textHeight = (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mText,
                    width / 2f,
                    height / 2f - textHeight,
                    mTextPaint);
        }

        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        // This is -1 when unset, which Drawable treats as having no intrinsic size, so the hosting
        // view sizes it from its layout.
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, so callers never assume every pixel is covered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Affects only the text; the background paint and the icon keep their own alpha.
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // As with alpha, the filter is applied to the text paint only.
        mTextPaint.setColorFilter(cf);
    }

    /**
     * Starts configuring the drawable
     */
    public interface IShapeBuilder {

        IConfigBuilder beginConfig();
    }

    /**
     * Configuration of the created drawable
     */
    public interface IConfigBuilder {

        IConfigBuilder width(int width);

        IConfigBuilder height(int height);

        IConfigBuilder fontSize(float size);

        IConfigBuilder shape(Shape shape);

        IConfigBuilder textColor(int color);

        IConfigBuilder icon(IconicsDrawable drawable);

        /**
         * Upper-casing uses the default locale and is applied once, in the constructor.
         */
        IConfigBuilder toUpperCase();

        IBuilder endConfig();
    }

    /**
     * calling build will finish building the TextDrawable
     */
    public interface IBuilder {

        /**
         * The text may be null, in which case no text is drawn.
         */
        TextDrawable build(String text, int color);
    }

    public static class Builder implements IConfigBuilder, IShapeBuilder, IBuilder {

        /**
         * Sentinel meaning "use the bounds" for width and height.
         */
        static final int NOT_DEFINED = -1;
        private final Typeface font;
        public int textColor = Color.WHITE;
        public float radius;
        private int width = NOT_DEFINED;
        private int height = NOT_DEFINED;
        private IconicsDrawable icon;
        private float fontSize;
        private Shape shape = new RectShape();
        private String text;
        private int color = Color.GRAY;
        private boolean toUpperCase;

        private Builder(Context context) {
            // The condensed sans-serif typeface is created once per Builder and shared by every
            // drawable it builds.
            font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        }

        @Override
        public IConfigBuilder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public IConfigBuilder height(int height) {
            this.height = height;
            return this;
        }

        @Override
        public IConfigBuilder fontSize(float size) {
            this.fontSize = size;
            return this;
        }

        @Override
        public IConfigBuilder textColor(int color) {
            this.textColor = color;
            return this;
        }

        @Override
        public IConfigBuilder shape(Shape shape) {
            this.shape = shape;
            return this;
        }

        @Override
        public IConfigBuilder icon(IconicsDrawable drawable) {
            this.icon = drawable;
            return this;
        }

        @Override
        public IConfigBuilder toUpperCase() {
            this.toUpperCase = true;
            return this;
        }

        @Override
        public IBuilder endConfig() {
            return this;
        }

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            // build overwrites color and text on each call, so one Builder can produce several
            // drawables with the same configuration. Each drawable copies the primitive settings
            // when it is constructed.
            this.color = color;
            this.text = text;
            return new TextDrawable(this);
        }
    }

}
