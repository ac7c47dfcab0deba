/*
 * Small working replacement of MPAndroidChart's Legend: where and how the chart lists its data
 * sets with their colours.
 */
package com.github.mikephil.charting.components;

/**
 * Placement of the legend; the chart draws one entry (a colour square and the label) per data set.
 */
public class Legend extends ComponentBase {

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum LegendVerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;
    /**
     * In dp.
     */
    private float yEntrySpace;

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        this.horizontalAlignment = value;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        this.verticalAlignment = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setOrientation(LegendOrientation value) {
        this.orientation = value;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    /**
     * With true, the legend is drawn over the chart's content area instead of beside it.
     */
    public void setDrawInside(boolean value) {
        this.drawInside = value;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    /**
     * Extra space between two entries of a vertical legend, in dp.
     */
    public void setYEntrySpace(float space) {
        this.yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
