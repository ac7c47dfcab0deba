/*
 * Small working replacement of MPAndroidChart's BarEntry: one bar, its x position and its value.
 */
package com.github.mikephil.charting.data;

/**
 * A bar at x with height y.
 */
public class BarEntry {

    private float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    /**
     * Moves the bar; BarData.groupBars sets it.
     */
    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }
}
