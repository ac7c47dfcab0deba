/*
 * Small working replacement of MPAndroidChart's ColorTemplate: the Material colour set.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Ready colour sets for data sets.
 */
public class ColorTemplate {

    /**
     * Material colours: green sea, blue, orange and alizarin red.
     */
    public static final int[] MATERIAL_COLORS = {
            Color.rgb(46, 204, 113), Color.rgb(52, 152, 219), Color.rgb(241, 196, 15),
            Color.rgb(231, 76, 60)
    };

    private ColorTemplate() {
    }
}
