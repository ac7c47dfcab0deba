/*
 * Small working replacement of MPAndroidChart's AxisBase: the settings shared by the x and y axes.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Step, grid lines, minimum and label formatter of an axis.
 */
public abstract class AxisBase extends ComponentBase {

    protected float granularity = 1f;
    protected boolean granularityEnabled;
    protected boolean drawGridLines = true;
    protected Float axisMinimum;
    protected ValueFormatter valueFormatter;

    /**
     * The smallest step between two labels.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    public float getGranularity() {
        return granularity;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /**
     * Fixes the lowest value shown instead of taking it from the data.
     */
    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    /**
     * @return the fixed minimum, or null when the data decides
     */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /**
     * The label text for an axis value: from the formatter when one is set, else the value
     * rounded to the granularity.
     */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value);
        }
        if (granularity >= 1f) {
            return String.valueOf(Math.round(value));
        }
        return String.valueOf(value);
    }
}
