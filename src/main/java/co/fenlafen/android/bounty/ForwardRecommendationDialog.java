package co.fenlafen.android.bounty;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.ui.BaseDialogFragment;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ViewUtils;

/**
 * Asks for the reason to forward a recommendation to the author of the original card. The
 * listener set on this dialog does the forwarding and closes it.
 */
public class ForwardRecommendationDialog extends BaseDialogFragment {

    private DialogActionListener dialogActionListener;

    /**
     * @param originAuthorName the name of the original card's author, who gets the recommendation
     * @param bountyResponse   the recommendation to forward
     */
    @NonNull
    public static ForwardRecommendationDialog newInstance(@Nullable String originAuthorName,
                                                          @NonNull BountyResponse bountyResponse) {
        ForwardRecommendationDialog fragment = new ForwardRecommendationDialog();
        Bundle args = new Bundle();
        BundleUtil.putExtraString(args, originAuthorName);
        BundleUtil.addBountyResponseToBundle(args, bountyResponse);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ViewUtils.removeTitle(dialog);

        View content = View.inflate(getContext(), R.layout.dialog_forward_recommendation, null);
        dialog.setContentView(content);

        String authorName = BundleUtil.getExtraString(getArguments());
        BountyResponse response = BundleUtil.getBountyResponseFromBundle(getArguments());
        // Null when there is no response or it has no recommendation.
        String candidateName = response != null && response.getRecommendation() != null
                ? response.getRecommendation().getApplicantAsUser().getName() : null;

        TextView messageTv = content.findViewById(R.id.forward_recommendation_message);
        messageTv.setText(getString(R.string.msg_forward_recommendation_frm,
                candidateName == null ? "" : candidateName, authorName == null ? "" : authorName));

        EditText reasonEdit = content.findViewById(R.id.forward_recommendation_reason);
        TextView positiveBtn = content.findViewById(R.id.positive_btn);
        TextView negativeBtn = content.findViewById(R.id.negative_btn);

        // The listener is an ordinary field, so a dialog recreated from saved state has none and
        // its buttons do nothing.
        if (dialogActionListener != null) {
            // The reason is passed as typed, possibly empty. The dialog neither checks it nor
            // dismisses itself.
            positiveBtn.setOnClickListener(v -> dialogActionListener.onPositive(reasonEdit.getText().toString()));
            negativeBtn.setOnClickListener(v -> dialogActionListener.onNegative());
        }

        return dialog;
    }

    /**
     * Must be set before the dialog is created. onCreateDialog reads it once, so a later listener
     * leaves the buttons unwired.
     */
    public void setDialogActionListener(DialogActionListener dialogActionListener) {
        this.dialogActionListener = dialogActionListener;
    }

    public interface DialogActionListener {
        void onPositive(String reason);

        void onNegative();
    }
}
