/*
 * Copies the text into a SpannableStringBuilder piece by piece, dropping the em tags and putting
 * bold and accent-colour spans over the text between them.
 */
package co.fenlafen.android.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.ui.ResCache;

/**
 * Turns the highlight markup of search hits ("&lt;em&gt;match&lt;/em&gt;") into bold text in the
 * accent colour. An unclosed tag highlights up to the end of the text.
 */
public class HighlightRenderer {

    private static final String PRE_TAG = "<em>";
    private static final String POST_TAG = "</em>";

    private final int mHighlightColor;

    public HighlightRenderer(@NonNull ResCache resCache) {
        mHighlightColor = resCache.mColorAccent;
    }

    @NonNull
    public CharSequence renderHighlights(@Nullable String text) {
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        // A null text gives an empty result rather than null.
        if (text == null) {
            return sb;
        }
        int pos = 0;
        while (pos < text.length()) {
            final int start = text.indexOf(PRE_TAG, pos);
            if (start < 0) {
                sb.append(text.substring(pos));
                break;
            }
            sb.append(text, pos, start);
            final int matchStart = start + PRE_TAG.length();
            // Without a closing tag the match runs to the end: "a<em>bc" renders as "abc" with
            // "bc" highlighted.
            int end = text.indexOf(POST_TAG, matchStart);
            if (end < 0) {
                end = text.length();
            }
            // Span offsets are positions in the builder, which is shorter than the source by the
            // tags already dropped.
            final int spanStart = sb.length();
            sb.append(text, matchStart, end);
            sb.setSpan(new StyleSpan(Typeface.BOLD), spanStart, sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(mHighlightColor), spanStart, sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Steps past the closing tag; min caps pos at the text length for an unclosed tag,
            // which ends the loop.
            pos = Math.min(text.length(), end + POST_TAG.length());
        }
        return sb;
    }
}
