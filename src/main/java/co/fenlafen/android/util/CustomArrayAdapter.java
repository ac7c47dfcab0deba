/*
 * Spinner adapter for strings that right-aligns its text. The closed view uses textColor and tints
 * its compound drawables with it. In the drop-down list, the one position set through
 * setDisabledIndex is shown in grey and is reported as not enabled. Colors are read from resources
 * in the constructor. The two color setters do not refresh the list, so new colors appear the next
 * time views are bound.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;

import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<String> {
    @ColorInt
    private int textColor;

    @ColorInt
    private final int disabledColor;
    @ColorInt
    private int backgroundColor;
    @ColorInt
    private final int disabledBackgroundColor;

    /**
     * -1 matches no position, since positions start at 0, so every item is enabled until an index
     * is set.
     */
    private int disabledIndex = -1;

    public CustomArrayAdapter(@NonNull Context context, @NonNull List<String> names) {
        // The closed spinner uses the app's item layout, and the open list uses the platform's
        // simple drop-down item.
        super(context, R.layout.spinner_item_layout, names);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        textColor = ContextCompat.getColor(context, R.color.color_black);
        backgroundColor = ContextCompat.getColor(context, R.color.transparent);

        disabledColor = ContextCompat.getColor(context, R.color.edge_dark_grey);
        disabledBackgroundColor = ContextCompat.getColor(context, R.color.edge_light_grey);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView,
            @NonNull ViewGroup parent) {
        // Colors and gravity are set again on every call because recycled convertViews would
        // otherwise keep the colors of the position they last showed.
        View result = super.getDropDownView(position, convertView, parent);
        if (result instanceof TextView) {
            TextView textView = (TextView) result;
            textView.setTextColor(isEnabled(position) ? textColor : disabledColor);
            textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        // The background is applied even when the row is not a TextView.
        result.setBackgroundColor(isEnabled(position) ? backgroundColor : disabledBackgroundColor);
        return result;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are stable only while the list does not change.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View result = super.getView(position, convertView, parent);
        if (result instanceof TextView) {
            TextView textView = (TextView) result;
            textView.setTextColor(textColor);
            textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            // tint the compound drawables with the text color
            for (Drawable drawable : ((TextView) result).getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(textColor,
                            PorterDuff.Mode.SRC_IN));
                }
            }
        }
        return result;
    }

    @Override
    public boolean isEnabled(int position) {
        // The spinner uses this to block selecting the disabled item in the drop-down.
        return position != disabledIndex;
    }

    public void setBackgroundColor(int backgroundColor) {
        // The new color shows only in views bound after this call.
        this.backgroundColor = backgroundColor;
    }

    public void setDisabledIndex(int index) {
        disabledIndex = index;
        // Redraws the rows so the grey state moves to the new index.
        notifyDataSetChanged();
    }

    public void setTextColor(int textColor) {
        // Affects both the closed view and the enabled drop-down rows from their next bind.
        this.textColor = textColor;
    }
}
