/*
 * On click, finds where this span sits in the clicked widget's text and passes that substring to
 * the listener. Drawing only sets the color, so unlike a default ClickableSpan the text gets no
 * link underline.
 */
package co.fenlafen.android.ui;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import co.fenlafen.android.util.ViewUtils;

/**
 * Colors a hashtag span and reports its text when clicked.
 */
public class ClickableForegroundColorSpan extends ClickableSpan {
    private final int mColor;
    private final HashTagHelper.OnHashTagClickListener mOnHashTagClickListener;

    public ClickableForegroundColorSpan(@ColorInt int color,
                                        @NonNull HashTagHelper.OnHashTagClickListener onHashTagClickListener) {
        mColor = color;
        mOnHashTagClickListener = onHashTagClickListener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        ViewUtils.setClickLockEnabled(widget, true);
        // Assumes the widget is a TextView whose text is Spanned; any other widget throws
        // ClassCastException.
        Spanned s = (Spanned) ((TextView) widget).getText();
        // Offsets are read when clicked, so edits that move the span still report its current
        // text.
        int start = s.getSpanStart(this);
        int end = s.getSpanEnd(this);
        CharSequence sequence = s.subSequence(start, end);
        mOnHashTagClickListener.onHashTagClicked(sequence.toString());
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(mColor);
    }
}
