/*
 * Small working replacement of ahbottomnavigation's AHNotification: the badge text and colours of
 * a bottom navigation item.
 */
package com.aurelhubert.ahbottomnavigation.notification;

import androidx.annotation.ColorInt;

/**
 * A badge; a colour of 0 means the navigation's default.
 */
public class AHNotification {

    private String text;
    @ColorInt
    private int textColor;
    @ColorInt
    private int backgroundColor;

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public static class Builder {

        private final AHNotification notification = new AHNotification();

        public Builder setText(String text) {
            notification.text = text;
            return this;
        }

        public Builder setTextColor(@ColorInt int textColor) {
            notification.textColor = textColor;
            return this;
        }

        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            notification.backgroundColor = backgroundColor;
            return this;
        }

        public AHNotification build() {
            return notification;
        }
    }
}
