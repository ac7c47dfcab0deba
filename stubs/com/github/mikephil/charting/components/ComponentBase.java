/*
 * Small working replacement of MPAndroidChart's ComponentBase: what every chart component (axes,
 * legend, description) has in common, whether it is drawn, its text size and typeface, and its
 * offsets.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Settings shared by the parts of a chart.
 */
public abstract class ComponentBase {

    protected boolean enabled = true;
    /**
     * In dp; the chart converts it when drawing.
     */
    protected float xOffset = 5f;
    protected float yOffset = 5f;
    /**
     * In dp.
     */
    protected float textSize = 10f;
    protected Typeface typeface;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    /**
     * @param size in dp, kept between 6 and 24 as the library does
     */
    public void setTextSize(float size) {
        // Kept in dp as given, unlike the library, which converts the size to pixels here so its
        // getter returns pixels.
        this.textSize = Math.max(6f, Math.min(24f, size));
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
