/*
 * Small working replacement of MPAndroidChart's XAxis: the horizontal axis below the bars.
 */
package com.github.mikephil.charting.components;

/**
 * The x axis; its labels can sit between two steps (at the middle of bar groups).
 */
public class XAxis extends AxisBase {

    private boolean centerAxisLabels;

    /**
     * With true, each label is drawn half a step to the right of its value, which is the centre of
     * a bar group made by BarChart.groupBars.
     */
    public void setCenterAxisLabels(boolean enabled) {
        this.centerAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }
}
