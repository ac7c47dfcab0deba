/*
 * Keeps one number in mPhoneNumber and routes every write through setPhoneNumber, so restoring,
 * defaults and dialog input are all stored and announced the same way. The dialog's field is built
 * new in onCreateDialogView, filled from the held number in onBindDialogView, and read back in
 * onDialogClosed. At creation, onSetInitialValue takes either the persisted string or the XML
 * default that onGetDefaultValue reads.
 */
package co.fenlafen.android.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

/**
 * Settings entry holding the user's phone number as a persisted string. Tapping it opens a dialog
 * with a phone-number field; OK stores the entered number when the change listener accepts it.
 */
public class PhoneNumberPreference extends DialogPreference {

    @Nullable
    private String mPhoneNumber;
    @Nullable
    private EditText mEditText;

    public PhoneNumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneNumberPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Stores the number; listeners of the shared preferences hear only of a real change.
     */
    public void setPhoneNumber(@Nullable String phoneNumber) {
        // TextUtils.equals counts two nulls as equal, so null to null is no change.
        boolean changed = !TextUtils.equals(mPhoneNumber, phoneNumber);
        mPhoneNumber = phoneNumber;
        // The string is persisted even when unchanged; only the notification is skipped.
        persistString(phoneNumber);
        if (changed) {
            notifyChanged();
        }
    }

    @Override
    protected View onCreateDialogView() {
        mEditText = new EditText(getContext());
        mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        mEditText.setSingleLine(true);
        return mEditText;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        if (mEditText != null) {
            mEditText.setText(mPhoneNumber);
            // Puts the cursor after the last character of the restored number, ready for editing.
            mEditText.setSelection(mEditText.getText().length());
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && mEditText != null) {
            // Trimmed before the listener sees it, so " 12 " is stored as "12"; a blank field
            // stores an empty string.
            String phoneNumber = mEditText.getText().toString().trim();
            if (callChangeListener(phoneNumber)) {
                setPhoneNumber(phoneNumber);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // The persisted fallback is the current mPhoneNumber, null on first creation.
        setPhoneNumber(restorePersistedValue ? getPersistedString(mPhoneNumber) : (String) defaultValue);
    }
}
