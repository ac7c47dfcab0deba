package co.fenlafen.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view for text styled by HashTagHelper: a tap on a clickable span (a hashtag or mention)
 * runs that span, while every other touch is handled as on a plain text view, so the view and
 * the row around it keep their own click handling. A plain TextView would need a movement method
 * for the spans, which makes it take every touch.
 */
public class RichTextView extends AppCompatTextView {

    /**
     * The span pressed down on, run only if the finger is lifted on the same span.
     */
    @Nullable
    private ClickableSpan mPressedSpan;

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedSpan = findSpanAt(event);
                if (mPressedSpan != null) {
                    // Consuming the down event makes this view receive the rest of the gesture.
                    // Returning false here would lose the matching up event and the click.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPressedSpan != null) {
                    ClickableSpan span = mPressedSpan;
                    mPressedSpan = null;
                    // The spans are compared by identity. Lifting the finger off the span, or onto
                    // another span, runs nothing, but the gesture is still consumed.
                    if (span == findSpanAt(event)) {
                        span.onClick(this);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mPressedSpan != null) {
                    // The gesture was taken away (for example by a scrolling parent), so the press
                    // is dropped without a click.
                    mPressedSpan = null;
                    return true;
                }
                break;
            default:
                if (mPressedSpan != null) {
                    // Moves during a span press are consumed, so the plain text view never starts
                    // its own press or long-press for this gesture.
                    return true;
                }
                break;
        }
        // Any gesture that did not start on a span gets the normal text view handling, including
        // the view's own click listener.
        return super.onTouchEvent(event);
    }

    @Nullable
    private ClickableSpan findSpanAt(MotionEvent event) {
        // There is no layout before the first measure, and no spans in plain text, so a touch
        // there finds no span.
        if (!(getText() instanceof Spanned) || getLayout() == null) {
            return null;
        }
        // Converts the view coordinates to layout coordinates: padding is taken off and the scroll
        // offset is added.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        // A touch beside the end of a line is not on the last character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        // Where spans overlap, the first one returned is the one run.
        return spans.length > 0 ? spans[0] : null;
    }
}
