/*
 * Shows a dialog that offers point values 1 to 4 as a single-choice list. The factory builds a
 * titled builder with the custom layout. The constructor then fills the list and preselects the
 * given default. Save reports the chosen value to the listener, while Cancel only closes the
 * dialog.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.util.CurrencyUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class SetRatingValueDialogFragment extends MaterialDialog {

    /**
     * Receives the chosen value on Save and is never called on Cancel.
     */
    private final OnRatingValueSetListener onRatingValueSetListener;


    public static SetRatingValueDialogFragment newInstance(Context context, int defaultRatingValue, OnRatingValueSetListener onRatingValueSetListener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.set_rating_value)
                .customView(R.layout.dialog_fragment_set_rating_value, false);
        return new SetRatingValueDialogFragment(builder, defaultRatingValue, onRatingValueSetListener);
    }

    /**
     * setupContent must run after super(builder), because the custom view it fills comes from the
     * built dialog.
     */
    protected SetRatingValueDialogFragment(Builder builder, int defaultRatingValue, OnRatingValueSetListener onRatingValueSetListener) {
        super(builder);
        this.onRatingValueSetListener = onRatingValueSetListener;
        setupContent(getCustomView(), defaultRatingValue);
    }

    private void setupContent(View contentView, int defaultRatingValue) {
        ListView optionsListView = contentView.findViewById(R.id.set_rate_value_options_list);
        // Index i holds i + 1 points, so positions 0 to 3 map to values 1 to 4.
        String[] choices = new String[4];
        for (int i = 0; i < choices.length; i++) {
            Points points = new Points(i + 1, PointCurrency.POINT);
            choices[i] = CurrencyUtils.formatPoints(getContext(), points);
        }
        optionsListView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.set_rate_value_row_layout, choices));
        optionsListView.setAdapter(new ArrayAdapter<>(getContext(),
                R.layout.set_rate_value_row_layout,
                choices));
        // Clamps the default into the list range. A default of 2 checks index 1, a default of 0 or
        // less checks index 0, and a default of 7 checks index 3.
        optionsListView.setItemChecked(Math.min(3, Math.max(defaultRatingValue - 1, 0)), true);
        contentView.findViewById(R.id.set_rate_value_cancel_btn).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.set_rate_value_save_btn).setOnClickListener(v -> {
            dismiss();
            // Adds one to map the checked position back to a value, so position 2 gives 3.
            int ratingValue = optionsListView.getCheckedItemPosition() + 1;
            onRatingValueSetListener.onStarValueSet(ratingValue);
        });
    }

    public interface OnRatingValueSetListener {
        void onStarValueSet(int value);
    }
}
