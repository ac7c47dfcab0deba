/*
 * TextView that shortens its own text instead of using the platform ellipsize. Caller text is
 * saved as fullText. Before a draw where the state is stale, resetText replaces the shown text
 * with a cut-down copy plus an ellipsis, using either a character limit or a line limit measured
 * with StaticLayout. The programmaticChange flag keeps resetText's own setText from overwriting
 * fullText. Listeners are told only when the ellipsized state flips.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends RichTextView {
    public static final String ELLIPSIS = "\u2026";

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<>();
    private boolean isEllipsized;
    /**
     * Set by text changes and limit changes, and cleared once resetText has run.
     */
    private boolean isStale;
    private boolean programmaticChange;
    private String fullText;
    /**
     * -1 means no character limit. Any value of 0 or more takes priority over the line limit.
     */
    private int maxChars = -1;
    /**
     * No initializer, so a limit stored by setMaxLines during the parent constructor is kept.
     */
    private boolean maxLinesSet;
    /**
     * Field initializers run after the parent constructor, so when maxLinesSet is already true
     * this keeps the stored limit; otherwise it becomes -1, meaning no line limit.
     */
    private int maxLines = maxLinesSet ? this.maxLines : -1;
    private float lineSpacingMultiplier = 1.0f;
    private float lineAdditionalVerticalPadding = 0.0f;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener == null) {
            // Nulls are rejected here, so the notify loop never calls a null listener.
            throw new NullPointerException();
        }
        ellipsizeListeners.add(listener);
    }

    public int getMaxChars() {
        return maxChars;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public boolean isEllipsized() {
        return isEllipsized;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset text _before_ calling super.onDraw() to prevent ellipsis from affecting
        // TextView rendering.
        if (isStale) {
            // Calls super because this class's own setEllipsize does nothing; this drops any
            // platform ellipsizing before the text is rebuilt.
            super.setEllipsize(null);
            resetText();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Do not treat calls to setText() from our resetText method as actual changes.
        if (!programmaticChange) {
            // Only caller changes reach here, so fullText always holds the untruncated text.
            fullText = text.toString();
            isStale = true;
        }
    }

    public void removeEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.remove(listener);
    }

    /**
     * A no-op so the platform ellipsize cannot clash with the truncation done in resetText.
     */
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize is not supported.
    }

    /**
     * Stored so the measuring layouts in createWorkingLayout use the same spacing as the drawn
     * text.
     */
    public void setLineSpacing(float add, float mult) {
        this.lineAdditionalVerticalPadding = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    public void setMaxChars(int maxChars) {
        setMaxChars(maxChars, false);
    }

    public void setMaxChars(int maxChars, boolean refreshNow) {
        this.maxChars = maxChars;
        isStale = true;
        if (refreshNow) {
            // invalidate brings the next onDraw, which rebuilds the text. Without refreshNow, the
            // change waits for whatever draw comes next.
            invalidate();
        }
    }

    public void setMaxLines(int maxLines) {
        // Passed to super as well, so the platform's height limit matches the limit used for
        // truncation.
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        maxLinesSet = true;
        isStale = true;
    }

    private void resetText() {
        int maxLines = getMaxLines();
        String workingText = fullText;
        boolean ellipsized = false;
        if (maxChars < 0) {
            if (maxLines != -1) {
                Layout layout = createWorkingLayout(workingText);
                if (layout.getLineCount() > maxLines) {
                    // Example: with maxLines 2 and text laid out on 4 lines, the text is cut at
                    // the end of line index 1. Whole words are then dropped from the last space
                    // until the text plus the ellipsis fits in 2 lines. With no space left, the
                    // loop stops even if it still overflows.
                    workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                    while (createWorkingLayout(workingText + ELLIPSIS).getLineCount() > maxLines) {
                        int lastSpace = workingText.lastIndexOf(' ');
                        if (lastSpace == -1) {
                            break;
                        }
                        workingText = workingText.substring(0, lastSpace);
                    }
                    workingText = workingText + ELLIPSIS;
                    ellipsized = true;
                }
            }
        } else {
            if (workingText != null && workingText.length() > maxChars) {
                // Example: with maxChars 5, "abcdefgh" becomes "abcde" followed by the ellipsis.
                workingText = fullText.substring(0, maxChars) + ELLIPSIS;
                ellipsized = true;
            }
        }
        // setText runs only when the text differs. The flag is cleared in finally so a failing
        // setText cannot leave later caller changes ignored.
        if (workingText != null && !workingText.equals(getText().toString())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        isStale = false;
        // Listeners hear only about changes, not about every rebuild.
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    private Layout createWorkingLayout(String workingText) {
        // Width is the view width minus horizontal padding, clamped at 0 so a view not yet laid
        // out does not pass a negative width.
        return new StaticLayout(workingText, getPaint(),
                Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                lineAdditionalVerticalPadding, false);
    }
}
