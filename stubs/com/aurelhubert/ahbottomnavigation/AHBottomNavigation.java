/*
 * Small working replacement of ahbottomnavigation's AHBottomNavigation: a bottom bar showing its
 * items side by side (icon, optional title, optional badge), tinting the current one with the
 * accent colour, and telling its listener when a tab is tapped.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar; add tabs with {@link #addItems(List)}.
 */
public class AHBottomNavigation extends FrameLayout {

    /**
     * This stub has three title states, unlike the library, whose enum also has
     * SHOW_WHEN_ACTIVE_FORCE.
     */
    public enum TitleState {
        SHOW_WHEN_ACTIVE,
        ALWAYS_SHOW,
        ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        /**
         * @param position    the tapped tab
         * @param wasSelected whether it was the current tab already
         * @return true to make the tab the current one
         */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<AHNotification> notifications = new ArrayList<>();
    private final LinearLayout row;
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    @ColorInt
    private int accentColor = Color.rgb(0x3F, 0x51, 0xB5);
    @ColorInt
    private int inactiveColor = Color.rgb(0x74, 0x74, 0x74);
    @ColorInt
    private int notificationBackgroundColor = Color.rgb(0xF6, 0x3D, 0x2B);
    /**
     * In pixels; 0 keeps the default.
     */
    private float activeTitleSize;
    private float inactiveTitleSize;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(56)));
        setDefaultBackgroundColor(Color.WHITE);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public void addItems(List<AHBottomNavigationItem> newItems) {
        items.addAll(newItems);
        while (notifications.size() < items.size()) {
            notifications.add(null);
        }
        refresh();
    }

    public void removeAllItems() {
        items.clear();
        notifications.clear();
        currentItem = 0;
        refresh();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the tab current; with useCallback the listener is asked first and may refuse.
     * A position outside the tabs is ignored.
     */
    public void setCurrentItem(int position, boolean useCallback) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        if (useCallback && tabSelectedListener != null
                && !tabSelectedListener.onTabSelected(position, position == currentItem)) {
            return;
        }
        currentItem = position;
        refresh();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public void setDefaultBackgroundColor(@ColorInt int color) {
        setBackgroundColor(color);
    }

    public void setAccentColor(@ColorInt int color) {
        this.accentColor = color;
        refresh();
    }

    public void setInactiveColor(@ColorInt int color) {
        this.inactiveColor = color;
        refresh();
    }

    /**
     * The badge colour used when a notification has none of its own.
     */
    public void setNotificationBackgroundColor(@ColorInt int color) {
        this.notificationBackgroundColor = color;
        refresh();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    /**
     * @param activeSize   title size of the current tab, in pixels
     * @param inactiveSize title size of the other tabs, in pixels
     */
    public void setTitleTextSize(float activeSize, float inactiveSize) {
        this.activeTitleSize = activeSize;
        this.inactiveTitleSize = inactiveSize;
        refresh();
    }

    /**
     * Sets or, with null, clears the badge of a tab.
     *
     * @throws IndexOutOfBoundsException if there is no such tab
     */
    public void setNotification(@Nullable AHNotification notification, int position) {
        if (position < 0 || position >= items.size()) {
            throw new IndexOutOfBoundsException(
                    "The position " + position + " is out of bounds of the items (" + items.size() + ")");
        }
        notifications.set(position, notification);
        refresh();
    }

    /**
     * Redraws the tabs, e.g. after an item's icon changed.
     */
    public void refresh() {
        row.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            row.addView(createTab(i), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private View createTab(int position) {
        final Context context = getContext();
        final AHBottomNavigationItem item = items.get(position);
        final boolean selected = position == currentItem;
        final int color = selected ? accentColor : inactiveColor;

        final FrameLayout tab = new FrameLayout(context);
        tab.setOnClickListener(v -> setCurrentItem(position, true));

        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        tab.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final ImageView icon = new ImageView(context);
        final Drawable drawable = item.getDrawable();
        if (drawable != null) {
            final Drawable tinted = drawable.mutate();
            tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            icon.setImageDrawable(tinted);
        }
        content.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

        final boolean showTitle = !TextUtils.isEmpty(item.getTitle())
                && (titleState == TitleState.ALWAYS_SHOW
                || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected));
        if (showTitle) {
            final TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextColor(color);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            final float size = selected ? activeTitleSize : inactiveTitleSize;
            if (size > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            } else {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 14 : 12);
            }
            content.addView(title, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        final AHNotification notification = notifications.get(position);
        if (notification != null && !TextUtils.isEmpty(notification.getText())) {
            final TextView badge = new TextView(context);
            badge.setText(notification.getText());
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            badge.setTextColor(notification.getTextColor() != 0
                    ? notification.getTextColor() : Color.WHITE);
            final GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(8));
            background.setColor(notification.getBackgroundColor() != 0
                    ? notification.getBackgroundColor() : notificationBackgroundColor);
            badge.setBackground(background);
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.setMargins(dp(16), dp(6), 0, 0);
            tab.addView(badge, params);
        }
        return tab;
    }
}
