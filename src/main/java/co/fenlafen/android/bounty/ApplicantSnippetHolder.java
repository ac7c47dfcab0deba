/*
 * Holds the views of one applicant row and fills them from the recommendation inside a bounty
 * response. Because a row can be reused, each branch of setBountyResponse sets or clears the state
 * of every view it handles. The resume, phone and email views are shown only when their data
 * exists. A click on one reports its action code and the whole response to the listener. The
 * context comes from the row view and is used to look up dimensions and drawables.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Applicant;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.util.ViewUtils;

public class ApplicantSnippetHolder {
    final Context context;
    final ImageView applicantAvatar;
    final TextView applicantUsername;
    final TextView applicantStatus;
    final TextView applicantPhone;
    final TextView applicantEmail;
    final View applicantResume;

    /**
     * Finds each child view once, so later binds do no view lookups.
     */
    public ApplicantSnippetHolder(@NonNull View view) {
        context = view.getContext();
        applicantAvatar = view.findViewById(R.id.applicant_avatar);
        applicantUsername = view.findViewById(R.id.applicant_username);
        applicantStatus = view.findViewById(R.id.applicant_status);
        applicantPhone = view.findViewById(R.id.applicant_phone);
        applicantEmail = view.findViewById(R.id.applicant_email);
        applicantResume = view.findViewById(R.id.applicant_resume);
    }

    public ImageView getApplicantAvatar() {
        return applicantAvatar;
    }

    public void setBountyResponse(@NonNull BountyResponse recommendation,
                                  @NonNull OnApplicantResponseItemActionListener itemActionListener) {
        BountyResponse.Recommendation recommended = recommendation.getRecommendation();
        // Without a recommendation the views are cleared so a reused row shows nothing stale.
        if (recommended == null) {
            applicantUsername.setText(null);
            applicantAvatar.setImageDrawable(null);
            applicantStatus.setText(null);
            applicantStatus.setBackground(null);
            applicantResume.setVisibility(View.GONE);
            applicantPhone.setVisibility(View.GONE);
            applicantEmail.setVisibility(View.GONE);
            // In this case the avatar width and the click listeners from an earlier bind are left
            // as they were.
            return;
        }

        // Fills the name and avatar from the applicant seen as a user.
        ViewUtils.populateUser(recommended.getApplicantAsUser(), applicantUsername, applicantAvatar);
        ViewGroup.LayoutParams params = applicantAvatar.getLayoutParams();
        // The width is set in place on the existing layout params: the snippet avatar size when
        // there is an applicant user, otherwise 0, which hides the avatar.
        if (recommended.getApplicantUser() != null) {
            params.width = (int) context.getResources().getDimension(R.dimen.user_avatar_size_snippet);
        } else {
            params.width = 0;
        }


        // Statuses not listed clear the text and background, so a reused row shows nothing stale.
        switch (recommended.getApplicantResponseAsEnum()) {
            // Each known status sets its text together with a coloured background, so text and
            // badge stay matched.
            case PENDING:
                applicantStatus.setText(R.string.applicant_response_pending);
                applicantStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_orange_rect));
                break;

            case INTERESTED:
                applicantStatus.setText(R.string.applicant_response_interested);
                applicantStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_green_rect));
                break;

            case DECLINED:
                applicantStatus.setText(R.string.applicant_response_declined);
                applicantStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_rectangle_black_40op));
                break;

            default:
                applicantStatus.setText(null);
                applicantStatus.setBackground(null);
                break;
        }

        // item actions: 3 = resume, 2 = phone, 1 = email
        if (!TextUtils.isEmpty(recommended.getResumeUrl())) {
            // The resume action is offered only when a resume URL is non-empty.
            applicantResume.setVisibility(View.VISIBLE);
            applicantResume.setOnClickListener(view -> itemActionListener.onApplicantItemAction(3, recommendation));
        } else {
            applicantResume.setVisibility(View.GONE);
        }

        // The applicant may be null. Phone and email are then both hidden, even though the resume
        // view may still be shown.
        Applicant applicant = recommended.getApplicant();
        if (applicant != null && !TextUtils.isEmpty(applicant.getPhoneNumber())) {
            applicantPhone.setVisibility(View.VISIBLE);
            applicantPhone.setOnClickListener(view -> itemActionListener.onApplicantItemAction(2, recommendation));
            applicantPhone.setText(applicant.getPhoneNumber());
        } else {
            applicantPhone.setVisibility(View.GONE);
        }

        // The email view is shown with its text and click action only when an address is present.
        if (applicant != null && !TextUtils.isEmpty(applicant.getEmail())) {
            applicantEmail.setSelected(true);
            applicantEmail.setVisibility(View.VISIBLE);
            applicantEmail.setOnClickListener(view -> itemActionListener.onApplicantItemAction(1, recommendation));
            applicantEmail.setText(applicant.getEmail());
        } else {
            applicantEmail.setVisibility(View.GONE);
        }
    }
}
