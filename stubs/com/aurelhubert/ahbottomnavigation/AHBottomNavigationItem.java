/*
 * Small working replacement of ahbottomnavigation's AHBottomNavigationItem: the title and icon of
 * one tab of an AHBottomNavigation.
 */
package com.aurelhubert.ahbottomnavigation;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

/**
 * A tab; after changing its icon, call AHBottomNavigation.refresh().
 */
public class AHBottomNavigationItem {

    private final String title;
    private Drawable drawable;

    /**
     * @param color the tab's background in the library's coloured mode, which the app doesn't
     *              use
     */
    public AHBottomNavigationItem(String title, Drawable drawable, @ColorInt int color) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
