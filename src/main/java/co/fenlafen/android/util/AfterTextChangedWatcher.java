package co.fenlafen.android.util;

import android.text.TextWatcher;

/**
 * TextWatcher whose before and on-change callbacks do nothing, so users only implement
 * afterTextChanged.
 */
public abstract class AfterTextChangedWatcher implements TextWatcher {

    /**
     * These are not final, so a subclass may still override either callback when it needs one.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
