/*
 * Stand-in for SingleDateAndTimePicker's SingleDateAndTimePickerDialog: the app shows the picker in
 * its own dialog and uses only this class's Listener.
 */
package com.github.florent37.singledateandtimepicker.dialog;

import java.util.Date;

/**
 * Holds the listener type for a picked date.
 */
public class SingleDateAndTimePickerDialog {

    private SingleDateAndTimePickerDialog() {
    }

    public interface Listener {
        void onDateSelected(Date date);
    }
}
