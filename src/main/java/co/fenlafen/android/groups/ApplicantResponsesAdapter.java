/*
 * Binds BountyResponse items from a Firebase database query to ApplicantResponseHolder rows, with
 * BaseRecyclerAdapter taking the query and lifecycle owner. Each row is inflated from the response
 * list layout; populateViewHolder passes the item action listener to the holder and sets a
 * more-button handler that reports the tapped response together with an anchor view. Both
 * listeners are optional: the item action listener is read at bind time, the view listener at
 * click time.
 */
package co.fenlafen.android.groups;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionListener;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.ui.BaseRecyclerAdapter;

import com.google.firebase.database.Query;

public class ApplicantResponsesAdapter extends
        BaseRecyclerAdapter<BountyResponse, ApplicantResponseHolder> {

    private OnApplicantResponseItemActionListener onApplicantResponseItemActionListener;
    private ViewListener viewListener;

    public ApplicantResponsesAdapter(Query query,
                                     LifecycleOwner lifecycleOwner) {
        super(BountyResponse.class,
                ApplicantResponseHolder.class,
                query, lifecycleOwner);
    }

    @NonNull
    @Override
    public ApplicantResponseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.response_list_item, parent, false);
        return new ApplicantResponseHolder(view);
    }

    @Override
    protected void populateViewHolder(ApplicantResponseHolder viewHolder,
                                      BountyResponse response,
                                      int position) {


        // The item action listener is read here at bind time, so setting it later affects only
        // rows bound afterwards.
        viewHolder.setApplicantResponse(response, onApplicantResponseItemActionListener);

        // A new click handler replaces the recycled row's old one, so a click refers to the
        // response bound last.
        viewHolder.getMoreBtn().setOnClickListener(v -> {
            if (viewListener != null) {

                // Prefers the applicant avatar as the popup anchor and falls back to the creator
                // block when the snippet holder returns no avatar view.
                View anchor = viewHolder.getApplicantSnippetHolder().getApplicantAvatar();
                if (anchor == null) {
                    anchor = viewHolder.getCreatorDetails();
                }

                viewListener.onMoreMenuClicked(anchor, response);
            }

        });
    }

    public void setOnApplicantResponseItemActionListener(
            OnApplicantResponseItemActionListener onApplicantResponseItemActionListener) {
        this.onApplicantResponseItemActionListener = onApplicantResponseItemActionListener;
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public interface ViewListener {
        void onMoreMenuClicked(View anchor, BountyResponse response);
    }
}
