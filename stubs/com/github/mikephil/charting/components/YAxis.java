/*
 * Small working replacement of MPAndroidChart's YAxis: a vertical value axis of a chart.
 */
package com.github.mikephil.charting.components;

/**
 * A y axis, with room left above the highest value.
 */
public class YAxis extends AxisBase {

    private float spaceTop = 10f;

    /**
     * @param percent room above the highest value, in percent of the value range
     */
    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}
