/*
 * Labels bars with positive values as whole numbers and leaves zero or negative values unlabeled.
 */
package co.fenlafen.android.analytics;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class InvitesBarDataValueFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        // For example, 3.7 gives "3" and 0 gives an empty string.
        if (value > 0) {
            return String.valueOf((int) value);
        } else {
            return "";
        }
    }
}
