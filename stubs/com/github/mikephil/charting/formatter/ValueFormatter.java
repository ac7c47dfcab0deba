/*
 * Small working replacement of MPAndroidChart's ValueFormatter: turns a value drawn by a chart (a
 * bar value or an axis label value) into its label.
 */
package com.github.mikephil.charting.formatter;

/**
 * Subclasses override {@link #getFormattedValue(float)}.
 */
public abstract class ValueFormatter {

    /**
     * The default label shows the value with one decimal.
     */
    public String getFormattedValue(float value) {
        // The library returns String.valueOf(value).
        return String.format(java.util.Locale.getDefault(), "%.1f", value);
    }
}
