/*
 * Draws a text span as a filled rounded rectangle with colored text on top. The width it reserves
 * and the rectangle it draws are measured from a fixed string plus padding, not from the
 * characters the span covers.
 */
package co.fenlafen.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class RoundedBackgroundSpan extends ReplacementSpan {
  /**
   * Default measuring text for the four-argument constructor, so every such span reserves the
   * width of one "8" whatever characters it covers.
   */
  private static final String WIDEST_DIGIT = "8";

  private final @NonNull RectF mRectF;
  private final String mText;
  private final @ColorInt int mBackgroundColor;
  private final @ColorInt int mTextColor;
  private final int mCornerRadius;
  private final int mPadding;
  private final float mStartOffset;
  private final float mEndOffset;

  public RoundedBackgroundSpan(@ColorInt int backgroundColor,
                               @ColorInt int textColor,
                               int cornerRadius,
                               int padding) {
    this(WIDEST_DIGIT, backgroundColor, textColor, cornerRadius, padding);
  }

  public RoundedBackgroundSpan(String text,
                               @ColorInt int backgroundColor,
                               @ColorInt int textColor,
                               int cornerRadius,
                               int padding) {
    mRectF = new RectF();
    mText = text;
    mBackgroundColor = backgroundColor;
    mTextColor = textColor;
    mCornerRadius = cornerRadius;
    mPadding = padding;
    // With padding 8, the start offset is 4 and the end offset is 28.
    mStartOffset = padding * 0.5f;
    mEndOffset = padding * 3.5f;
  }

  @Override
  public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                   float startX, int top, int y, int bottom, @NonNull Paint paint) {
    // Worked example with padding 8 and mText measuring 10: getSize reserves 42. The rectangle
    // runs from startX+4 to startX+38 and from top+4 down to bottom. The text starts at startX+16
    // with its baseline at y+4.
    final float left = startX + mStartOffset;
    final float right = startX + paint.measureText(mText) + mEndOffset;
    mRectF.set(left, top + mStartOffset, right, bottom);
    paint.setColor(mBackgroundColor);
    canvas.drawRoundRect(mRectF, mCornerRadius, mCornerRadius, paint);
    paint.setColor(mTextColor);
    canvas.drawText(text, start, end, startX + mPadding * 2, y + mStartOffset, paint);
  }

  @Override
  public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                     Paint.FontMetricsInt fontMetricsInt) {
    // Ignores start, end and the covered text, and leaves fontMetricsInt untouched, so this span
    // never changes the line height.
    return (int) (paint.measureText(mText) + mPadding * 4);
  }
}
