/*
 * Lists the user's vouchers from a Firebase query, with a line divider between rows. The adapter
 * turns each Voucher into a row whose title and button text are built from the voucher's gist.
 * Tapping the button starts the promotion flow for that voucher's promotion id. The adapter's
 * completion callback hides progress and shows the empty state when no vouchers loaded.
 */
package co.fenlafen.android.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Voucher;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.PromotionFlowHandler;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.util.LineSeparatorDecorator;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing user vouchers list.
 */
public class AccountVouchersFragment extends AccountListBaseFragment<AccountVouchersFragment.VouchersRecyclerAdapter> {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.account_vouchers_title);
    }

    @Override
    @StringRes
    protected int getEmptyStateTitle() {
        return R.string.empty_state_vouchers_title;
    }

    @Override
    @NonNull
    protected Query getSource() {
        // No limit is applied, so every voucher the query returns is listed.
        return Services.get()
                .getUserService()
                .getMyVouchers();
    }

    @Override
    protected VouchersRecyclerAdapter createAdapter(Query source) {
        // Create cursor adapter from given source data
        return new VouchersRecyclerAdapter(getActivity(), source) {
            @Override
            public void onCompletion(DatabaseError error) {
                // Called whether or not an error occurred; a failed load with no items shows the
                // empty state.
                showProgress(false);
                showEmptyHome(getAdapter().isEmpty());
            }
        };
    }

    public static AccountVouchersFragment newInstance() {
        return new AccountVouchersFragment();
    }

    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        // Keeps the base decorations and adds a divider after them.
        List<RecyclerView.ItemDecoration> decorations = new ArrayList<>(super.getItemDecorations());

        // Add line separator for recycler view items
        RecyclerView.ItemDecoration divider = new LineSeparatorDecorator(getContext());
        decorations.add(divider);

        return decorations;
    }

    /**
     * Firebase recycler adapter used to populate vouchers into home page view.
     */
    static class VouchersRecyclerAdapter extends BaseRecyclerAdapter<Voucher, VoucherHolder> {
        /**
         * Used both to inflate rows and as the activity that the promotion flow starts from.
         */
        private final FragmentActivity mActivity;

        public VouchersRecyclerAdapter(FragmentActivity activity, Query query) {
            super(Voucher.class, VoucherHolder.class, query, activity);
            this.mActivity = activity;
        }

        @NonNull
        @Override
        public VoucherHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View view = LayoutInflater.from(mActivity).inflate(
                    R.layout.account_voucher_item_layout,
                    parent,
                    false);

            return new VoucherHolder(view);
        }

        @Override
        protected void populateViewHolder(VoucherHolder holder, Voucher data, int position) {
            holder.populate(mActivity, data);
        }
    }

    /**
     * Each voucher row item.
     */
    private static class VoucherHolder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once per holder, so binding a recycled row does not search the
         * layout again.
         */
        private final TextView mTitle;
        private final TextView mDescription;
        private final Button mCta;

        public VoucherHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.voucher_title);
            mDescription = itemView.findViewById(R.id.voucher_description);
            mCta = itemView.findViewById(R.id.voucher_cta);
        }

        public void populate(FragmentActivity activity, Voucher data) {
            // Populate voucher data
            mTitle.setText(itemView.getContext().getString(R.string.lbl_you_earned_a_frm, data.getGist()));
            mDescription.setText(data.getDescription());
            mCta.setText(itemView.getContext().getString(R.string.lbl_redeem_frm, data.getGist()));
            // The listener is replaced on every bind, so a recycled row always opens the promotion
            // of the voucher it now shows.
            mCta.setOnClickListener((view) -> {
                // Handle redemption flow for voucher
                PromotionFlowHandler.getInstance().start(activity, data.getPromotionId());
            });
        }
    }
}
