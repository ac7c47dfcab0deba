/*
 * Places feature icons in the toolbar based on which operations OpManager allows.
 * setupToolbarIcons picks two icons: the shopping cart or else bookmarks, and search or else the
 * leaderboard. setupToolbarIcon puts an enabled icon into the container its type maps to, wires
 * the click, reports the drawable to a callback and, for the cart and bookmarks, binds a count
 * badge. A missing toolbar, container or icon view ends the call with nothing changed.
 */
package co.fenlafen.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.leaderboard.LeaderboardActivity;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.search.SearchActivity;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.ShoppingCartActivity;
import co.fenlafen.android.util.ActionBarIconsHandler;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.SingleFragActivity;
import co.fenlafen.android.util.ViewUtils;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.Collections;
import java.util.List;

public class ToolbarIconHandler {

    /**
     * A null activity, or a layout without the spacer view, is ignored.
     */
    public static void refreshToolbarMenuMargin(@Nullable Activity activity, boolean hasVisibleIcons) {
        if (activity == null) {
            return;
        }
        View rightMenuMargin = activity.findViewById(R.id.toolbar_menu_right_margin);
        if (rightMenuMargin == null) {
            return;
        }
        int visibility = hasVisibleIcons ? View.VISIBLE : View.GONE;
        rightMenuMargin.setVisibility(visibility);
    }

    public static void setupToolbarIcon(@Nullable Toolbar toolbar,
                                         IconType type,
                                         @NonNull BaseService.Consumer<List<Drawable>> hasIconsCallback,
                                         @NonNull View.OnClickListener l) {
        // Returns early, before anything is shown or the callback is invoked.
        if (!type.isEnabled()) {
            return;
        }
        if (toolbar == null) {
            return;
        }

        View menuButtonContainer = toolbar.findViewById(type.getContainerId());
        if (menuButtonContainer == null) {
            return;
        }
        // add icon to it
        ImageView iconView = menuButtonContainer.findViewById(R.id.menu_icon);
        if (iconView == null) {
            return;
        }
        // The click listener goes on the whole container, not just the icon, so the tap area is
        // the container.
        ViewUtils.setVisibility(View.VISIBLE, menuButtonContainer, iconView);
        menuButtonContainer.setOnClickListener(l);
        iconView.setImageDrawable(type.getDrawable(toolbar.getContext()));
        hasIconsCallback.accept(Collections.singletonList(iconView.getDrawable()));

        // The badge sits in the same container. SHOP tracks the cart item count through ShopUtils,
        // and BOOKMARKS tracks the user's favorites through ViewUtils.trackCount.
        if (type.hasBadge()) {
            TextView tv = menuButtonContainer.findViewById(R.id.menu_icon_badge);
            switch (type) {
                case SHOP:
                    ShopUtils.trackCartItemsCount(tv);
                    break;
                case BOOKMARKS:
                    ViewUtils.trackCount(tv, Services.get().getUserService().getMyFavorites());
                    break;
                default:
                    break;
            }
        }
    }

    public static void setupToolbarIcons(BaseActivity activity, Toolbar toolbar, ActionBarIconsHandler mActionBarIconsHandler) {
        // right icons
        IconType iconType = IconType.SHOP;
        View.OnClickListener l;

        if (iconType.isEnabled()) {
            // shop has priority over bookmarks
            l = v -> ShoppingCartActivity.startActivity(activity);
        } else {
            // BOOKMARKS is not checked here; setupToolbarIcon still returns early if it is
            // disabled.
            iconType = IconType.BOOKMARKS;
            l = v -> SingleFragActivity.startWithContent(activity, SingleFragActivity.Content.BOOKMARKS);
        }
        setupToolbarIcon(toolbar, iconType, mActionBarIconsHandler, l);

        // Example: with SHOP and SEARCH both allowed, the cart goes in the right view and search
        // in the left view. With SHOP and BOOKMARKS both disabled, search takes the right view.
        iconType = IconType.SEARCH;
        if (iconType.isEnabled()) {
            l = v -> SearchActivity.startActivity(activity);
        } else {
            iconType = IconType.LEADERBOARD;
            l = v -> LeaderboardActivity.startActivity(activity);
        }
        setupToolbarIcon(toolbar, iconType, mActionBarIconsHandler, l);
    }

    /**
     * isEnabled counts a null op as allowed and otherwise asks OpManager about the type's op.
     */
    public enum IconType {
        SHOP(Op.SEE_MARKET),
        LEADERBOARD(Op.SEE_LEADERBOARD),
        SEARCH(Op.SEARCH),
        BOOKMARKS(Op.NONE);

        @Nullable
        final Op op;

        IconType(@Nullable Op op) {
            this.op = op;
        }

        /**
         * LEADERBOARD always goes left. SEARCH goes left only when BOOKMARKS or SHOP is enabled
         * and so holds the right view. Every other case goes right.
         */
        @IdRes
        int getContainerId() {
            switch (this) {
                case SEARCH:
                    if (BOOKMARKS.isEnabled() || SHOP.isEnabled()) {
                        return R.id.toolbar_left_view;
                    }
                    break;
                case LEADERBOARD:
                    return R.id.toolbar_left_view;
            }
            return R.id.toolbar_right_view;
        }

        @Nullable
        Drawable getDrawable(Context context) {
            switch (this) {
                case SHOP:
                    return ContextCompat.getDrawable(context, R.drawable.ic_shopping_cart);
                case SEARCH:
                    return new IconicsDrawable(context)
                            .icon(GoogleMaterial.Icon.gmd_search)
                            .sizePx(ViewUtils.dpToPx(context, 22));
                case LEADERBOARD:
                    return ContextCompat.getDrawable(context, R.drawable.bar_chart_black_24);
                case BOOKMARKS:
                    return new IconicsDrawable(context)
                            .icon(GoogleMaterial.Icon.gmd_bookmark)
                            .color(ContextCompat.getColor(context, R.color.edge_purple))
                            .sizePx(ViewUtils.dpToPx(context, 22));
            }
            return null;
        }

        boolean hasBadge() {
            return this == SHOP || this == BOOKMARKS;
        }

        public boolean isEnabled() {
            return op == null || OpManager.isAllowed(op);
        }
    }
}
