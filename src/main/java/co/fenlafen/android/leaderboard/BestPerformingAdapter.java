/*
 * RecyclerView adapter that shows one row per Ranking in the current Rankings object. Rows are
 * bound through BestPerformingHolder, and profile opening is passed to a listener created from the
 * hosting activity.
 */
package co.fenlafen.android.leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Ranking;
import co.fenlafen.android.model.Rankings;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.ui.BaseActivity;

class BestPerformingAdapter extends RecyclerView.Adapter<BestPerformingHolder> {

    /**
     * Used to inflate rows and is handed to each holder for string lookups.
     */
    private final Context                context;
    private final BestPerformingListener listener;
    private       Rankings               mRankings;

    public BestPerformingAdapter(@NonNull BaseActivity context) {
        this.context = context;
        this.listener = new DefaultBestPerformingListener(context);
        mRankings = null;
    }

    @Override
    public int getItemCount() {
        // Counts zero while no rankings are set or the list is null. This lets onBindViewHolder
        // read the list without null checks.
        return (mRankings != null
                && mRankings.getRankings() != null
                ? mRankings.getRankings().size() : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull BestPerformingHolder holder, int position) {
        holder.setRanking(context, mRankings.getRankings().get(position), listener);
    }

    @NonNull
    @Override
    public BestPerformingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself. The parent is
        // still passed so that layout params are resolved.
        return (new BestPerformingHolder(

                LayoutInflater.from(context)
                              .inflate(R.layout.best_performing_list_item,
                                      parent,
                                      false)));
    }

    /**
     * Returns whether there is anything to show, based on getTotalCount rather than the list size.
     * A non-empty list with a total count of 0 therefore reports false.
     */
    public boolean setRankings(Rankings rankings) {
        mRankings = rankings;

        // Rebinds every row, since the new rankings may differ in length and order.
        notifyDataSetChanged();

        return (mRankings != null
                && mRankings.getTotalCount() > 0);
    }

    public static class DefaultBestPerformingListener implements BestPerformingListener {

        private final BaseActivity activity;

        public DefaultBestPerformingListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onUserSelected(View view, Ranking ranking) {
            // Passes the view supplied by the holder, which is always the avatar image.
            BaseProfileActivity.navigate(activity, view, ranking.getUser());
        }
    }

    public interface BestPerformingListener {
        void onUserSelected(View view, Ranking ranking);
    }
}
