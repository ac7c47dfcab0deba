/*
 * Feeds cards from a Firebase query into a RecyclerView and delegates view types, view creation
 * and binding to a CardAdapterHelper in list mode. Each snapshot passes through
 * CardSnapshotParser. The parser deserializes the card and drops invalid ones, optionally deleting
 * them and logging the deletion under autoCleanups. It then runs an optional post-parse hook and
 * validator, and falls back to a shared empty card when nothing usable remains. When stream
 * references are requested and Services is available, the query is read as an index whose rich
 * keys decide where each card's data lives.
 */
package co.fenlafen.android.card;

import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.EdgeApplication;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.CardRichKey;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.ui.FirebaseRichIndexArray;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.CardAdapterHelper;
import co.fenlafen.android.util.DataUtils;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.Query;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class CardRecyclerAdapter extends BaseRecyclerAdapter<Card, RecyclerView.ViewHolder> {

    private static final Card EMPTY_CARD = new Card() {
        @Override
        @Exclude
        public boolean isEmpty() {
            return true;
        }
    };

    private final CardAdapterHelper cardAdapterHelper;

    private CardRecyclerAdapter(BaseActivity activity, LifecycleOwner lifecycleOwner, Bounty bounty, FirebaseRecyclerOptions<Card> options, DisplayContext displayContext) {
        super(options, lifecycleOwner);
        this.cardAdapterHelper = new CardAdapterHelper(activity, bounty, displayContext, Lists.DisplayMode.LIST);
    }

    /**
     * The shown public constructors reach this one with a null bounty and no OnParse hook.
     */
    protected CardRecyclerAdapter(BaseActivity activity, LifecycleOwner lifecycleOwner, Bounty bounty, Query query, DisplayContext displayContext, @Nullable Validator<Card> cardValidator) {
        this(activity,
                lifecycleOwner,
                bounty,
                buildOptions(new CardSnapshotParser(null, cardValidator), query, false),
                displayContext);
    }

    public CardRecyclerAdapter(BaseActivity activity, LifecycleOwner lifecycleOwner, Query query, DisplayContext displayContext) {
        this(activity, lifecycleOwner, query, displayContext, null);
    }
    public CardRecyclerAdapter(BaseActivity activity, LifecycleOwner lifecycleOwner, Query query, DisplayContext displayContext, @Nullable Validator<Card> cardValidator) {
        this(activity, lifecycleOwner, null, query, displayContext, cardValidator);
    }

    /**
     * Only this constructor can enable stream references or an OnParse hook, and it passes no
     * validator and no bounty.
     */
    public CardRecyclerAdapter(BaseActivity activity, LifecycleOwner lifecycleOwner, Query query, boolean withMyStreamRef, DisplayContext displayContext, @Nullable OnParse<Card> onParse) {
        this(activity,
                lifecycleOwner,
                null,
                buildOptions(new CardSnapshotParser(onParse, null), query, withMyStreamRef),
                displayContext);

    }

    /**
     * Uses the rich-index array only when stream references are requested and Services is
     * available. Otherwise it builds plain options from the query, so the flag has no effect
     * without Services.
     */
    private static FirebaseRecyclerOptions<Card> buildOptions(SnapshotParser<Card> cardSnapshotParser, Query query, boolean withMyStreamRef) {
        Services services = Services.getOpt();
        if (withMyStreamRef && services != null) {
            DatabaseReference myStreamRef = services.getBountyService().getMyStreamRef();
            return new FirebaseRecyclerOptions.Builder<Card>()
                    .setSnapshotArray(
                            new FirebaseRichIndexArray<>(query, CardRichKey.class,
                                    (cardKey, richKey) -> {
                                        // A missing rich key makes the card HIDDEN, which falls to
                                        // the default branch and resolves to the user's stream.
                                        Card.CardType cardType;
                                        if (richKey == null) {
                                            cardType = Card.CardType.HIDDEN;
                                        } else {
                                            cardType = richKey.getCardTypeAsEnum();
                                        }
                                        switch (cardType) {
                                            case RESPONSE:
                                                // RESPONSE is reachable only with a non-null rich
                                                // key, since a null key was already mapped to
                                                // HIDDEN.
                                                return services.getResponseService().getResponseCardRef(richKey.getResponseKey(), cardKey, richKey.getOutbound());
                                            default:
                                                // Non-response cards are looked up in this order:
                                                // the user special list, then the company special
                                                // list, then the user's stream. For example, a key
                                                // with both specials set reads from the user special
                                                // path.
                                                if (richKey != null && richKey.getUserSpecial() != null) {
                                                    return services.getBountyService().getMySpecialsRef().child(richKey.getUserSpecial()).child(cardKey);
                                                }
                                                if (richKey != null && richKey.getCompanySpecial() != null) {
                                                    return services.getBountyService().getCompanySpecialsRef().child(richKey.getCompanySpecial()).child(cardKey);
                                                }
                                                return myStreamRef.child(cardKey);
                                        }
                                    },
                                    cardSnapshotParser)
                    ).build();
        } else {
            return BaseRecyclerAdapter.buildOptions(cardSnapshotParser, query);
        }
    }


    @Override
    public int getItemViewType(int position) {
        return cardAdapterHelper.getItemViewType(getItem(position));
    }

    @Override
    public boolean isEmpty() {
        // The item scan runs only when the base class sees items. Any item whose view type differs
        // from HIDDEN's ordinal makes the list non-empty, so a list holding only hidden cards
        // counts as empty.
        boolean empty = super.isEmpty();
        if (empty) {
            return true;
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) != Card.CardType.HIDDEN.ordinal()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty(Card item) {
        // && binds tighter than ||, so an item is empty when it is null, or when its bounty exists
        // and is a talent recommendation.
        return item == null || item.getBounty() != null && item.getBounty().getTypeAsEnum() == Bounty.BountyType.TALENT_RECOMMENDATION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return cardAdapterHelper.getViewHolder(parent, viewType);
    }

    @Override
    protected void populateViewHolder(RecyclerView.ViewHolder holder, Card item, int position) {
        cardAdapterHelper.populateViewHolder(holder, item);
    }


    public static class CardSnapshotParser implements SnapshotParser<Card> {
        
        private final OnParse<Card> onParse;
        private final Validator<Card> cardValidator;

        public CardSnapshotParser(OnParse<Card> onParse, Validator<Card> cardValidator) {
            this.onParse = onParse;
            this.cardValidator = cardValidator;
        }

        @Override
        @NonNull
        public Card parseSnapshot(@NonNull DataSnapshot dataSnapshot) {
            // Deserialization may yield null, which skips every check below and goes straight to
            // the empty-card fallback.
            Card item = DataUtils.getValue(dataSnapshot, Card.class, CardRecyclerAdapter.class);
            if (item != null) {
                item.postParse();
                if (!item.isValid()) {
                    // Invalid cards are removed from the database when auto-cleanup is enabled
                    Services services = Services.getOpt();
                    if (services != null && services.getRemoteConfig().isAutoCleanup()) {
                        try {
                            if (services.getRemoteConfig().isNotifyAutoCleanup()) {
                                Salute.info(EdgeApplication.getInstance(), "Auto-cleanup of card: " + item, Toast.LENGTH_LONG).show();
                            }
                            // Before removal, writes the card's path and content to an
                            // autoCleanups node at the database root. A failure there is only
                            // logged and does not stop the removal below.
                            DatabaseReference autoCleanupsRef = dataSnapshot.getRef().getRoot().child("autoCleanups");
                            Map<String, Object> data = new HashMap<>();
                            data.put("path", dataSnapshot.getRef().toString());
                            data.put("card", item);
                            autoCleanupsRef.setValue(data);
                        } catch(Exception e) {
                            Timber.w(e, "Cannot notify of autocleanup");
                        }
                        dataSnapshot.getRef().removeValue();
                    }
                    // An invalid card is discarded whether or not the cleanup ran.
                    item = null;
                } else {
                    if (onParse != null) {
                        // The hook may replace the card, and the validator then sees the replaced
                        // card.
                        item = onParse.postParse(dataSnapshot, item);
                    }
                    if (cardValidator != null && !cardValidator.validate(item)) {
                        // A rejected card returns the shared empty card directly.
                        return EMPTY_CARD;
                    }
                }
            }
            // parseSnapshot is @NonNull, so a null item is handed to safeEmpty with EMPTY_CARD as
            // the fallback.
            return BaseRecyclerAdapter.Empty.safeEmpty(item, EMPTY_CARD);
        }
    }

    public interface Validator<T> {
        /**
         * @param item item to be validated
         * @return validate item. If false, "empty item" is returned.
         */
        boolean validate(T item);
    }


}
