/*
 * Dialog that shows the user's email and validated phone, each with a checkbox, and forwards
 * button clicks and checkbox changes to an OptOutDialogActionListener. The listener has to be set
 * before the dialog is created, because onCreate wires the buttons and checkboxes only if a
 * listener is present at that point. onCreate also requests the user's data asynchronously and
 * fills the fields when the result arrives.
 */
package co.fenlafen.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.ViewUtils;

import java.util.Locale;

public class OptOutDlNotificationsDialog extends Dialog {
    private OptOutDialogActionListener dialogActionListener;

    public OptOutDlNotificationsDialog(@NonNull Context context) {
        super(context);
        ViewUtils.removeTitle(this);
    }

    /**
     * Runs from the user-data callback; with no data nothing is filled, and the options container
     * keeps its layout visibility.
     */
    private void populateOptions(UserData userData) {
        if (userData == null) return;
        RelativeLayout optionsContainer = findViewById(R.id.options);
        if (userData.getEmail() != null) {
            ((TextView) findViewById(R.id.email_txt)).setText(userData.getEmail());
        }
        // Phone formatting uses the default locale's country on API 21 and later, and the
        // single-argument form before that.
        if (userData.getValidatedPhone() != null) {
            ((TextView) findViewById(R.id.phone_txt)).setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? PhoneNumberUtils.formatNumber(userData.getValidatedPhone(), Locale.getDefault().getCountry())
                    : PhoneNumberUtils.formatNumber(userData.getValidatedPhone()));
        }
        // The options container is shown only when at least one contact detail exists.
        if (userData.getEmail() != null || userData.getValidatedPhone() != null) {
            optionsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing without a listener, leaving the buttons without click handlers.
     */
    protected void initButtons(OptOutDialogActionListener dialogActionListener) {
        if (dialogActionListener != null) {
            TextView positiveBtn = findViewById(R.id.positive_btn);
            TextView negativeBtn = findViewById(R.id.negative_btn);
            positiveBtn.setOnClickListener(v -> dialogActionListener.onPositiveButton());
            negativeBtn.setOnClickListener(v -> dialogActionListener.onNegativeButton());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_opt_out_dl_notifications);
        CheckBox emailCb = findViewById(R.id.email_checkbox);
        CheckBox phoneCb = findViewById(R.id.phone_checkbox);
        if (dialogActionListener != null) {
            initButtons(dialogActionListener);
            // Checkbox changes report the checkbox's view id and a null identifier, so the
            // listener tells email from phone by id.
            emailCb.setOnCheckedChangeListener((buttonView, isChecked) -> dialogActionListener.onCheckChanged(buttonView.getId(), null, isChecked));
            phoneCb.setOnCheckedChangeListener((buttonView, isChecked) -> dialogActionListener.onCheckChanged(buttonView.getId(), null, isChecked));
        }
        // Must follow setContentView, since populateOptions looks up views in this layout.
        Services.get().getUserService().getMyUserData(executionResult -> populateOptions(executionResult.getData()));
    }

    public void setDialogActionListener(OptOutDialogActionListener dialogActionListener) {
        this.dialogActionListener = dialogActionListener;
    }

    public interface OptOutDialogActionListener {
        void onPositiveButton();

        void onNegativeButton();

        void onCheckChanged(int viewId, String identifier, boolean isChecked);
    }
}
