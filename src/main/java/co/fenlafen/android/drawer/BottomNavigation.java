/*
 * Builds and runs the app's bottom tab bar for the main activity. ItemsDef merges the built-in
 * NavItem entries with nav definitions from the user's settings, drops hidden or disallowed ones,
 * sorts by order and keeps at most five. BottomNavigation turns that list into AHBottomNavigation
 * items, loading any remote icons with Glide. On a tab tap it shows a list fragment, a routed
 * action, the create flow or the entry's own fragment in the activity's container. Badges are kept
 * in an EnumSet and reapplied at the end of every rebuild. rebuild must run before any index
 * lookup, so the constructor calls it before registering the tab listener.
 */
package co.fenlafen.android.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BaseCreateActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.chat.ChatListFragment;
import co.fenlafen.android.home.BountyListFragment;
import co.fenlafen.android.home.HeaderedViewPagerFragment;
import co.fenlafen.android.home.HomeScreenFragment;
import co.fenlafen.android.home.ItemsListFragment;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;
import co.fenlafen.android.home.MarketHomeFragment;
import co.fenlafen.android.home.MyHubFragment;
import co.fenlafen.android.home.MySentFragment;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.notification.NotificationListFragment;
import co.fenlafen.android.profile.WorkProfileFragment;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.RefreshRequiredListener;
import co.fenlafen.android.util.ViewUtils;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * Positions in itemsDef.items match the bar's item positions after each rebuild, so a tab position
 * indexes straight into the item list.
 */
public class BottomNavigation {
    /**
     * Bundle key for the bar position written by saveCurrentIndex and read by resumeCurrentIndex.
     */
    private static final String CURRENT_SCREEN_INDEX = "current_screen_index";
    final RefreshRequiredListener mRefreshRequiredListener;
    final MainActivity mActivity;
    @NonNull
    final AHBottomNavigation mBottomNavigationBar;
    /**
     * Color resource id, resolved to an actual color for each item in ItemDef.asItemConfig.
     */
    final @ColorRes int mBtnColor;
    private final ItemsDef itemsDef = new ItemsDef();
    /**
     * Kept apart from the bar itself so rebuild can put badges back on whatever positions the
     * items land at.
     */
    private final EnumSet<NavItem> mBadgedItems = EnumSet.noneOf(NavItem.class);
    /**
     * Null until a selectable tab is chosen; selectItem falls back to the first item while it is
     * null.
     */
    private NavItem mCurrentNavItem;
    /**
     * Recomputed on each rebuild from the settings' action bar image; it changes how titleFor
     * localizes built-in titles.
     */
    private boolean hasNoTitleBkg;

    /**
     * The listener's return value tells the bar whether to accept the selection: false for an
     * unknown position and for the NEW tab, which only launches the create flow.
     */
    public BottomNavigation(
            MainActivity aActivity, @NotNull AHBottomNavigation ahBottomNavigationBar,
            RefreshRequiredListener refreshRequiredListener, @ColorRes int btnColor) {
        mActivity = aActivity;
        mBottomNavigationBar = ahBottomNavigationBar;
        mRefreshRequiredListener = refreshRequiredListener;
        mBtnColor = btnColor;
        rebuild();
        ahBottomNavigationBar
                .setOnTabSelectedListener((position, wasSelected) -> {
                    ItemDef itemDef = getItemDef(position);
                    if (itemDef == null) return false;
                    selectItem(itemDef, position);
                    return itemDef.isSelectable();
                });
    }

