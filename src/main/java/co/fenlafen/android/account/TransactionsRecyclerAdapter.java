/*
 * Shows each item of a Firebase query as one row. BaseRecyclerAdapter gets the model class, the
 * holder class, the query and the activity, and calls populateViewHolder for each item it holds.
 * That call goes straight to the holder's populate, which fills the title, short date, formatted
 * reward and amount colour from one UserTransactionItem. onCreateViewHolder builds every row from
 * the same layout with the activity's inflater.
 */
package co.fenlafen.android.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserTransactionItem;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.DateUtil;

import com.google.firebase.database.Query;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Firebase recycler adapter listing the user's transactions: what happened, when, and the amount,
 * red when it was taken from the user and green when it was added.
 */
public class TransactionsRecyclerAdapter extends BaseRecyclerAdapter<UserTransactionItem, TransactionsRecyclerAdapter.TransactionHolder> {

    /**
     * Used as the inflater's context for new rows.
     */
    private final FragmentActivity mActivity;

    public TransactionsRecyclerAdapter(FragmentActivity activity, Query query) {
        super(UserTransactionItem.class, TransactionHolder.class, query, activity);
        mActivity = activity;
    }

    @NonNull
    @Override
    public TransactionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(
                R.layout.account_transaction_item_layout, parent, false);
        return new TransactionHolder(view);
    }

    @Override
    protected void populateViewHolder(TransactionHolder holder, UserTransactionItem data, int position) {
        holder.populate(data);
    }

    /**
     * Each transaction row.
     */
    static class TransactionHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        private final TextView mDate;
        private final TextView mAmount;

        TransactionHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.transaction_title);
            mDate = itemView.findViewById(R.id.transaction_date);
            mAmount = itemView.findViewById(R.id.transaction_amount);
        }

        /**
         * The note names the transaction when there is one, else its type, for example "Bounty
         * payment" for BOUNTY_PAYMENT.
         */
        void populate(UserTransactionItem data) {
            // Lowercasing with Locale.US keeps the type name the same on every device locale. A
            // note of only spaces counts as absent, so the type name is used.
            String title = StringUtils.isNotBlank(data.getNote()) ? data.getNote()
                    : StringUtils.capitalize(data.getTypeAsEnum().name().toLowerCase(Locale.US).replace('_', ' '));
            mTitle.setText(title);
            // Date and reward formatting take the row's own context rather than the stored
            // activity.
            mDate.setText(DateUtil.getShortDate(itemView.getContext(), data.getCreatedAt()));
            mAmount.setText(CurrencyUtils.formatReward(itemView.getContext(), data.getReward()));
            // Both branches set a colour, so a recycled row never keeps the colour of the item it
            // showed before.
            mAmount.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    data.isNegative() ? R.color.edge_red : R.color.edge_green));
        }
    }
}
