/*
 * Small working replacement of intlphoneinput's IntlPhoneInputListener: told whether the number
 * typed in an IntlPhoneInput is valid.
 */
package net.rimoto.intlphoneinput;

import android.view.View;

/**
 * Called after each change of the typed number.
 */
public interface IntlPhoneInputListener {
    void done(View view, boolean isValid);
}
