/*
 * An ArrayAdapter over a CountriesFetcher.CountryList, where getView fills one row layout per
 * country and the spinner's drop-down reuses the same row. The layout must hold country_flag and
 * country_name text views. The flag text comes from toFlag.
 */
package co.fenlafen.android.start;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;

import java.util.Locale;

import net.rimoto.intlphoneinput.CountriesFetcher;
import net.rimoto.intlphoneinput.Country;

/**
 * Country picker rows for the signup form: the country's flag, drawn as the emoji made of its
 * ISO code's regional indicator letters, and its name.
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    @LayoutRes
    private final int mLayoutRes;

    public CountryAdapter(@NonNull Context context, @LayoutRes int layoutRes,
                          @NonNull CountriesFetcher.CountryList countries) {
        super(context, layoutRes, countries);
        mLayoutRes = layoutRes;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Reuses a recycled row when there is one instead of inflating a new one.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayoutRes, parent, false);
        Country country = getItem(position);
        TextView flag = view.findViewById(R.id.country_flag);
        TextView name = view.findViewById(R.id.country_name);
        // A missing item leaves both texts empty rather than keeping a recycled row's old values.
        flag.setText(country != null ? toFlag(country.getIso()) : null);
        name.setText(country != null ? country.getName() : null);
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * "US" gives the US flag emoji; a code that is not two letters gives no flag.
     */
    @Nullable
    private static String toFlag(@Nullable String iso) {
        if (iso == null || iso.length() != 2) {
            return null;
        }
        // Locale.US keeps the upper-casing independent of the device language, so "de" becomes
        // "DE".
        String code = iso.toUpperCase(Locale.US);
        StringBuilder flag = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            // Any character outside A to Z gives no flag at all, never half of one.
            if (c < 'A' || c > 'Z') {
                return null;
            }
            // 0x1F1E6 is the regional indicator for A, so "DE" gives 0x1F1E9 and 0x1F1EA, the
            // German flag.
            flag.appendCodePoint(0x1F1E6 + (c - 'A'));
        }
        return flag.toString();
    }
}
