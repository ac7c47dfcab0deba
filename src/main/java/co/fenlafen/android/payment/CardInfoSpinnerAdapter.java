package co.fenlafen.android.payment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.CardInfo;

import java.util.List;

/**
 * Spinner of the user's saved cards, each shown as type, redacted number and expiry. A blank
 * CardInfo (no type, no number), which the payment dialog appends as the last entry, shows as an
 * empty row.
 */
public class CardInfoSpinnerAdapter extends ArrayAdapter<CardInfo> {

    public CardInfoSpinnerAdapter(@NonNull Context context, @NonNull List<CardInfo> cards) {
        // simple_spinner_item is a single TextView, which bind relies on when it casts the row.
        super(context, android.R.layout.simple_spinner_item, cards);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The closed spinner and the dropdown rows both go through bind, so a card reads the same
        // in both.
        return bind(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position);
    }

    private View bind(View view, int position) {
        // A row is empty only when both type and number are missing. A card with either one shows
        // toDisplayableText.
        CardInfo card = getItem(position);
        ((TextView) view).setText(card == null || (card.getCardType() == null && card.getRedactedNumber() == null)
                ? "" : card.toDisplayableText());
        return view;
    }
}
