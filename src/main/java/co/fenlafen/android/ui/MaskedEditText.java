package co.fenlafen.android.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import org.apache.commons.lang3.StringUtils;

/**
 * Amount field shown through a mask such as "$99999" or "99999 €": each '9' is a slot for one
 * digit and the characters before the first and after the last slot are shown around the value.
 * A single decimal point may be typed without taking a slot. The value without the mask is read
 * with getText(true).
 */
public class MaskedEditText extends AppCompatEditText {

    private static final char DIGIT_SLOT = '9';
    private static final char DECIMAL_POINT = '.';

    private String mPrefix = "";
    private String mSuffix = "";
    /**
     * -1 while no mask is set: any number of digits.
     */
    private int mSlots = -1;
    @Nullable
    private OnTextChange mChangeListener;
    /**
     * Set while the field rewrites its own text, so the rewrite is neither re-masked nor reported.
     */
    private boolean mSelfChange;
    /**
     * Cleared while setText(String, false) runs, so that text change is not reported.
     */
    private boolean mNotify = true;

    /**
     * The callbacks of a TextWatcher, called for changes made by the user or by setText(value,
     * true), with the masked text.
     */
    public interface OnTextChange {
        void afterTextChanged(Editable s);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public MaskedEditText(Context context) {
        super(context);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before and on-changed report the user's raw edit; only afterTextChanged gets the
                // masked text.
                if (isReporting()) {
                    mChangeListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isReporting()) {
                    mChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The replace below calls this watcher again; the flag stops that second run.
                if (mSelfChange) {
                    return;
                }
                String masked = applyMask(unmask(s.toString()));
                // Text that already matches is left alone, so setText(value, notify) passes
                // through unchanged.
                if (!masked.equals(s.toString())) {
                    mSelfChange = true;
                    try {
                        s.replace(0, s.length(), masked);
                    } finally {
                        mSelfChange = false;
                    }
                }
                // Keep the cursor at the end of the value, before the suffix.
                setSelection(Math.max(0, s.length() - mSuffix.length()));
                if (isReporting()) {
                    mChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    private boolean isReporting() {
        return mChangeListener != null && mNotify && !mSelfChange;
    }

    /**
     * Sets the mask and re-masks the current value with it.
     */
    public void setMask(@Nullable String mask) {
        // Read under the old mask, since unmask depends on the current prefix and suffix.
        String value = getText(true).toString();
        if (StringUtils.isEmpty(mask) || mask.indexOf(DIGIT_SLOT) < 0) {
            // A mask without slots is all prefix and allows any number of digits; a null mask
            // becomes "".
            mPrefix = StringUtils.defaultString(mask);
            mSuffix = "";
            mSlots = -1;
        } else {
            int first = mask.indexOf(DIGIT_SLOT);
            int last = mask.lastIndexOf(DIGIT_SLOT);
            mPrefix = mask.substring(0, first);
            mSuffix = mask.substring(last + 1);
            // "$99999" gives prefix "$", no suffix and 5 slots; '9's inside the prefix or suffix
            // are not counted.
            mSlots = StringUtils.countMatches(mask.substring(first, last + 1), DIGIT_SLOT);
        }
        // Digits beyond the new slot count are dropped, and the change is not reported.
        setText(value, false);
    }

    public void setChangeListener(@Nullable OnTextChange changeListener) {
        mChangeListener = changeListener;
    }

    /**
     * With unmasked true the value alone, for example "30" for "$30"; otherwise the shown text.
     */
    @NonNull
    public CharSequence getText(boolean unmasked) {
        Editable text = getText();
        String shown = text != null ? text.toString() : "";
        return unmasked ? unmask(shown) : shown;
    }

    /**
     * Shows the value through the mask; notify false keeps the change listener from hearing about
     * it, which lets two fields update each other.
     */
    public void setText(@Nullable String value, boolean notify) {
        // Restored in finally, so a throwing setText cannot leave reporting off.
        mNotify = notify;
        try {
            setText(applyMask(unmask(StringUtils.defaultString(value))));
        } finally {
            mNotify = true;
        }
    }

    /**
     * Drops the mask's prefix and suffix, then keeps the digits and the first decimal point, up to
     * the number of slots.
     */
    @NonNull
    private String unmask(@NonNull String text) {
        String inner = text;
        // A prefix is dropped only when intact; if the user broke it, the filter below keeps only
        // its digits and point: "5$30" gives "530".
        if (!mPrefix.isEmpty() && inner.startsWith(mPrefix)) {
            inner = inner.substring(mPrefix.length());
        }
        if (!mSuffix.isEmpty() && inner.endsWith(mSuffix)) {
            inner = inner.substring(0, inner.length() - mSuffix.length());
        }
        StringBuilder value = new StringBuilder();
        boolean hasPoint = false;
        int digits = 0;
        for (int i = 0; i < inner.length(); i++) {
            char c = inner.charAt(i);
            // Character.isDigit also accepts non-ASCII digits; the decimal point does not use up a
            // slot.
            if (Character.isDigit(c) && (mSlots < 0 || digits < mSlots)) {
                value.append(c);
                digits++;
            } else if (c == DECIMAL_POINT && !hasPoint) {
                value.append(c);
                hasPoint = true;
            }
        }
        return value.toString();
    }

    /**
     * An empty value stays empty, so the hint shows.
     */
    @NonNull
    private String applyMask(@NonNull String value) {
        // No prefix or suffix around an empty value, so the hint can show.
        return value.isEmpty() ? "" : mPrefix + value + mSuffix;
    }
}
