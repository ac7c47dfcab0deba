/*
 * Shows a user's badges in a recycler list fed by a Firebase query. newInstance packs the user and
 * a profile-page flag into the arguments, onCreate reads them back, and onViewCreated builds the
 * adapter from that user's badge query. When the adapter signals that loading has finished, the
 * fragment hides progress, refreshes its empty state and reports the item count to any registered
 * action listener. The profile-page flag picks the empty-state icon and title, and it decides
 * whether the rounded white background is applied.
 */
package co.fenlafen.android.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.util.BadgesUtils;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.ObjectUtil;

import com.google.firebase.database.Query;

public class AccountBadgesFragment extends RecyclerFragment {
    /**
     * Read from the arguments in onCreate; true selects the profile-page empty state and skips the
     * rounded background.
     */
    private boolean mInProfilePage;
    private User mUser;

    public static AccountBadgesFragment newInstance(@NonNull User user, boolean inProfilePage) {
        final AccountBadgesFragment fragment = new AccountBadgesFragment();
        final Bundle args = new Bundle();
        BundleUtil.addUserToBundle(args, user);
        BundleUtil.putExtraBoolean(args, inProfilePage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getEmptyStateIconResId() {
        return mInProfilePage ? R.drawable.es_no_results : R.drawable.es_account;
    }

    @Override
    protected int getEmptyStateTitleResId() {
        return mInProfilePage ? R.string.no_badges : R.string.empty_state_badges_title;
    }

    @Override
    protected boolean hasBottomBar() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the user from the arguments and falls back to the signed-in user from the user
        // service when the arguments carry none; a null result makes onViewCreated skip the list
        // setup.
        mUser = ObjectUtil.firstNonNull(BundleUtil.getUserFromBundle(getArguments()), Services.get().getUserService().getMyUser());
        mInProfilePage = BundleUtil.getExtraBoolean(getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a user there is no query to run, so no adapter is attached and the recycler
        // stays empty.
        if (mUser == null) {
            return;
        }

        final Query query = Services.get().getUserService().getUserBadges(mUser);

        // Setup the recycler adapter
        final BadgesRecyclerAdapter recyclerAdapter = new BadgesRecyclerAdapter((BaseActivity) getActivity(), query);
        // Runs when the adapter signals completion; the argument e is not inspected, so the same
        // steps run whatever the outcome.
        recyclerAdapter.setCompletionListener(this, e -> {
            // Loading has completed
            showProgress(false);

            // Update the empty state
            updateEmptyState(recyclerAdapter.isEmpty());

            if (mOnRecyclerFragmentActionListener != null) {
                mOnRecyclerFragmentActionListener.onDataChanged(RecyclerFragment.ContentType.TYPE_BADGES, recyclerAdapter.getItemCount());
            }

            // When the list is empty, this replaces the title that updateEmptyState set with
            // empty_state_badges_title, even on the profile page, where getEmptyStateTitleResId
            // would give no_badges.
            if (mUser != null && recyclerAdapter.isEmpty()) {
                mEmptyLayout.updateTitle(getString(R.string.empty_state_badges_title));
            }
        });
        this.mRecyclerView.setAdapter(recyclerAdapter);

        // The rounded white background applies only when the fragment is not on the profile page.
        if (!mInProfilePage) {
            view.setBackgroundResource(R.drawable.bg_btn_style_white_rounded);
        }
        mRecyclerView.addItemDecoration(new LineSeparatorDecorator(getContext()));
    }

    /**
     * Badges query RecyclerView adapter extension
     */
    static class BadgesRecyclerAdapter extends BaseRecyclerAdapter<Badges.BadgeStash, BadgesUtils.BadgeHolder> {
        private final BaseActivity mBaseActivity;

        public BadgesRecyclerAdapter(BaseActivity baseActivity, Query query) {
            super(Badges.BadgeStash.class, BadgesUtils.BadgeHolder.class, query, baseActivity);
            mBaseActivity = baseActivity;
        }

        @NonNull
        @Override
        public BadgesUtils.BadgeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches item views itself; the
            // parent is still passed so the item's layout params resolve against it.
            final View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.badge_list_item_layout, parent, false);
            return new BadgesUtils.BadgeHolder(view);
        }

        @Override
        protected void populateViewHolder(BadgesUtils.BadgeHolder holder, Badges.BadgeStash stash, int position) {
            // Binding is delegated to the holder, which gets the activity along with each badge
            // stash.
            holder.populate(mBaseActivity, stash);
        }
    }
}
