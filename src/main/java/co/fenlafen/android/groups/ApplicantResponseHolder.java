/*
 * Holds the views of one response list row and fills them from a BountyResponse. The constructor
 * looks up each view once and hands the same item view to an ApplicantSnippetHolder, which renders
 * the applicant part; setApplicantResponse then sets the timestamp, delegates applicant details
 * with the action listener, shows the bounty description and toggles the creator's recommendation
 * block. Getters expose the more button, snippet holder and creator block so the adapter can
 * attach the menu handler and choose a popup anchor.
 */
package co.fenlafen.android.groups;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.ApplicantSnippetHolder;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionListener;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.ViewUtils;

public class ApplicantResponseHolder extends RecyclerView.ViewHolder {

    private final TextView timestamp;

    private final ImageButton moreBtn;

    private final ApplicantSnippetHolder applicantSnippetHolder;
    private final TextView bountyDesc;
    private final ViewGroup creatorDetails;
    private final TextView creatorRecommendationTitleTxt;
    private final TextView creatorsRecommendation;

    private final Context context;
    public ApplicantResponseHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();

        timestamp = itemView.findViewById(R.id.response_timestamp);

        moreBtn = itemView.findViewById(R.id.response_more_btn);

        // Shares this row's itemView, so the snippet holder finds its own views inside the same
        // layout.
        applicantSnippetHolder = new ApplicantSnippetHolder(itemView);
        bountyDesc = itemView.findViewById(R.id.response_bounty_description);

        creatorDetails = itemView.findViewById(R.id.response_creator_details);
        creatorRecommendationTitleTxt =
                itemView.findViewById(R.id.response_creator_recommendation_title);
        creatorsRecommendation = itemView.findViewById(R.id.response_creator_recommendation);
    }

    public ApplicantSnippetHolder getApplicantSnippetHolder() {
        return applicantSnippetHolder;
    }

    public ViewGroup getCreatorDetails() {
        return creatorDetails;
    }

    public ImageButton getMoreBtn() {
        return moreBtn;
    }

    public void setApplicantResponse(@NonNull BountyResponse response,
                                     OnApplicantResponseItemActionListener onApplicantResponseItemActionListener) {

        // time
        timestamp.setText(DateUtil.getFormattedTimestamp(context, response.getCreatedAt()));

        // applicant details
        applicantSnippetHolder.setBountyResponse(response, onApplicantResponseItemActionListener);

        // bounty description
        if(response.getBountyInfo() != null) {
            bountyDesc.setText(response.getBountyInfo().getDescription());
        } else {
            // Cleared explicitly because rows are recycled; otherwise a previous response's
            // description would stay visible.
            bountyDesc.setText(null);
        }

        // creator's recommendation
        if (!TextUtils.isEmpty(response.getNote())) {
            creatorDetails.setVisibility(View.VISIBLE);
            creatorRecommendationTitleTxt.setText(context.getString(R.string.creator_recommendation,
                    ViewUtils.getDisplayAuthor(response).getName()));
            creatorsRecommendation.setText(response.getNote());
        } else {
            // Hiding is needed for recycled rows that previously showed a note.
            creatorDetails.setVisibility(View.GONE);
        }
    }
}
