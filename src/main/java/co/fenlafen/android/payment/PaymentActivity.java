package co.fenlafen.android.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.routing.PaymentRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.start.AddPaymentActivity;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ShopUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.Query;

import java.util.Arrays;

/**
 * The user's credit cards: lists them, adds new ones and makes one the default or deletes it.
 * Opened for a result, a tap on a card returns it as RESULT_OK with the card info extra; opened on
 * the NEW part, it goes straight to adding a card and, when a result is wanted, returns the new
 * card the same way.
 */
public class PaymentActivity extends BaseActivity {

    /**
     * The parts of the screen a route can open; the name travels in the "part" extra that
     * PaymentRoute reads back.
     */
    public enum Parts {
        LIST,
        NEW
    }

    private static final String EXTRA_PART = "part";
    /**
     * This is the only request code handled here. Any other code goes to the base activity.
     */
    private static final int REQ_ADD_CARD = 1;

    private Parts mPart;

    /**
     * A negative request code starts the screen without waiting for a result, as
     * startActivityForResult does.
     */
    public static void startAddCreditCard(@NonNull BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(EXTRA_PART, Parts.NEW.name());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(@NonNull Fragment fragment, int requestCode) {
        // No part extra is set. A tap on a card then returns that card to the fragment.
        fragment.startActivityForResult(new Intent(fragment.requireContext(), PaymentActivity.class), requestCode);
    }

    private boolean isResultWanted() {
        // True only when started for a result with a request code of zero or more. A negative code
        // from startAddCreditCard counts as no result wanted, and the screen then stays open after
        // adding.
        return getCallingActivity() != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initActionBar(true, true);
        setScreenTitle(R.string.drawer_item_payment);

        mPart = new PaymentRoute(this).getPart();

        View emptyView = findViewById(R.id.payment_empty);
        View progressBar = findViewById(R.id.payment_progress);

        CardsAdapter adapter = new CardsAdapter(Services.get().getUserService().getMyUserPaymentsRef(), this);
        // The listener runs whatever the error, so a failed load also hides the progress bar. The
        // empty view follows whatever the adapter then holds.
        adapter.setCompletionListener(this, error -> {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        });
        RecyclerView cardsRv = findViewById(R.id.payment_cards);
        cardsRv.setLayoutManager(new LinearLayoutManager(this));
        cardsRv.setAdapter(adapter);

        findViewById(R.id.payment_add_btn).setOnClickListener(v -> addCard());

        // Only the first creation goes to the NEW part, not a recreation after it.
        if (savedInstanceState == null && mPart == Parts.NEW) {
            addCard();
        }
    }

    private void addCard() {
        // The result comes back in onActivityResult under REQ_ADD_CARD.
        startActivityForResult(AddPaymentActivity.newIntent(this), REQ_ADD_CARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQ_ADD_CARD) {
            // A caller that asked for a new card gets it back; otherwise the list shows it.
            if (resultCode == RESULT_OK && mPart == Parts.NEW && isResultWanted()) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onCardClicked(@NonNull CardInfo cardInfo) {
        // When a result is wanted, a tap picks the card and skips the make-default/delete menu.
        if (isResultWanted()) {
            setResult(RESULT_OK, BundleUtil.cardInfoToIntent(cardInfo));
            finish();
            return;
        }
        new MaterialDialog.Builder(this)
                .title(ShopUtils.getCardName(this, cardInfo))
                .items(Arrays.asList(getString(R.string.lbl_make_default), getString(R.string.option_delete)))
                .itemsCallback((dialog, view, which, text) -> {
                    // The index matches the items list: 0 is make default and anything else is
                    // delete. Reordering the list means changing this test.
                    if (which == 0) {
                        Services.get().getUserService().setDefaultCreditCard(cardInfo.getId());
                    } else {
                        confirmDelete(cardInfo);
                    }
                })
                .show();
    }

    private void confirmDelete(@NonNull CardInfo cardInfo) {
        new MaterialDialog.Builder(this)
                .content(R.string.msg_delete_card_confirmation)
                .positiveText(R.string.option_delete)
                .negativeText(android.R.string.cancel)
                .onPositive((dialog, which) -> Services.get().getUserService().deleteCreditCard(cardInfo))
                .show();
    }

    private class CardsAdapter extends BaseRecyclerAdapter<CardInfo, CardHolder> {

        CardsAdapter(Query ref, LifecycleOwner lifecycleOwner) {
            super(CardInfo.class, CardHolder.class, ref, lifecycleOwner);
        }

        @NonNull
        @Override
        public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_payment_card, parent, false));
        }

        @Override
        protected void populateViewHolder(CardHolder holder, CardInfo model, int position) {
            ShopUtils.populateCardInfo(holder.cardNameTv, model);
            // The listener is set on every bind, so a recycled holder acts on the card it now
            // shows.
            holder.itemView.setOnClickListener(v -> onCardClicked(model));
        }
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView cardNameTv;

        CardHolder(@NonNull View itemView) {
            super(itemView);
            cardNameTv = itemView.findViewById(R.id.payment_card_name);
        }
    }
}
