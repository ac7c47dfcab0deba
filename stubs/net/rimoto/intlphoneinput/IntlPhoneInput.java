/*
 * Small working replacement of intlphoneinput's IntlPhoneInput: a phone number field, with the
 * code of the chosen country before it, that tells whether the number looks valid. Without
 * libphonenumber, a number is valid when it has 7 to 15 digits (the E.164 maximum) and nothing but
 * digits, spaces, dashes, dots, brackets and a leading plus sign, whatever the country.
 */
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.fenlafen.android.R;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Holds the country label and an EditText with the id R.id.intl_phone_edit__phone, which callers
 * may read directly.
 */
public class IntlPhoneInput extends RelativeLayout {

    private static final Pattern PHONE_CHARS = Pattern.compile("\\+?[0-9 ().\\-]*");
    private static final int MIN_DIGITS = 7;
    private static final int MAX_DIGITS = 15;

    private final TextView countryView;
    private final EditText phoneEdit;
    private IntlPhoneInputListener listener;

    public IntlPhoneInput(Context context) {
        this(context, null);
    }

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        countryView = new TextView(context);
        countryView.setId(View.generateViewId());
        countryView.setVisibility(GONE);
        final LayoutParams countryParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        countryParams.addRule(CENTER_VERTICAL);
        addView(countryView, countryParams);

        phoneEdit = new EditText(context);
        phoneEdit.setId(R.id.intl_phone_edit__phone);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setSingleLine(true);
        final LayoutParams phoneParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        phoneParams.addRule(RIGHT_OF, countryView.getId());
        addView(phoneEdit, phoneParams);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.done(IntlPhoneInput.this, isValid());
                }
            }
        });
    }

    /**
     * Shows the given number; null clears the field.
     */
    public void setNumber(String number) {
        phoneEdit.setText(number != null ? number : "");
    }

    /**
     * Chooses the country, given by its ISO 3166 code, unless a number is already typed.
     */
    public void setEmptyDefault(String iso) {
        if (iso == null || phoneEdit.getText().length() > 0) {
            return;
        }
        final String code = iso.toUpperCase(Locale.US);
        countryView.setText(code);
        countryView.setContentDescription(new Locale("", code).getDisplayCountry());
        countryView.setVisibility(VISIBLE);
    }

    public boolean isValid() {
        final String number = phoneEdit.getText().toString().trim();
        if (!PHONE_CHARS.matcher(number).matches()) {
            return false;
        }
        int digits = 0;
        for (int i = 0; i < number.length(); i++) {
            if (Character.isDigit(number.charAt(i))) {
                digits++;
            }
        }
        return digits >= MIN_DIGITS && digits <= MAX_DIGITS;
    }

    /**
     * The listener is told the number's validity after each change of the text.
     */
    public void setOnValidityChange(IntlPhoneInputListener listener) {
        this.listener = listener;
    }
}
