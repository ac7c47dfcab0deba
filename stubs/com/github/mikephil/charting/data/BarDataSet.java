/*
 * Small working replacement of MPAndroidChart's BarDataSet: a labelled series of bars in one
 * colour.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The bars of one series; its label and colour go into the legend.
 */
public class BarDataSet {

    private List<BarEntry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values != null ? values : new ArrayList<>();
        this.label = label;
    }

    /**
     * Replaces the bars; call BarData.notifyDataChanged and BarChart.notifyDataSetChanged after.
     */
    public void setValues(List<BarEntry> values) {
        this.values = values != null ? values : new ArrayList<>();
    }

    public List<BarEntry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
