/*
 * Phone-number input that wraps the international library widget so that setting a number never
 * throws. If the library's own setNumber fails, the raw value is written straight into its inner
 * edit field, and a failure at either step is only logged.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import co.fenlafen.android.R;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import timber.log.Timber;

public class PhoneNumberView extends IntlPhoneInput {

    public PhoneNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumber(String value) {

        try {
            super.setNumber(value);
        } catch(Exception e) {
            Timber.e(e, "setNumber exception 1");
            try {
                // fallback: just set the edit text
                ((EditText) findViewById(R.id.intl_phone_edit__phone)).setText(value);
            } catch(Exception exc) {
                Timber.e(exc, "setNumber exception 2");
            }
        }
    }
}
