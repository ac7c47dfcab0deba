/*
 * Pairs a checkbox with an entry field looked up by id in onFinishInflate. Checked state goes to
 * the checkbox, while text, hint, error and input type go to the field. Until inflation finishes,
 * both fields are null and every accessor throws. So the view has to come from a layout holding
 * choice_checkbox and choice_entry_tv.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;

/**
 * Custom component that encapsulates a checkbox and an edit text view.
 */
public class ChoiceView extends LinearLayout implements Checkable {
    /**
     * Assigned in onFinishInflate, not in a constructor, so the one-argument constructor alone
     * never sets it.
     */
    private CheckBox mCheckbox;
    private EditText mEditText;

    public ChoiceView(Context context) {
        super(context);
    }

    public ChoiceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getText() {
        // Returns an empty string, not null, when nothing has been typed.
        return mEditText.getText().toString();
    }

    @Override
    public boolean isChecked() {
        return mCheckbox.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCheckbox = findViewById(R.id.choice_checkbox);
        mEditText = findViewById(R.id.choice_entry_tv);
    }

    /**
     * Hiding the checkbox with GONE keeps its checked state, which isChecked still reports. A null
     * listener removes any listener set earlier.
     */
    public void setCheckable(boolean checkable, @Nullable CompoundButton.OnCheckedChangeListener listener) {
        mCheckbox.setVisibility(checkable ? VISIBLE : GONE);
        mCheckbox.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckbox.setChecked(checked);
    }

    public void setError(String message) {
        mEditText.setError(message);
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    @Override
    public void toggle() {
        // Goes through the checkbox, so any listener given to setCheckable is notified of the
        // flip.
        setChecked(!isChecked());
    }
}