    /**
     * Applies the shared look (no elevation on API 21+, background, accent, inactive and badge
     * colors, hidden titles, micro text size) before constructing. rebuild may later switch titles
     * to always shown.
     */
    public static BottomNavigation create(
            MainActivity activity, AHBottomNavigation ahBottomNavigationBar,
            RefreshRequiredListener refreshRequiredListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ahBottomNavigationBar.setElevation(0);
        }
        ahBottomNavigationBar.setDefaultBackgroundColor(ContextCompat.getColor(activity, R.color.edge_light_grey));
        ahBottomNavigationBar.setAccentColor(ContextCompat.getColor(activity, R.color.nav_drawer_icons_accent));
        ahBottomNavigationBar.setInactiveColor(ContextCompat.getColor(activity, R.color.nav_drawer_icons_color));
        ahBottomNavigationBar.setNotificationBackgroundColor(ContextCompat.getColor(activity, R.color.edge_red));
        ahBottomNavigationBar.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);
        Resources resources = activity.getResources();
        final float fontSize = resources.getDimension(R.dimen.text_micro_size);
        ahBottomNavigationBar.setTitleTextSize(fontSize, fontSize);
        return new BottomNavigation(activity, ahBottomNavigationBar,
                refreshRequiredListener, R.color.nav_drawer_icons_color);
    }

    /**
     * Instantiate a fragment
     */
    private Fragment instantiateFragment(NavItem item) throws InstantiationException, IllegalAccessException {
        // MARKET and BOOKMARKS need their list definitions, so they are built through factories.
        // Every other entry is created reflectively through its fragment class's no-arg
        // constructor. Callers reach this only when fragmentClass is non-null.
        switch (item) {
            case MARKET:
                return ItemsListFragment.newInstance(
                        new ListManager(mActivity).getMarketDef(),
                        DisplayContext.builder().location(DisplayLocation.LIST_DEF).build());
            case BOOKMARKS:
                return BountyListFragment.newInstance(
                        new ListManager(mActivity).getFavoritesDef(),
                        DisplayContext.builder().location(DisplayLocation.LIST_DEF).build());
            default:
                return item.fragmentClass.newInstance();
        }
    }

    /**
     * Walks every bar position and sets a dot badge for badged entries or null to clear it. Text
     * and background share the same red, so only a plain red dot shows.
     */
    private void refreshNotificationsState() {
        for (int i = 0; i < itemsDef.items.size(); i++) {
            boolean hasNotification = mBadgedItems.contains(itemsDef.items.get(i).item);
            Timber.d("!BOTTOM! %s hasNotification=", itemsDef.items.get(i).item);
            mBottomNavigationBar.setNotification(hasNotification ?
                    new AHNotification.Builder()
                            .setText(".")
                            .setBackgroundColor(ContextCompat.getColor(mActivity, R.color.edge_red))
                            .setTextColor(ContextCompat.getColor(mActivity, R.color.edge_red))
                            .build() : null, i);
        }
    }

    /**
     * Tab taps carry no list to auto-open.
     */
    private void selectItem(ItemDef itemDef, int position) {
        selectItem(itemDef, null, position);
    }

    private void selectItem(ItemDef itemDef, Lists.ListDef listDef, int position) {
        // True only when HUB is selected; it hides the action bar, locks the drawer and picks the
        // UNSPECIFIED display location below.
        boolean useActionBarInHub = false;
        // Non-selectable entry without a list, in practice the NEW tab: mCurrentNavItem is left
        // unchanged, and the previous tab (or the first one if none was chosen) is put back as
        // current.
        if (!itemDef.isSelectable()
                && itemDef.getListDef() == null) {
            final NavItem currDefaultItem = mCurrentNavItem == null
                    ? getFirstItem()
                    : mCurrentNavItem;
            final int currDefaultPos = getIndex(currDefaultItem);
            if (currDefaultPos <= 0) {
                mBottomNavigationBar.setCurrentItem(currDefaultPos, false);
            }
        } else {
            // A real selection: remember it, set the title, and toggle the action bar and drawer
            // lock for HUB.
            mCurrentNavItem = itemDef.item;
            // localize=true, so a list name wins over a custom label. Example: a custom tab with
            // label "Deals" and a list named "Offers" shows "Offers".
            String title = ItemDef.titleFor(itemDef, mActivity, true, hasNoTitleBkg);
            if (!StringUtils.isEmpty(title)) {
                mActivity.setScreenTitle(title);
            } else {
                // Empty title: use the entry's own resource when positive, otherwise the generic
                // custom title.
                mActivity.setScreenTitle(itemDef.item.titleId > 0 ? itemDef.item.titleId : R.string.home_tab_custom_title);
            }
            // Passing false as the second argument stops the bar from calling the tab listener
            // again, which would re-enter this method.
            mBottomNavigationBar.setCurrentItem(position, false);
            useActionBarInHub = itemDef.item == NavItem.HUB;
            ViewUtils.setActionBarVisible(mActivity, !useActionBarInHub);
            mActivity.setDrawerLockMode(useActionBarInHub ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        // Dispatch order is list definition, then custom route, then NEW, then JOBS, then the
        // enum's fragment, and finally a warning. Each handled case returns early.
        if (itemDef.getListDef() != null) {
            final Fragment fragment = ListManager.setupFragment(itemDef.getListDef(),
                    DisplayContext.builder()
                            .location(useActionBarInHub ? DisplayLocation.UNSPECIFIED : DisplayLocation.LIST_DEF)
                            .build());
            // The fragment tag is the effective id: the custom id when present, else the enum
            // name.
            showFragment(fragment, itemDef.getEffectiveId());
            mRefreshRequiredListener.onRefreshRequired();
            return;
        }
        // A custom action is resolved by the router. A route with a fragment is shown in place;
        // otherwise the route starts its activity. A null route falls through to the checks below.
        if (itemDef.custom != null
                && StringUtils.isNotEmpty(itemDef.custom.getAction())) {
            Route route = new Router(mActivity)
                    .getRoute(itemDef.custom.getAction());
            if (route != null) {
                Fragment fragment = route.getFragment();
                if (fragment != null) {
                    showFragment(fragment, itemDef.getEffectiveId());
                    mRefreshRequiredListener.onRefreshRequired();
                } else {
                    route.startActivity();
                }
                return;
            }
        }
        // NEW opens the create flow without replacing the fragment or requesting a refresh.
        if (itemDef.item == NavItem.NEW) {
            BaseCreateActivity.handleCreateClick(mActivity, null, BaseCreateActivity.REQ_CODE_CREATE_BOUNTY);
            return;
        }
        // JOBS has no fragment class, so a headered pager is built from the list definition named
        // "JOBS".
        if (itemDef.item == NavItem.JOBS) {
            showFragment(
                    HeaderedViewPagerFragment.newInstance(new ListManager(mActivity).getListDef(NavItem.JOBS.name())),
                    itemDef.getEffectiveId());
            return;
        }
        if (itemDef.item.fragmentClass != null) {
            try {
                Fragment fragment = showFragment(instantiateFragment(itemDef.item), itemDef.getEffectiveId());
                // listDef is only non-null when called from selectMarketTab; only a
                // HomeScreenFragment acts on it.
                if (fragment instanceof HomeScreenFragment && listDef != null) {
                    ((HomeScreenFragment) fragment).setAutoOpenList(listDef);
                }
                mRefreshRequiredListener.onRefreshRequired();
                return;
            } catch (InstantiationException e) {
                Timber.e(e, "!BOTTOM! setHomeScreenNavigation InstantiationException");
            } catch (IllegalAccessException e) {
                Timber.e(e, "!BOTTOM! setHomeScreenNavigation IllegalAccessException");
            }
        }
        // Reached when no branch above handled the entry, including failed reflection or a route
        // that resolved to null with no enum fragment.
        Salute.warn(mActivity, "No action bound", Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces whatever is in the fragment container with the given fragment.
     */
    private Fragment showFragment(Fragment f, @Nullable String tag) {
        // commitAllowingStateLoss lets a tab switch commit even after the activity saved its
        // state, rather than throwing. The cost is that such a transaction may be lost if the
        // activity is restored.
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_fragment_containers, f, tag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
        return f;
    }

    public NavItem getFirstItem() {
        return itemsDef.getFirstItem();
    }

    /**
     * Strict lookup: the index of the first entry with this NavItem, whatever its custom action.
     */
    public int getIndex(NavItem item) {
        return getIndex(item, true);
    }

    /**
     * With strict=false, the first matching entry is rejected (-1) when its custom definition has
     * an action. Example: a HUB entry whose settings action is non-empty makes showParts(HUB)
     * return false.
     */
    public int getIndex(NavItem item, boolean strict) {
        return itemsDef.getIndex(item, strict);
    }

    public ItemDef getItemDef(int i) {
        return itemsDef.getItemDef(i);
    }

    /**
     * Also true when the bar is empty and nothing was selected, since both sides are then null.
     */
    public boolean isFirstItemSelected() {
        return this.mCurrentNavItem == getFirstItem();
    }

    public void rebuild() {
        // Settings may be null; ItemsDef.refresh then yields only the built-in entries.
        final Settings settings = Services.get().getUserService().getSettings();
        itemsDef.refresh(mActivity, settings);
        hasNoTitleBkg = settings != null
                && settings.getActionBar() != null
                && StringUtils.isNotEmpty(settings.getActionBar().getNoTitleBkgndImage());
        // Items are fully recreated, so any selection or badge on the bar must be reapplied
        // afterwards.
        mBottomNavigationBar.removeAllItems();
        List<AHBottomNavigationItemConfig> navItemsConfigs = itemsDef.getNavItemsConfigs(mActivity, mBtnColor);
        boolean hasTitle = false;
        List<AHBottomNavigationItem> items = new ArrayList<>();
        for (AHBottomNavigationItemConfig config : navItemsConfigs) {
            // Titles here come from the non-localized path. A built-in with a positive titleId
            // gives "" and NEW gives null, so only custom labels, list names or a zero titleId
            // turn titles on.
            hasTitle |= StringUtils.isNotEmpty(config.title);
            AHBottomNavigationItem item = new AHBottomNavigationItem(config.title, config.drawable, config.color);
            items.add(item);
            Timber.d("!BOTTOM! %s", config);
            // A remote icon is loaded asynchronously; the bar shows the placeholder from
            // getEffectiveDrawable until it arrives.
            if (StringUtils.isNotEmpty(config.getIconUrl())) {
                Glide.with(mActivity)
                        .asBitmap()
                        .load(config.getIconUrl())
                        .into(new CustomTarget<Bitmap>() {
                            // Left empty, so the item keeps whatever drawable it last had when
                            // Glide clears the load.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The captured item is the same object added to the bar, so
                                // changing its drawable and refreshing the bar updates the shown
                                // tab.
                                item.setDrawable(new BitmapDrawable(mActivity.getResources(), resource));
                                Timber.i("!BOTTOM! rebuild item update successful [%s]", config.getIconUrl());
                                mBottomNavigationBar.refresh();
                            }
                        });
    }
        }
        // Decided only after every config is seen: one non-empty title shows titles on all tabs.
        mBottomNavigationBar.setTitleState(hasTitle
                ? AHBottomNavigation.TitleState.ALWAYS_SHOW
                : AHBottomNavigation.TitleState.ALWAYS_HIDE);
        mBottomNavigationBar.addItems(items);

        // An entry's position can change between rebuilds, so badges from mBadgedItems are
        // reapplied to the new positions.
        refreshNotificationsState();
    }

    public void refreshDecorations() {
        IconsUtils.decorateNavBar(mActivity, mBottomNavigationBar);
    }

    /**
     * Defaults to position 0 when nothing was saved. Passing true fires the tab listener, so the
     * restored tab's content is actually shown.
     */
    public void resumeCurrentIndex(@NonNull Bundle state) {
        mBottomNavigationBar.setCurrentItem(state.getInt(CURRENT_SCREEN_INDEX, 0), true);
    }

    /**
     * Saves a position, not a NavItem. If the tab list changes before restore, the same index can
     * land on a different tab.
     */
    public void saveCurrentIndex(@NonNull Bundle state) {
        state.putInt(CURRENT_SCREEN_INDEX, mBottomNavigationBar.getCurrentItem());
    }

    /**
     * Does nothing when the bar has no items.
     */
    public void selectFirstItem() {
        ItemDef itemDef = getItemDef(0);
        if (itemDef == null) return;
        selectItem(itemDef, 0);
    }

    /**
     * Falls back to the HOME position, passing the market list so a HomeScreenFragment opens it.
     * If HOME is also absent, the index is -1, getItemDef returns null and nothing happens.
     */
    public void selectMarketTab() {
        int idx = getIndex(NavItem.MARKET);
        if (idx < 0) idx = getIndex(NavItem.HOME);
        ItemDef itemDef = getItemDef(idx);
        if (itemDef == null) return;
        selectItem(itemDef, new ListManager(mActivity).getMarketDef(), idx);
    }

    public void setNotification(@Nullable AHNotification notification, NavItem navItem) {
        setNotification(notification, navItem, true);
    }

    /**
     * If the bar throws, one retry is posted on the main looper after 500 ms with retry=false, so
     * there are at most two attempts. These badges are not stored in mBadgedItems, so a rebuild
     * does not restore them.
     */
    public void setNotification(@Nullable AHNotification notification, NavItem navItem, boolean retry) {
        int idx = getIndex(navItem);
        if (idx < 0) return;
        try {
            mBottomNavigationBar.setNotification(notification, idx);
            Timber.d("!BOTTOM! setNotification successful on %s index %s", navItem, idx);
        } catch (Exception ex) {
            Timber.e(ex,
                    "!BOTTOM! setNotification failed for %s index %s, retry? %s",
                    navItem, idx, retry);
            if (retry) {
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> setNotification(notification, navItem, false),
                        500);
            }
        }
    }

    /**
     * The persistent badge path: it records the state and then rewrites badges for every position.
     */
    public void setNotificationState(NavItem navItem, boolean hasNotification) {
        if (hasNotification) {
            mBadgedItems.add(navItem);
        } else {
            mBadgedItems.remove(navItem);
        }
        refreshNotificationsState();
    }

    /**
     * Uses the non-strict index, so an entry for the part whose custom definition carries an
     * action is not selected and false is returned.
     */
    public boolean showParts(MainPart part) {
        ItemDef navItem = ItemsDef.findByPart(itemsDef, part);
        if (navItem == null) return false;
        int idx = getIndex(navItem.item, false);
        if (idx < 0) return false;
        selectItem(navItem, idx);
        return true;
    }

    @Data
    public static class AHBottomNavigationItemConfig {
        private String title;
        private String iconUrl;
        private Drawable drawable;
        private int color;

    }

    @Data
    public static class ItemDef {

        @NonNull
        private final NavItem item;
        private final BaseSettings.NavItemDef custom;

        private final Lists.ListDef listDef;

        private final double order;

        static String titleFor(ItemDef aDef, Context context, boolean localize, boolean hasNoBkgndImage) {
            return aDef.getEffectiveTitle(context, localize, hasNoBkgndImage);
        }

        /**
         * A custom icon containing ":" is treated as a URL: the placeholder is returned here and
         * Glide swaps in the bitmap later. Any other custom icon is an Iconics icon name.
         * Otherwise the enum drawable is used, or the placeholder for CUSTOM.
         */
        private Drawable getEffectiveDrawable(Context context) {
            if (custom != null && custom.getIcon() != null) {
                return custom.getIcon().contains(":")
                        ? ContextCompat.getDrawable(context, R.drawable.profile_image_placeholder)
                        : new IconicsDrawable(context, custom.getIcon());
            } else if (item != NavItem.CUSTOM) {
                return ContextCompat.getDrawable(context, item.icon);
            } else {
                return ContextCompat.getDrawable(context, R.drawable.profile_image_placeholder);
            }
        }

        /**
         * localize=true comes from selectItem, false from asItemConfig. With localize, the list
         * name beats the custom label; without it, the label comes first. Example: hasNoBkgndImage
         * with built-in HOME (titleId 0) gives the generic custom title, while NEW (-1) gives
         * null.
         */
        private String getEffectiveTitle(Context context, boolean localize, boolean hasNoBkgndImage) {
            if (localize && hasNoBkgndImage && item != NavItem.CUSTOM && item.titleId <= 0) {
                return item.titleId != -1 ? context.getString(R.string.home_tab_custom_title) : null;
            }
            if (localize && listDef != null) {
                return listDef.getName();
            }
            if (custom != null) {
                return custom.getLabel();
            }
            if (!localize && listDef != null) {
                return listDef.getName();
            }

            if (item.titleId > 0) {
                // A non-localized built-in title is "", so built-in tabs stay icon-only unless
                // titles are shown for another entry.
                return localize ? context.getString(item.titleId) : "";
            }

            if (item.titleId == -1) return null;
            return context.getString(R.string.home_tab_custom_title);
        }

        public AHBottomNavigationItemConfig asItemConfig(Context context, @ColorRes int defaultColor) {
            AHBottomNavigationItemConfig config = new AHBottomNavigationItemConfig();
            config.setTitle(getEffectiveTitle(context, false, false));
            config.setDrawable(getEffectiveDrawable(context));
            config.setIconUrl(getEffectiveIconUrl());
            config.setColor(ContextCompat.getColor(context, defaultColor));
            return config;
        }

        public BaseSettings.NavItemDef getCustom() {
            return custom;
        }

        /**
         * Matches the ":" test in getEffectiveDrawable, so the URL is only set when the drawable
         * is the placeholder.
         */
        public String getEffectiveIconUrl() {
            return custom != null && custom.getIcon() != null && custom.getIcon().contains(":") ? custom.getIcon() : null;
        }

        /**
         * Used as the fragment tag and to match settings entries in findExisting. The custom id is
         * used exactly as given.
         */
        public String getEffectiveId() {
            return custom != null ? custom.getId() : item.name();
        }

        /**
         * A custom op string that Op.asEnum can't parse falls back to the enum's op. A null op
         * means no permission check in isVisible.
         */
        public Op getEffectiveOp() {
            if (custom != null && custom.getOp() != null) {
                Op op = Op.asEnum(custom.getOp());
                if (op != null) return op;
            }
            return item.op;
        }

        /**
         * A custom order overrides the default, and a negative value hides the entry.
         */
        public double getEffectiveOrder() {
            if (custom != null && custom.getOrder() != null) {
                return custom.getOrder();
            }

            return order;
        }

        @NonNull
        public NavItem getItem() {
            return item;
        }

        public Lists.ListDef getListDef() {
            return listDef;
        }

        public double getOrder() {
            return order;
        }

        /**
         * A null id never matches, even when the effective id is null.
         */
        public boolean hasId(String id) {
            return id != null && StringUtils.equals(id, getEffectiveId());
        }

        /**
         * NEW is the only entry that doesn't become the current tab.
         */
        public boolean isSelectable() {
            return item != NavItem.NEW;
        }

        /**
         * Entries whose defaults use -1 (MARKET, JOBS, WORK_PROFILE, HUB, BOOKMARKS, CUSTOM) stay
         * hidden unless settings give them a non-negative order. After that the entry must pass
         * its op permission, any role visibility rules and, for list entries, list viewability.
         */
        public boolean isVisible() {
            if (getEffectiveOrder() < 0) return false;

            Op effectiveOp = getEffectiveOp();
            if (effectiveOp != null
                    && !OpManager.isAllowed(effectiveOp)) {
                return false;
            }

            return (custom == null
                    || custom.getVisibilityInfos() == null
                    || OpManager.isAllowedByRole(custom.getVisibilityInfos(),
                    BaseSettings.ItemDefVisibilityInfo::isAllow, true))
                    && (listDef == null
                    || ListManager.isViewable(listDef, true));
        }
    }

    /**
     * Ordered tab definitions. refresh rebuilds the whole list, and position i here is bar
     * position i.
     */
    public static class ItemsDef {
        private final List<ItemDef> items = new ArrayList<>();
        /**
         * Starting order for settings entries without one, so they sort after every built-in.
         * Adding 1 to a double this large leaves it unchanged, so such entries all share one
         * order. They keep settings order only because Collections.sort is stable.
         */
        private double customOrder = 8.988465674311579E307;

        @Nullable
        static ItemDef findByPart(ItemsDef aDefs, MainPart part) {
            return aDefs.getNavItem(part);
        }

        @Nullable
        private ItemDef getNavItem(MainPart part) {
            for (ItemDef item : items) {
                // Returns the first entry whose enum part matches, even if a later entry also has
                // that part.
                if (item.item.part == part) return item;
            }
            return null;
        }

        public ItemDef findExisting(String id) {
            for (ItemDef item : items) {
                if (item.hasId(id)) return item;
            }
            return null;
        }

        public NavItem getFirstItem() {
            return items.isEmpty() ? null : items.get(0).getItem();
        }

        /**
         * Counts positions until the first entry with this NavItem; later duplicates are never
         * considered.
         */
        public int getIndex(NavItem item, boolean strict) {
            int i = 0;
            for (ItemDef itemDef : items) {
                if (itemDef.getItem() == item) {
                    if (strict || itemDef.custom == null || StringUtils.isEmpty(itemDef.custom.getAction())) {
                        return i;
                    }
                    return -1;
                }
                i++;
            }
            return -1;
        }

        @Nullable
        public ItemDef getItemDef(int i) {
            // Any index outside 0 to size-1, including -1 from a failed lookup, yields null.
            if (items.isEmpty()) return null;
            return i >= 0 && i < items.size() ? items.get(i) : null;
        }

        @Nullable
        public ItemDef getItemDef(NavItem navItem) {
            for (ItemDef item : items) {
                if (item.item == navItem) {
                    return item;
                }
            }
            return null;
        }

        public List<AHBottomNavigationItemConfig> getNavItemsConfigs(Context context, @ColorRes int defaultColor) {
            List<AHBottomNavigationItemConfig> navItemsConfigs = new ArrayList<>();
            for (ItemDef item : items) {
                navItemsConfigs.add(item.asItemConfig(context, defaultColor));
            }
            return navItemsConfigs;
        }

        @Nullable
        public Pair<Integer, ItemDef> identifyCustom(@NonNull String action) {
            int i = 0;
            for (ItemDef item : items) {
                // After refresh every CUSTOM entry comes from settings, because the built-in
                // CUSTOM entry has order -1 and is dropped, so custom is non-null here. Matching
                // is by substring of the action.
                if (item.item == NavItem.CUSTOM
                        && StringUtils.contains(item.custom.getAction(), action)) {
                    return new Pair<>(i, item);
                }
                i++;
            }
            return null;
        }

        public void refresh(Context context, Settings settings) {
            // Rebuilds from scratch: built-ins, then settings overrides and additions, then
            // visibility filter, sort and the five-item cap.
            items.clear();
            // The product flavour may name an entry that takes HOME's slot. The replacement's own
            // entry is skipped, and it is added with HOME's order of 20 instead.
            NavItem replaceHome = AppUtil.getProductFlavour().getProductDefaults().getProductConfig()
                    .getHomeNavItemReplacement();
            for (NavItem navItem : NavItem.values()) {
                if (replaceHome != null) {
                    if (navItem == replaceHome) {
                        continue;
                    }
                    if (navItem == NavItem.HOME) {
                        items.add(new ItemDef(replaceHome, null, null, NavItem.HOME.order));
                        continue;
                    }
                }
                items.add(new ItemDef(navItem, null, null, navItem.order));
            }

            if (settings != null) {
                Timber.i("AAAAAAAA: NavItemDefs: \n%s",
                        MiscStringUtils.join(settings.getNavItemDefs(), "\n"));

                for (BaseSettings.NavItemDef custom : settings.getNavItemDefs()) {
                    NavItem effectiveNavItem;
                    try {
                        // Settings ids are upper-cased to match enum names, and unknown ids become
                        // CUSTOM entries.
                        effectiveNavItem = NavItem.valueOf(custom.getId().toUpperCase(Locale.US));
                    } catch (IllegalArgumentException e) {
                        effectiveNavItem = NavItem.CUSTOM;
                    }

                    // An entry whose id equals an existing effective id replaces it and, without
                    // its own order, inherits the old one. For example, id "CHATS" with no order
                    // replaces the built-in and keeps order 80.
                    ItemDef existing = findExisting(custom.getId());
                    if (existing != null) {
                        items.remove(existing);
                    }

                    Double order = custom.getOrder();
                    if (order == null) {
                        order = existing == null ? customOrder++ : existing.order;
                    }

                    items.add(new ItemDef(effectiveNavItem, custom,
                            ListManager.getListDefFromAction(context, custom.getAction()),
                            order));
                }
            }

            Timber.i("AAAAAAAA: merged: \n%s", MiscStringUtils.join(items, "\n"));

            // remove invisible
            Iterator<ItemDef> iter = items.iterator();
            while (iter.hasNext()) {
                if (!iter.next().isVisible()) {
                    iter.remove();
                }
            }

            // Ascending effective order; equal orders keep their insertion order.
            Collections.sort(items, (o1, o2) ->
                    Double.compare(o1.getEffectiveOrder(), o2.getEffectiveOrder()));

            // Keeps only the five lowest-ordered visible entries and drops the rest from the end.
            while (items.size() > 5) {
                items.remove(items.size() - 1);
            }

            Timber.i("AAAAAAAA: final: \n%s", MiscStringUtils.join(items, "\n"));
        }
    }

    /**
     * Constructor arguments are title, icon text, icon, fragment class, part, order and op. A
     * titleId of 0 means no own title resource and -1 means no title at all. An order of -1 hides
     * the entry unless settings override it.
     */
    public enum NavItem {
        HOME(0, R.string.bottom_bar_home, R.drawable.ic_nb_home,
                HomeScreenFragment.class, MainPart.STREAM, 20, null),
        SENT(R.string.lbl_my_bounties, R.string.bottom_bar_mine,
                R.drawable.ic_nb_mine, MySentFragment.class, MainPart.MY_BOUNTIES, 40, null),
        /**
         * No fragment class: selectItem routes NEW to the create flow, and it is only visible when
         * CREATE_BOUNTY is allowed.
         */
        NEW(-1, R.string.bottom_bar_add, R.drawable.ic_nb_add,
                null, MainPart.NEW, 60, Op.CREATE_BOUNTY),
        CHATS(R.string.title_chat, R.string.bottom_bar_chats,
                R.drawable.ic_nb_chats, ChatListFragment.class, MainPart.CHATS, 80, null),
        NOTIFICATIONS(R.string.lbl_notifications, R.string.bottom_bar_notification,
                R.drawable.ic_nb_notification, NotificationListFragment.class, MainPart.NOTIFICATIONS,
                100, null),
        MARKET(R.string.lbl_goods, R.string.lbl_goods,
                R.drawable.ic_add_shopping_cart, MarketHomeFragment.class, MainPart.MARKET,
                -1, Op.SEE_MARKET),
        /**
         * No fragment class either; selectItem builds its pager from the "JOBS" list definition.
         */
        JOBS(R.string.lbl_jobs, R.string.lbl_goods,
                R.drawable.ic_nb_home, null, MainPart.JOBS,
                -1, Op.SEE_JOBS),
        WORK_PROFILE(R.string.lbl_work_profile, R.string.lbl_goods,
                R.drawable.ic_verified, WorkProfileFragment.class, MainPart.WORK_PROFILE,
                -1, Op.SEE_WORK_PROFILE),
        HUB(R.string.lbl_my_hub, R.string.lbl_my_hub,
                R.drawable.ic_nb_hub, MyHubFragment.class, MainPart.HUB, -1, null),
        BOOKMARKS(R.string.lbl_bookmarks, R.string.lbl_bookmarks,
                R.drawable.ic_verified, BountyListFragment.class, MainPart.BOOKMARKS,
                -1, Op.SEE_FAVORITES),
        /**
         * Type for settings entries with unrecognized ids. Its own built-in entry always has order
         * -1 and is filtered out.
         */
        CUSTOM(0, R.string.placeholder,
                R.drawable.ic_unknown_avatar, null, null, -1, null);

        @StringRes
        public final int titleId;
        @StringRes
        public final int iconTextId;
        @DrawableRes
        public final int icon;
        public final Class<? extends Fragment> fragmentClass;
        public final MainPart part;
        public final Op op;
        public final double order;

        NavItem(@StringRes int aTitleId, @StringRes int aIconTextId, @DrawableRes int aIcon,
                Class<? extends Fragment> fragmentClass,
                MainPart part, double order, Op op) {
            titleId = aTitleId;
            iconTextId = aIconTextId;
            icon = aIcon;
            this.fragmentClass = fragmentClass;
            this.part = part;
            this.order = order;
            this.op = op;
        }
    }
}
