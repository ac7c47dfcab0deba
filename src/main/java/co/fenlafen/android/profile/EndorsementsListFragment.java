/*
 * Lists the endorsement comments left for a user, read from that user's comments reference ordered
 * by priority. newInstance stores the user in the arguments bundle, and onCreate reads it back.
 * onViewCreated attaches the adapter. When loading completes, the adapter hides the progress
 * indicator and reports the item count to the host listener, which lets BaseProfileActivity
 * retitle the Endorsements tab. It then shows or hides an empty state that names the user.
 */
package co.fenlafen.android.profile;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.LineSeparatorDecorator;

import com.google.firebase.database.Query;

import org.apache.commons.lang3.StringUtils;

public class EndorsementsListFragment extends RecyclerFragment {

    /**
     * Null when the arguments hold no user. In that case onViewCreated attaches no adapter.
     */
    @Nullable
    private User mUser;

    public static EndorsementsListFragment newInstance(@NonNull final User user) {
        final EndorsementsListFragment fragment = new EndorsementsListFragment();
        final Bundle args = new Bundle();
        BundleUtil.addUserToBundle(args, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getEmptyStateIconResId() {
        return R.drawable.es_no_results;
    }

    @Override
    protected int getEmptyStateTitleResId() {
        return R.string.empty_state_endorsements_subtitle;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = BundleUtil.getUserFromBundle(getArguments());
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a user, no query or adapter is set up, so the list stays empty and no count is
        // reported.
        if (mUser == null) return;
        final Query query = Services.get().getUserService().getUserCommentsRef(mUser.getId()).orderByPriority();
        EndorsementRecyclerAdapter adapter = new EndorsementRecyclerAdapter(query, this);
        // Runs each time loading completes, including when the result is empty, so the tab count
        // and the empty state follow the data.
        adapter.setCompletionListener(this, e -> {
            showProgress(false);
            mOnRecyclerFragmentActionListener.onDataChanged(RecyclerFragment.ContentType.TYPE_ENDORSEMENTS, adapter.getItemCount());
            if (adapter.isEmpty()) {
                updateEmptyState(true);
                // The empty-state title uses the user's name, or the unknown-user name when that
                // name is null.
                final String userName = StringUtils.defaultString(User.ensureUser(mUser).getName(), User.UNKNOWN_USER.getName());
                mEmptyLayout.updateTitle(getString(R.string.frm_no_endorsements, userName));
            } else {
                updateEmptyState(false);
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Adds a separator line between endorsement cards.
        mRecyclerView.addItemDecoration(new LineSeparatorDecorator(getContext()));
    }


}
