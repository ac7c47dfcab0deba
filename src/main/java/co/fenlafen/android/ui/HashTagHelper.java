package co.fenlafen.android.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.card.CardsSearchActivity;
import co.fenlafen.android.util.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Finds words that start with a magic char (#hashtag, ^bounty, @user) and colors them in a text
 * view. When clickable, a tapped hashtag opens the list of cards with that tag; a RichTextView
 * delivers the taps.
 */
public class HashTagHelper {

    /**
     * Told of the tapped token, magic char included, for example "#sale".
     */
    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    /**
     * A token is a magic char and one or more letters, digits or underscores, not glued to a word
     * before it, so "mail@host" holds no mention.
     */
    private static final String TOKEN_BODY = "[\\p{L}\\p{N}_]+";

    private final Pattern mPattern;
    private final boolean mClickable;
    @ColorInt
    private final int mColor;

    private HashTagHelper(@NonNull Context context, @NonNull String magicChars, boolean clickable) {
        mPattern = tokenPattern(magicChars);
        mClickable = clickable;
        mColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    @NonNull
    public static HashTagHelper create(@NonNull Context context, @NonNull String magicChars, boolean clickable) {
        return new HashTagHelper(context, magicChars, clickable);
    }

    /**
     * Handles a link that is a single hashtag, such as "#sale", by opening its cards; any other
     * link is left to the caller.
     */
    public static boolean canHandle(@NonNull FragmentActivity activity, @Nullable String uri) {
        // matches() needs the whole link to be one hashtag, so "#sale now" or "see #sale" is left
        // to the caller.
        if (uri == null || !tokenPattern(ViewUtils.MagicChars.HASHTAG.getChr()).matcher(uri).matches()) {
            return false;
        }
        // Returning true tells the caller the link is handled here.
        openHashTag(activity, uri);
        return true;
    }

    /**
     * Sets the text with its tokens colored, and clickable when this helper was created so.
     */
    public void applyTo(@NonNull TextView textView, @Nullable String text) {
        if (text == null) {
            textView.setText(null);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            // A new span for every match, because setting the same span object again moves it
            // rather than adding a second one.
            CharacterStyle span = mClickable
                    ? new ClickableForegroundColorSpan(mColor, tag -> openHashTag(textView.getContext(), tag))
                    : new ForegroundColorSpan(mColor);
            // Exclusive on both ends, so text added at either edge of a token is not colored.
            spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    /**
     * Only hashtags lead somewhere; bounty and user tokens are just colored.
     */
    private static void openHashTag(@NonNull Context context, @NonNull String token) {
        String hashtag = ViewUtils.MagicChars.HASHTAG.getChr();
        if (token.startsWith(hashtag)) {
            // Drops the magic char: "#sale" searches for "sale".
            CardsSearchActivity.navigate(context, token.substring(hashtag.length()));
        } else {
            Timber.d("No action for %s", token);
        }
    }

    @NonNull
    private static Pattern tokenPattern(@NonNull String magicChars) {
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < magicChars.length(); i++) {
            // Escaping makes each char literal inside the class, so '^' cannot negate it; "#@"
            // becomes "[\#\@]".
            chars.append('\\').append(magicChars.charAt(i));
        }
        // The lookbehind rejects a magic char that follows a letter, digit or underscore.
        return Pattern.compile("(?<![\\p{L}\\p{N}_])[" + chars + "]" + TOKEN_BODY);
    }
}
