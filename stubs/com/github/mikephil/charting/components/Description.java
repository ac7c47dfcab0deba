/*
 * Small working replacement of MPAndroidChart's Description: the chart's description label, which
 * the app turns off.
 */
package com.github.mikephil.charting.components;

/**
 * The description label in the chart's corner; the app only switches it off.
 */
public class Description extends ComponentBase {
}
