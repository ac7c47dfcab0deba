/*
 * Small working replacement of MPAndroidChart's BarData: the data sets of a bar chart, their bar
 * width, value labels and grouping.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All bars of a BarChart, with their value range.
 */
public class BarData {

    private final List<BarDataSet> dataSets;
    /**
     * In x units.
     */
    private float barWidth = 0.85f;
    private ValueFormatter valueFormatter;
    private Typeface valueTypeface;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public BarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    /**
     * Recomputes the value range after the sets' values changed.
     */
    public void notifyDataChanged() {
        boolean any = false;
        // With no entries every bound stays 0, where the library leaves them at plus and minus
        // Float.MAX_VALUE.
        xMin = 0;
        xMax = 0;
        yMin = 0;
        yMax = 0;
        for (BarDataSet set : dataSets) {
            for (BarEntry e : set.getValues()) {
                if (!any) {
                    xMin = xMax = e.getX();
                    yMin = yMax = e.getY();
                    any = true;
                } else {
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                }
            }
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    /**
     * The formatter of the value labels drawn above the bars.
     */
    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTypeface(Typeface typeface) {
        this.valueTypeface = typeface;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    /**
     * @param barWidth in x units
     */
    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /**
     * Width of one group: each set's bar plus its bar space, and the group space.
     */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return dataSets.size() * (barWidth + barSpace) + groupSpace;
    }

    /**
     * Puts the bars of the i-th entry of every set side by side in group i, which starts at
     * fromX + i * group width: after half the group space, each set's bar takes its bar width with
     * half the bar space on both sides. Sets with fewer entries leave their place empty.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // There is no check on the set count, unlike the library, which throws a RuntimeException
        // when fewer than two sets are grouped.
        int maxEntryCount = 0;
        for (BarDataSet set : dataSets) {
            maxEntryCount = Math.max(maxEntryCount, set.getValues().size());
        }
        final float groupWidth = getGroupWidth(groupSpace, barSpace);
        float groupStart = fromX;
        for (int i = 0; i < maxEntryCount; i++) {
            float x = groupStart + groupSpace / 2f;
            for (BarDataSet set : dataSets) {
                x += barSpace / 2f;
                if (i < set.getValues().size()) {
                    set.getValues().get(i).setX(x + barWidth / 2f);
                }
                x += barWidth + barSpace / 2f;
            }
            groupStart += groupWidth;
        }
        notifyDataChanged();
    }
}
