/*
 * Shows a dialog with day, hour and minute pickers for choosing a span after startAt, and reports
 * the resulting absolute expiry time in milliseconds through ExpirySetListener. newInstance builds
 * a MaterialDialog builder with the expiry_picker custom view, and the constructor then loads the
 * pickers from any existing expiry and wires both buttons on that view. The reported time is kept
 * at least one hour after the moment the user confirms.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ExpiryDialogFragment extends MaterialDialog {
    /**
     * One hour in milliseconds, the shortest distance from now that getExpiresIn returns.
     */
    private static final long MIN_EXPIRY_TIME = 60 * 60 * 1000;
    /**
     * Upper limit of the day picker, and also the cap on a preloaded expiry, counted in days after
     * startAt.
     */
    private static final int MAX_DAYS_AHEAD = 100;

    protected ExpiryDialogFragment(@NonNull Builder builder, long startAt, @Nullable Long expiryAt, @NonNull ExpirySetListener expirySetListener) {
        super(builder);

        setupContent(getCustomView(), startAt, expiryAt, expirySetListener);
    }

    /**
     * Offsets are added to startAt, the time the pickers' span is measured from.
     */
    private long getExpiresIn(long startAt, int days, int hours, int minutes) {
        // time in millis
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startAt);
        calendar.add(Calendar.DATE, days);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.add(Calendar.MINUTE, minutes);

        long currentMillis = System.currentTimeMillis();

        // Example: if startAt plus the picked span lands 20 minutes from now, the result becomes
        // now plus one hour.
        if ((calendar.getTimeInMillis() - currentMillis) < MIN_EXPIRY_TIME) {
            return currentMillis + MIN_EXPIRY_TIME;
        } else {
            return calendar.getTimeInMillis();
        }
    }

    public static ExpiryDialogFragment newInstance(Context context, long startAt, @Nullable Long expiryAt, @NonNull ExpirySetListener expirySetListener) {

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.lbl_set_length)
                .customView(R.layout.expiry_picker, false);

        return new ExpiryDialogFragment(builder, startAt, expiryAt, expirySetListener);
    }

    private void setupContent(View view, long startAt, @Nullable Long expiryAt, ExpirySetListener expirySetListener) {
        // A missing expiry, or one before startAt, defaults to 24 hours, which the pickers show as
        // 1 day, 0 hours and 0 minutes.
        if (expiryAt == null || expiryAt < startAt) {
            expiryAt = startAt + TimeUnit.HOURS.toMillis(24);
        } else {
            if (expiryAt > (startAt + TimeUnit.DAYS.toMillis(MAX_DAYS_AHEAD))) {
                expiryAt = startAt + TimeUnit.DAYS.toMillis(MAX_DAYS_AHEAD);
            }
        }

        final NumberPicker dayPicker = view.findViewById(R.id.expiry_days_picker);
        dayPicker.setMaxValue(MAX_DAYS_AHEAD);
        dayPicker.setMinValue(0);
        // Each picker shows one part of expiryAt minus startAt: for example, 26.5 hours gives 1
        // day, 2 hours (26 % 24) and 30 minutes (1590 % 60).
        dayPicker.setValue((int) TimeUnit.MILLISECONDS.toDays(expiryAt - startAt));

        final NumberPicker hourPicker = view.findViewById(R.id.expiry_hours_picker);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setValue((int) (TimeUnit.MILLISECONDS.toHours(expiryAt - startAt) % 24));

        final NumberPicker minutePicker = view.findViewById(R.id.expiry_minutes_picker);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setValue((int) (TimeUnit.MILLISECONDS.toMinutes(expiryAt - startAt) % 60));

        view.findViewById(R.id.negative_btn).setOnClickListener(v -> dismiss());

        final TextView positiveBtn = view.findViewById(R.id.positive_btn);
        // With a null listener the positive button gets no click handler. Otherwise the time is
        // computed from the pickers' values at the moment of the click, after the dialog is
        // dismissed.
        if (expirySetListener != null) {
            positiveBtn.setOnClickListener(v -> {
                dismiss();

                expirySetListener.onExpirySet(getExpiresIn(startAt, dayPicker.getValue(), hourPicker.getValue(), minutePicker.getValue()));
            });
        }
    }

    public interface ExpirySetListener {
        void onExpirySet(long expires);
    }
}
