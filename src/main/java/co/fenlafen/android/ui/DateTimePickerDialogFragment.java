/*
 * Material dialog wrapping a date and time picker from a custom layout. newInstance puts the title
 * and layout on a builder, and the constructor lets the superclass build the dialog before wiring
 * its content. The picker starts at the given date and, for future-only use, is limited to dates
 * after now. Cancel only dismisses, while submit dismisses and then passes the picked date to the
 * listener when one is given.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;

import java.util.Date;

import org.joda.time.DateTime;

public class DateTimePickerDialogFragment extends MaterialDialog {

    protected DateTimePickerDialogFragment(Builder baseBuilder, DateTime selectedDate, boolean futureDatesOnly, SingleDateAndTimePickerDialog.Listener listener) {
        super(baseBuilder);

        // Runs after super so getCustomView returns the inflated layout.
        setupContent(getCustomView(), selectedDate, futureDatesOnly, listener);
    }

    public static DateTimePickerDialogFragment newInstance(Context context, String title, DateTime selectedDate, boolean futureDatesOnly, SingleDateAndTimePickerDialog.Listener listener) {
        Builder baseBuilder = new Builder(context)
                .title(title)
                .customView(R.layout.date_time_picker_layout, false);
        return new DateTimePickerDialogFragment(baseBuilder, selectedDate, futureDatesOnly, listener);
    }

    private void setupContent(@Nullable View dialogContentView, DateTime selectedDate, boolean futureDatesOnly, SingleDateAndTimePickerDialog.Listener listener) {
        // Without a custom view nothing is wired, so neither button gets a listener.
        if (dialogContentView == null) {
            return;
        }

        // Date Time Picker
        SingleDateAndTimePicker singleDateAndTimePicker = dialogContentView.findViewById(R.id.date_time_picker);
        // selectedDate must be non-null; toDate converts the Joda value to a java.util.Date for
        // the picker.
        singleDateAndTimePicker.setDefaultDate(selectedDate.toDate());
        if (futureDatesOnly) {
            // The minimum is the time captured when the dialog is built, not when the user
            // submits.
            singleDateAndTimePicker.setMinDate(new Date());
            singleDateAndTimePicker.setMustBeOnFuture(true);
        }

        // Cancel Button
        dialogContentView.findViewById(R.id.negative_btn).setOnClickListener(v -> dismiss());
        // Submit button
        dialogContentView.findViewById(R.id.positive_btn).setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the callback is free to show
            // another dialog.
            dismiss();
            if (listener != null) {
                listener.onDateSelected(singleDateAndTimePicker.getDate());
            }
        });
    }
}
