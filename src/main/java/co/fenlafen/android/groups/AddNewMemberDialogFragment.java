/*
 * Collects a name and email in a dialog and, once both are non-empty and the email matches the
 * platform email pattern, builds an invite for the given group and sends it through the user
 * service. showAddNewMemberDialog wires a listener that does the validation and sending, then
 * shows the fragment; onCreateDialog binds the two buttons to that listener. The listener must be
 * set before the dialog is created, because the buttons get click handlers only when it is
 * non-null. Validation failures show a short warning and leave the dialog open.
 */
package co.fenlafen.android.groups;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserInvite;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseDialogFragment;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.ViewUtils;

import java.util.regex.Matcher;

public class AddNewMemberDialogFragment extends BaseDialogFragment {

    private DialogActionListener dialogActionListener;

    public static AddNewMemberDialogFragment newInstance() {
        return new AddNewMemberDialogFragment();
    }

    /**
     * Does nothing when activity is null; the group is captured by the listener and later becomes
     * the invite's group.
     */
    public static void showAddNewMemberDialog(@Nullable FragmentActivity activity,
                                              User group) {
        if (activity == null) {
            return;
        }
        AddNewMemberDialogFragment dialog = newInstance();
        dialog.setDialogActionListener(new AddNewMemberDialogFragment.DialogActionListener() {
            @Override
            public void onPositive(String name, String email) {
                // Checks run in order: empty name, empty email, then email format; the first
                // failing one warns and returns without dismissing, so a filled name with an email
                // lacking a domain stops at the format check.
                if (TextUtils.isEmpty(name)) {
                    Salute.warn(activity, R.string.gen_name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(email)) {
                    Salute.warn(activity, R.string.gen_email_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Verify that email is correct
                Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);
                if (!matcher.matches()) {
                    Salute.warn(activity, R.string.gen_email_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }

                final UserInvite userInvite = new UserInvite();
                userInvite.setGroup(group);

                // One timestamp is used for both the creation and last-sent times, so they are
                // equal on a new invite.
                long now = System.currentTimeMillis();
                userInvite.setCreatedAt(now);
                userInvite.setLastSentAt(now);
                userInvite.setEmail(email);
                userInvite.setName(name);

                // The dialog is dismissed straight after this call, without using any result from
                // sendInvite.
                Services.get().getUserService().sendInvite(group, userInvite);

                // close this dialog
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });

        dialog.show(activity.getSupportFragmentManager(), "add_new_member_dialog_fragment");
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ViewUtils.removeTitle(dialog);

        View content = View.inflate(getContext(), R.layout.dialog_fragment_add_member, null);
        dialog.setContentView(content);

        EditText nameEdit = content.findViewById(R.id.nameEdit);
        EditText emailEdit = content.findViewById(R.id.emailEdit);
        TextView positiveBtn = content.findViewById(R.id.positive_btn);
        TextView negativeBtn = content.findViewById(R.id.negative_btn);

        // Without a listener neither button gets a click handler, so pressing them does nothing.
        if (dialogActionListener != null) {
            negativeBtn.setOnClickListener(v -> {
                dialogActionListener.onNegative();
            });

            positiveBtn.setOnClickListener(v -> {
                // Field text is read at click time, so the listener gets whatever is typed when
                // the button is pressed.
                dialogActionListener.onPositive(
                        nameEdit.getText().toString(),
                        emailEdit.getText().toString());
            });
        }

        return dialog;
    }

    public void setDialogActionListener(DialogActionListener dialogActionListener) {
        this.dialogActionListener = dialogActionListener;
    }

    public interface DialogActionListener {
        void onPositive(String name, String email);

        void onNegative();
    }

}
