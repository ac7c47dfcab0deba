package co.fenlafen.android.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Date field that cannot be typed into: a tap opens a date picker on the current date (today when
 * none is set), and the picked day is shown in the device's medium date format. The date is kept at
 * the start of the picked day.
 */
public class LazyDatePicker extends AppCompatEditText {

    @Nullable
    private Date mDate;
    @Nullable
    private OnDateTimePickListener mOnDateTimePickListener;
    @Nullable
    private OnDateChangeListener mOnDateChangeListener;

    /**
     * Told of each day the user picks, after the date is set; it may put an error on the field.
     */
    public interface OnDateTimePickListener {
        void onDateTimePicked(@NonNull DateTime dateTime);
    }

    /**
     * Told when the date changes through the picker or through setDate(date, true).
     */
    public interface OnDateChangeListener {
        void onDateChanged(@Nullable Date date);
    }

    public LazyDatePicker(Context context) {
        super(context);
        init();
    }

    public LazyDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LazyDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // No input type and no focus keep the keyboard away; clickable lets a tap open the picker.
        setInputType(InputType.TYPE_NULL);
        setFocusable(false);
        setClickable(true);
        setOnClickListener(v -> showPicker());
    }

    private void showPicker() {
        // Today's date unless a date is already set.
        Calendar calendar = Calendar.getInstance();
        if (mDate != null) {
            calendar.setTime(mDate);
        }
        // The initial month goes in unconverted: Calendar and DatePicker both count months from 0.
        new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) -> {
            // DatePicker months are 0-based, Joda's are 1-based.
            DateTime picked = new LocalDate(year, month + 1, dayOfMonth).toDateTimeAtStartOfDay();
            // A new pick clears the error of an earlier one; the pick listener may set it again.
            setError(null);
            // Set before the pick listener runs, so it can read the new date with getDate(); the
            // change listener hears of it first.
            setDate(picked.toDate(), true);
            if (mOnDateTimePickListener != null) {
                mOnDateTimePickListener.onDateTimePicked(picked);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Nullable
    public Date getDate() {
        return mDate;
    }

    /**
     * Sets the date without telling the change listener.
     */
    public void setDate(@Nullable Date date) {
        setDate(date, false);
    }

    /**
     * A null date clears the field. With notify the change listener is told, as for a pick.
     */
    public void setDate(@Nullable Date date, boolean notify) {
        mDate = date;
        // Shown in the default locale and time zone, formatted again on every call; null empties
        // the field.
        setText(date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) : null);
        if (notify && mOnDateChangeListener != null) {
            mOnDateChangeListener.onDateChanged(date);
        }
    }

    public void setOnDateTimePickListener(@Nullable OnDateTimePickListener listener) {
        mOnDateTimePickListener = listener;
    }

    public void setOnDateChangeListener(@Nullable OnDateChangeListener listener) {
        mOnDateChangeListener = listener;
    }
}
