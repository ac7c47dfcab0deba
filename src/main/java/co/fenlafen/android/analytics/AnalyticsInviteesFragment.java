/*
 * Shows the invitee report as a list in which each row gives an invitee's status, name, contact
 * details, inviter, created and last-active dates and missing-field count. It observes the same
 * activity-scoped AnalyticsViewModel as the chart tab. The loading flag goes to the base
 * fragment's progress display, and each report goes to the adapter. The adapter keeps its own list
 * and replaces it completely on every report, and the base fragment's empty state is then set by
 * whether any rows remain.
 */
package co.fenlafen.android.analytics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsInviteesFragment extends RecyclerFragment {

    @NonNull
    public static AnalyticsInviteesFragment newInstance() {
        return new AnalyticsInviteesFragment();
    }

    /**
     * Set in onViewCreated before the report observer is registered, so updateContent always finds
     * it set.
     */
    private Adapter mAdapter;

    @Override
    protected int getEmptyStateIconResId() {
        return R.drawable.es_no_results;
    }

    @Override
    protected int getEmptyStateTitleResId() {
        return R.string.lbl_no_data;
    }

    @Override
    protected boolean hasBottomBar() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new LineSeparatorDecorator(getContext()));
        mRecyclerView.setPadding(0, 0, 0, 0);

        // Scoped to the activity, so this is the same instance AnalyticsActivity drives with its
        // date range and sub-type.
        AnalyticsViewModel viewModel = new ViewModelProvider(requireActivity()).get(AnalyticsViewModel.class);
        // A null loading value counts as not loading.
        viewModel.getInvitesAllUsersLoading().observe(getViewLifecycleOwner(), loading -> showProgress(loading == null ? false : loading));
        viewModel.getInviteesAllUsersReport().observe(getViewLifecycleOwner(), this::updateContent);
    }

    private void updateContent(final List<AnalyticsViewModel.AnalyticsInviteesEntry> items) {
        mAdapter.updateContent(items);
        // The empty state follows the adapter count after the copy, so a null report and an empty
        // report both show it.
        updateEmptyState(mAdapter.getItemCount() == 0);
    }

    static class Adapter extends RecyclerView.Adapter<Holder> {
        /**
         * The adapter's own copy of the rows; the list passed to updateContent is not kept.
         */
        private final List<AnalyticsViewModel.AnalyticsInviteesEntry> mItems = new ArrayList<>();

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull final ViewGroup viewGroup,
                                         final int position) {
            return new Holder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.analytics_invitees_item_layout,
                            viewGroup,
                            false));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder,
                                     final int position) {
            holder.populate(mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public void updateContent(@Nullable final List<AnalyticsViewModel.AnalyticsInviteesEntry> items) {
            // Clears first, so a null list empties the adapter, and notifyDataSetChanged redraws
            // all rows rather than applying item diffs.
            mItems.clear();
            if (items != null) {
                mItems.addAll(items);
            }
            notifyDataSetChanged();
        }

    }

    static class Holder extends RecyclerView.ViewHolder {
        private final TextView mStatus;
        private final TextView mName;
        private final TextView mDetails;
        private final TextView mInviter;
        private final TextView mCreated;
        private final TextView mActive;
        private final TextView mMissingFields;

        public Holder(View view) {
            super(view);
            mStatus = view.findViewById(R.id.analytics_invitee_status_tv);
            mName = view.findViewById(R.id.analytics_invitees_name_tv);
            mDetails = view.findViewById(R.id.analytics_invitees_details_tv);
            mInviter = view.findViewById(R.id.analytics_invitees_inviter_tv);
            mCreated = view.findViewById(R.id.analytics_invitees_created_tv);
            mActive = view.findViewById(R.id.analytics_invitees_active_tv);
            mMissingFields = view.findViewById(R.id.analytics_invitees_missing_fields_tv);
        }

        @StringRes
        private int getStatusResId(AnalyticsViewModel.AnalyticsInviteesEntry.Status status) {
            // Switching on a null status throws NullPointerException, so getStatusAsEnum must
            // return a value; any status without a case here shows the placeholder string.
            switch (status) {
                case HIRED:
                    return R.string.lbl_hired;
                case REGISTERED:
                    return R.string.lbl_registered;
                case PROFILED:
                    return R.string.lbl_profiled;
                case FAILED:
                    return R.string.lbl_failed;
                case PASSED:
                    return R.string.lbl_passed;
                case ACCEPTED:
                    return R.string.lbl_accepted;
                case VERIFIED:
                    return R.string.lbl_verified;
                case NOT_VERIFIED:
                    return R.string.lbl_not_verified;
                default:
                    return R.string.placeholder;
            }
        }

        public void populate(@NonNull final AnalyticsViewModel.AnalyticsInviteesEntry item) {
            mStatus.setText(getStatusResId(item.getStatusAsEnum()));
            mName.setText(item.getName());

            StringBuilder details = new StringBuilder();
            // Email and city are joined by a newline only when both are non-empty. Either one
            // alone appears without a separator, and with neither the details text is empty.
            if (StringUtils.isNotEmpty(item.getEmail())) {
                details.append(item.getEmail());
            }
            if (StringUtils.isNotEmpty(item.getCity())) {
                if (details.length() > 0) {
                    details.append("\n");
                }
                details.append(itemView.getContext().getString(R.string.lbl_city_frm, item.getCity()));
            }
            mDetails.setText(details.toString());

            final Context ctx = itemView.getContext();

            // Inviter name and email are formatted through frm_par_frm_par, then joined with the
            // invited-by label through format_any.
            final String invitedBy = ctx.getString(
                    R.string.format_any,
                    ctx.getString(R.string.lbl_invited_by),
                    ctx.getString(R.string.frm_par_frm_par, item.getInviterName(), item.getInviterEmail()));
            mInviter.setText(invitedBy);

            // A missing created date passes null to populateOrHide; otherwise the date is
            // formatted with the view model's RESULT_DATE_FORMAT.
            ViewUtils.populateOrHide(
                    mCreated,
                    item.getCreatedAt() == null ? null :
                            ctx.getString(
                                    R.string.lbl_created_frm,
                                    AnalyticsViewModel.RESULT_DATE_FORMAT.format(item.getCreatedAt())));

            // Same pattern for the last-activity date, with its label joined through format_any.
            ViewUtils.populateOrHide(
                    mActive,
                    item.getActiveAt() == null ? null :
                            ctx.getString(
                                    R.string.format_any,
                                    ctx.getString(R.string.lbl_last_activity),
                                    AnalyticsViewModel.RESULT_DATE_FORMAT.format(item.getActiveAt())));

            // The missing-field count is set on every bind, formatted into
            // lbl_missing_fields_count_frm.
            mMissingFields.setText(ctx.getString(R.string.lbl_missing_fields_count_frm, item.getMissingFieldsCount()));
        }

    }
}
