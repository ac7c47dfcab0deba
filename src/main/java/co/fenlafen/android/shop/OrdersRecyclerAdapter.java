/*
 * Feeds Card records from a Firebase query into OrderHolder rows, inflating order_list_item for
 * each. BaseRecyclerAdapter receives the model class, the holder class and the query.
 * populateViewHolder gives each card's bounty to the holder along with the activity.
 */
package co.fenlafen.android.shop;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.ui.BaseRecyclerAdapter;

import com.google.firebase.database.Query;

public class OrdersRecyclerAdapter extends
        BaseRecyclerAdapter<Card, OrderHolder> {
    private final FragmentActivity mActivity;

    public OrdersRecyclerAdapter(FragmentActivity activity, Query query) {
        super(Card.class, OrderHolder.class, query, activity);
        mActivity = activity;
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderHolder(LayoutInflater.from(mActivity)
                .inflate(R.layout.order_list_item, parent, false));
    }

    @Override
    protected void populateViewHolder(OrderHolder viewHolder, Card card, int position) {
        // Only the card's bounty reaches the holder, always with the flag set to true.
        viewHolder.setBounty(mActivity, card.getBounty(), true);
    }
}
