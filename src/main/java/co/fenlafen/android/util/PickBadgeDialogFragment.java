/*
 * Dialog listing badges for the user to pick one. newInstance stores the ListBadgesResult as JSON
 * in the fragment arguments, and createAdapter parses it back into rows for BadgesAdapter. Each
 * BadgeHolder greys out rows with no count left and ignores their clicks. Picking an active row
 * records it in mSelection and dismisses the dialog; the title comes from getTitleResId.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Badges.Badge;
import co.fenlafen.android.model.EdgeApiData.ListBadgesResult;
import co.fenlafen.android.model.EdgeApiData.ListBadgesResult.BadgeRow;
import co.fenlafen.android.ui.MediaView;

import com.google.gson.Gson;

import java.util.List;

public class PickBadgeDialogFragment extends PickDialogFragment<BadgeRow, PickBadgeDialogFragment.BadgeHolder> {

    /**
     * Binds one badge row into the views of badge_list_item_layout, which are looked up once when
     * the holder is made.
     */
    public static class BadgeHolder extends RecyclerView.ViewHolder {

        private final MediaView mMediaView;
        private final TextView mLabelView;
        private final TextView mDescriptionView;
        private final TextView mRewardView;

        public BadgeHolder(View itemView) {
            super(itemView);
            mMediaView = itemView.findViewById(R.id.badge_icon);
            mLabelView = itemView.findViewById(R.id.badge_label);
            mDescriptionView = itemView.findViewById(R.id.badge_description);
            mRewardView = itemView.findViewById(R.id.badge_inventory_count);
        }

        public void populate(Activity activity, BadgeRow badgeRow, final ItemSelectionListener<BadgeRow> listener) {

            // A null count counts as active, as does any positive count; 0 or less greys the row
            // out, e.g. count 0 is inactive and count 3 active.
            final boolean active = null == badgeRow.getCount() || 0 < badgeRow.getCount();
            Badge badge = badgeRow.getBadge();
            itemView.setBackground(active ?
                    ContextCompat.getDrawable(itemView.getContext(), R.drawable.list_item_selector) :
                    new ColorDrawable(ContextCompat.getColor(itemView.getContext(), R.color.edge_light_grey)));
            mMediaView.populate(activity, badge.getInfo().getIcon(), true);
            ViewUtils.populateOrHide(mLabelView, badge.getInfo().getLabel());
            mLabelView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    (active ? R.color.color_black : R.color.edge_dark_grey)));
            ViewUtils.populateOrHide(mDescriptionView, badge.getInfo().getDescription());
            mDescriptionView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    (active ? R.color.color_black_75op : R.color.edge_dark_grey)));
            // The reward view is shown only when formatting yields non-empty text, and hidden with
            // GONE so it takes no space.
            final String reward = CurrencyUtils.formatReward(itemView.getContext(), badge.getReward(), "");
            if (!TextUtils.isEmpty(reward)) {
                mRewardView.setVisibility(View.VISIBLE);
                mRewardView.setText(reward);
            } else {
                mRewardView.setVisibility(View.GONE);
            }
            // Set on every bind because holders are recycled, so the listener captures this row
            // and its active flag; taps on inactive rows do nothing.
            itemView.setOnClickListener(v -> {
                if (active) {
                    listener.onItemSelected(badgeRow);
                }
            });
        }
    }

    /**
     * Inner class so it can use the fragment's context to inflate rows.
     */
    private class BadgesAdapter extends RecyclerView.Adapter<BadgeHolder> {

        private final Activity mActivity;
        private final List<BadgeRow> mItemsList;
        private final ItemSelectionListener<BadgeRow> listener;

        public BadgesAdapter(Activity activity, final List<BadgeRow> itemsList, ItemSelectionListener<BadgeRow> l) {
            this.mActivity = activity;
            this.mItemsList = itemsList;
            this.listener = l;
        }

        @Override
        public @NonNull
        BadgeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            return new BadgeHolder(LayoutInflater.from(getContext()).inflate(R.layout.badge_list_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BadgeHolder holder, int position) {
            final BadgeRow b = mItemsList.get(position);
            holder.populate(mActivity, b, listener);
        }

        @Override
        public int getItemCount() {
            return mItemsList.size();
        }
    }

    @Override
    RecyclerView.Adapter<BadgeHolder> createAdapter() {
        // Reads back the JSON written by newInstance, so it expects the arguments that newInstance
        // set.
        final ListBadgesResult result = new Gson().fromJson(BundleUtil.getExtraString(getArguments()), ListBadgesResult.class);
        return new BadgesAdapter(getActivity(), result.getList(), (selection) -> {
            // this is the fragment, so the picked row is stored before dismiss closes the dialog.
            this.mSelection = selection;
            dismiss();
        });
    }

    @Override
    int getTitleResId() {
        return R.string.lbl_pick_badge;
    }

    public static PickBadgeDialogFragment newInstance(@NonNull ListBadgesResult result) {
        Bundle args = new Bundle();
        // Serializing to JSON lets the whole result ride in the arguments Bundle as one string,
        // which createAdapter parses again.
        BundleUtil.putExtraString(args, new Gson().toJson(result));
        final PickBadgeDialogFragment instance = new PickBadgeDialogFragment();
        instance.setArguments(args);
        return instance;
    }
}
