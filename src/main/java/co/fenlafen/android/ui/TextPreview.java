/*
 * A text view for short previews. It starts hidden and capped at two lines, and becomes visible
 * only when setup receives non-empty text. If the caller gives no click listener, a tap toggles
 * between two lines and no limit.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;

public class TextPreview extends EllipsizingTextView {

    private static final int MAX_LINES = 2;
    boolean isExpanded = false;

    /**
     * When expanded, the cap goes back to MAX_LINES; otherwise it is lifted to Integer.MAX_VALUE.
     * The flag is then flipped.
     */
    private final View.OnClickListener expandCollapseListener = v -> {
        setMaxLines(isExpanded ? MAX_LINES : Integer.MAX_VALUE);
        isExpanded = !isExpanded;
    };

    public TextPreview(Context context) {
        super(context);
        init();
    }

    public TextPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVisibility(View.GONE);
        setMaxLines(MAX_LINES);
        setGravity(Gravity.CENTER_VERTICAL);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX is needed; any other unit would
        // scale the size a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small_size));
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_style_transparent_w_grey_stroke));
        setTextColor(ContextCompat.getColor(getContext(), R.color.edge_dark_grey));
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        setPadding(padding, padding, padding, padding);
    }

    private void setupClickListener(@Nullable OnClickListener listener) {
        setOnClickListener(listener == null ? expandCollapseListener : listener);
    }

    public void setup(@Nullable CharSequence text, OnClickListener listener) {
        // Null or empty text leaves the view unchanged, which means it stays hidden if setup has
        // never received text.
        if (!TextUtils.isEmpty(text)) {
            setVisibility(View.VISIBLE);
            setText(text);
            setupClickListener(listener);

        }
    }
}
