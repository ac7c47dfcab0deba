/*
 * Small working replacement of SingleDateAndTimePicker's SingleDateAndTimePicker: a row of three
 * wheels (day, hour, minute) that picks one date and time, optionally not before a minimum or in
 * the past.
 */
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The day wheel offers two years of days: from the minimum date's day on when one is set,
 * otherwise the year before and the year after the shown date.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    private static final int DAY_COUNT = 731;

    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    /**
     * Midnight of the day at wheel position 0.
     */
    private Calendar firstDay;
    private Date minDate;
    private boolean mustBeOnFuture;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        dayPicker = new NumberPicker(context);
        dayPicker.setWrapSelectorWheel(false);
        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(value -> String.format(Locale.getDefault(), "%02d", value));
        minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(value -> String.format(Locale.getDefault(), "%02d", value));

        addView(dayPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        addView(hourPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(minutePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        final NumberPicker.OnValueChangeListener keepAfterMinimum = (picker, oldVal, newVal) -> {
            final Date date = getSelectedDate();
            final Date min = getEffectiveMinDate();
            if (min != null && date.before(min)) {
                select(min);
            }
        };
        dayPicker.setOnValueChangedListener(keepAfterMinimum);
        hourPicker.setOnValueChangedListener(keepAfterMinimum);
        minutePicker.setOnValueChangedListener(keepAfterMinimum);

        setDays(new Date(), false);
        select(new Date());
    }

    /**
     * Shows the given date and time.
     */
    public void setDefaultDate(Date date) {
        if (date == null) {
            return;
        }
        if (minDate == null) {
            setDays(date, false);
        }
        select(date);
    }

    /**
     * No earlier date can be picked; the day wheel starts at its day.
     */
    public void setMinDate(Date minDate) {
        final Date selected = getSelectedDate();
        this.minDate = minDate;
        if (minDate != null) {
            setDays(minDate, true);
        }
        select(selected);
    }

    /**
     * With true, no date before now can be picked.
     */
    public void setMustBeOnFuture(boolean mustBeOnFuture) {
        this.mustBeOnFuture = mustBeOnFuture;
        select(getSelectedDate());
    }

    /**
     * The picked date and time, to the minute, and not before the minimum.
     */
    public Date getDate() {
        final Date date = getSelectedDate();
        final Date min = getEffectiveMinDate();
        return min != null && date.before(min) ? min : date;
    }

    private Date getEffectiveMinDate() {
        Date min = minDate;
        if (mustBeOnFuture) {
            final Date now = new Date();
            if (min == null || min.before(now)) {
                min = now;
            }
        }
        return min;
    }

    private Date getSelectedDate() {
        final Calendar calendar = (Calendar) firstDay.clone();
        calendar.add(Calendar.DAY_OF_YEAR, dayPicker.getValue());
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        calendar.set(Calendar.MINUTE, minutePicker.getValue());
        return calendar.getTime();
    }

    /**
     * Sets the day wheel's labels: from the given day on, or centred on it.
     */
    private void setDays(Date date, boolean startsAtDate) {
        firstDay = Calendar.getInstance();
        firstDay.setTime(date);
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);
        if (!startsAtDate) {
            firstDay.add(Calendar.DAY_OF_YEAR, -DAY_COUNT / 2);
        }
        final SimpleDateFormat format = new SimpleDateFormat("EEE d MMM yyyy", Locale.getDefault());
        final String[] labels = new String[DAY_COUNT];
        final Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i < DAY_COUNT; i++) {
            labels[i] = format.format(day.getTime());
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(DAY_COUNT - 1);
        dayPicker.setDisplayedValues(labels);
    }

    /**
     * Turns the wheels to the given date, moved up to the minimum and kept within the day wheel.
     */
    private void select(Date date) {
        final Date min = getEffectiveMinDate();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (min != null && date.before(min)) {
            // The wheels show whole minutes, so a minimum within a minute is rounded up.
            calendar.setTime(min);
            if (calendar.get(Calendar.SECOND) > 0 || calendar.get(Calendar.MILLISECOND) > 0) {
                calendar.add(Calendar.MINUTE, 1);
            }
        }
        final Calendar midnight = (Calendar) calendar.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Whole days between the two midnights, rounded so daylight saving shifts don't matter.
        final long days = Math.round(
                (midnight.getTimeInMillis() - firstDay.getTimeInMillis()) / 86_400_000d);
        dayPicker.setValue((int) Math.max(0, Math.min(DAY_COUNT - 1, days)));
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }
}
