/*
 * Builds the app's navigation drawer and its account header, and rebuilds the drawer's entries
 * when user data or the navigation mode changes. Entries pass through three stages. ItemsDef
 * gathers built-in DrawerItem constants and settings-defined custom entries, resolves their list
 * definitions, sorts them by effective order and drops hidden ones. prepareItems then groups
 * children under expandable parents, and getDrawerItems turns the top-level entries into
 * MaterialDrawer items. ItemDef holds one entry and lays an optional settings def over its enum
 * defaults, while an AppDrawer instance owns the activity, header and drawer and tracks a
 * navigation mode that stays null until rebuild first reads it.
 */
package co.fenlafen.android.drawer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.ImageHolder;
import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.mikepenz.materialdrawer.model.BaseDescribeableDrawerItem;
import com.mikepenz.materialdrawer.model.BaseDrawerItem;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Instances come from create; the constructor only stores references, so the header and drawer
 * must already be built when it is called.
 */
public class AppDrawer {

    /**
     * Expandable entry that, once its row is bound, hands its icon holder to loadIconImage so an
     * icon given as a URI is loaded into the row's icon view.
     */
    public static class CustomUrlExpandableDrawerItem extends ExpandableDrawerItem {

        @Override
        public void onPostBindView(IDrawerItem drawerItem, View view) {
            // The library binding runs first; loadIconImage then replaces the image in the bound
            // icon view, so reversing these calls would let the binding overwrite the loaded
            // image.
            super.onPostBindView(drawerItem, view);
            AppDrawer.loadIconImage(view, getIcon());
        }
    }

    /**
     * Leaf-entry counterpart of CustomUrlExpandableDrawerItem, with the same bind-then-load order.
     */
    public static class CustomUrlPrimaryDrawerItem extends PrimaryDrawerItem {

        @Override
        public void onPostBindView(IDrawerItem drawerItem, View view) {
            super.onPostBindView(drawerItem, view);
            AppDrawer.loadIconImage(view, getIcon());
        }
    }
    /**
     * One drawer entry before conversion: a built-in DrawerItem constant, the optional settings
     * def with the same id, and the order given when it was gathered. When a def is present, its
     * order, op and action take precedence; listDef is filled in later by resolveItems.
     */
    public static class ItemDef {
        /**
         * Not final because resolveItems sets it during build. It is part of equals and hashCode,
         * and prepareStructure later uses ItemDefs as map keys, so it must not change after
         * prepareItems has run.
         */
        private Lists.ListDef listDef;
        @NonNull
        private final DrawerItem item;
        private final BaseSettings.DrawerItemDef custom;
        /**
         * Default order from gatherItems or add; getEffectiveOrder prefers the def's order when
         * one is set.
         */
        private final double order;

        public ItemDef(@NonNull DrawerItem item, BaseSettings.DrawerItemDef custom, double order) {
            Objects.requireNonNull(item, "item is marked non-null but is null");
            this.item = item;
            this.custom = custom;
            this.order = order;
        }

        /**
         * A non-empty children list makes an expandable item whose sub-items are built at level 2
         * with no children of their own, so nesting stops at two levels. A null or empty list
         * gives a plain item. Children should already be in display order, as prepareStructure
         * leaves them.
         */
        public IDrawerItem<?, ?> asDrawerItem(Context context, @Nullable List<AppDrawer.ItemDef> children, int level) {
            BaseDescribeableDrawerItem drawerItem;
            if (children != null && !children.isEmpty()) {
                drawerItem = new CustomUrlExpandableDrawerItem();
            } else {
                drawerItem = new CustomUrlPrimaryDrawerItem();
            }

            drawerItem.withLevel(level);
            drawerItem.withTextColorRes(R.color.material_drawer_secondary_text);
            // A CUSTOM entry takes everything from its def, so the def must not be null here. It
            // gets identifier -1, which DrawerItem.valueOf maps back to CUSTOM, and carries its
            // action string as the tag.
            if (this.item == DrawerItem.CUSTOM) {
                drawerItem.withName(this.custom.getLabel());
                drawerItem.withSelectable(false);
                drawerItem.withIdentifier(-1L);
                drawerItem.withTag(this.custom.getAction());
                if (this.custom.getIcon() != null) {
                    try {
                        // an icon containing ':' is treated as an image URI, otherwise as an iconics icon name
                        if (this.custom.getIcon().contains(":")) {
                            drawerItem.withIcon(new ImageHolder(this.custom.getIcon()));
                        } else {
                            // A name without ':' is rendered as an iconics icon at 18dp.
                            drawerItem.withIcon((new IconicsDrawable(context)).icon(this.custom.getIcon()).sizeDp(18));
                        }

                        // Tinting is turned on only when the icon was set without an exception;
                        // after a failure the entry is still shown, just without an icon.
                        drawerItem.withIconTintingEnabled(true);
                    } catch (Exception e) {
                        Timber.w(e, "Failed to load icon %s for custom drawer item %s", this.custom.getIcon(), this.custom.getId());
                    }
                }
            } else {
                // Built-in entries take their label, icon, identifier and badge from the enum
                // constant.
                this.item.decorate(drawerItem);
            }

            if (children != null && !children.isEmpty()) {
                Iterator<AppDrawer.ItemDef> iterator = children.iterator();
                while(iterator.hasNext()) drawerItem.withSubItems(iterator.next().asDrawerItem(context, null, 2));
            }
            return drawerItem;
        }

        /**
         * Lets a subclass decline equality with this class so equals stays symmetric; equals asks
         * the other object, not itself.
         */
        protected boolean canEqual(Object other) {
            return other instanceof AppDrawer.ItemDef;
        }

        @Override
        public boolean equals(Object other) {
                if (other == this) {
                    return true;
                } else if (!(other instanceof AppDrawer.ItemDef)) {
                    return false;
                } else {
                    AppDrawer.ItemDef otherDef = (AppDrawer.ItemDef)other;
                    if (!otherDef.canEqual(this)) {
                        return false;
                    } else if (Double.compare(this.getOrder(), otherDef.getOrder()) != 0) {
                        return false;
                    } else {
                        DrawerItem thisItem = this.getItem();
                        DrawerItem otherItem = otherDef.getItem();
                        if (thisItem == null) {
                            if (otherItem != null) return false;
                        } else
                            if (!thisItem.equals(otherItem)) return false;

                        BaseSettings.DrawerItemDef thisCustom = this.getCustom();
                        BaseSettings.DrawerItemDef otherCustom = otherDef.getCustom();
                        if (thisCustom == null) {
                            if (otherCustom != null) return false;
                        } else
                            if (!thisCustom.equals(otherCustom)) return false;

                        Lists.ListDef thisListDef = this.getListDef();
                        Lists.ListDef otherListDef = otherDef.getListDef();
                        if (thisListDef == null) {
                            if (otherListDef != null) return false;
                        } else
                            if (!thisListDef.equals(otherListDef))  return false;
                    }
                }
            return true;
        }

        public BaseSettings.DrawerItemDef getCustom() {
            return this.custom;
        }

        /**
         * Built-in entries without a def return null here; resolveItems passes the result, null
         * included, to ListManager.
         */
        public String getEffectiveAction() {
            return this.custom != null ? this.custom.getAction() : null;
        }

        /**
         * Built-ins use the enum name. A settings def with id "WALLET" therefore overrides the
         * WALLET entry, and a custom entry can name "WALLET" as its parent id. CUSTOM entries
         * require a def.
         */
        public String getEffectiveId() {
            return this.item == DrawerItem.CUSTOM ? this.custom.getId() : this.item.name();
        }

        /**
         * A def's op string, parsed by Op.asEnum, replaces the enum's ops with that single op. A
         * missing or unparseable op falls back to the enum's ops, which are null for CUSTOM.
         */
        public Op[] getEffectiveOps() {
            if (this.custom != null && this.custom.getOp() != null) {
                Op op = Op.asEnum(this.custom.getOp());
                if (op != null) return new Op[]{op};
            }
            return this.item.ops;
        }

        /**
         * Example: LEADERBOARD is gathered at 100, but a def with order 2500 sorts it at 2500, and
         * a def with order -1 makes isVisible hide it.
         */
        public double getEffectiveOrder() {
            return this.custom != null && this.custom.getOrder() != null ? this.custom.getOrder() : this.order;
        }

        /**
         * For built-ins the parent comes from the enum: MY_ACCOUNT gives "WALLET", and top-level
         * constants give null. Custom entries take the parent id from their def.
         */
        public String getEffectiveParentId() {
            return this.item == DrawerItem.CUSTOM ? this.custom.getParentId() : (this.item.parent == null ? null : this.item.parent.name());
        }

        @NonNull
        public DrawerItem getItem() {
            return this.item;
        }

        public Lists.ListDef getListDef() {
            return this.listDef;
        }

        public double getOrder() {
            return this.order;
        }

        /**
         * A null id never matches, even when the entry's effective id is itself null.
         */
        public boolean hasId(String id) {
            return id != null && StringUtils.equals(id, this.getEffectiveId());
        }

        /**
         * Mixes the same four fields as equals, using multiplier 59 and 43 for null, so equal defs
         * hash equally. orderBits folds the 64-bit pattern of the order into an int.
         */
        @Override
        public int hashCode() {
            long orderBits = Double.doubleToLongBits(this.getOrder());
            int result = 59 + (int)(orderBits ^ orderBits >>> 32);
            DrawerItem item = this.getItem();
            result = result * 59 + (item == null ? 43 : item.hashCode());
            BaseSettings.DrawerItemDef custom = this.getCustom();
            result = result * 59 + (custom == null ? 43 : custom.hashCode());
            Lists.ListDef listDef = this.getListDef();
            return result * 59 + (listDef == null ? 43 : listDef.hashCode());
        }

        /**
         * This comes from the enum, so only WALLET and LEGAL are expandable. CUSTOM entries never
         * get children of their own, though they can name a built-in as their parent.
         */
        public boolean isExpandable() {
            return this.item.isExpandable;
        }

        /**
         * Examples: CUSTOM labels "", "   " and "---" count as separators, while "- -" and "Help"
         * do not. SEPARATOR always counts, and every other constant returns false early.
         */
        public boolean isSeparator() {
            boolean separator = true;
            switch(this.item) {
                case CUSTOM:
                    // a custom item with a blank or dashes-only label acts as a separator
                    if (!StringUtils.isBlank(this.custom.getLabel()) && !this.custom.getLabel().matches("-*")) {
                        separator = false;
                    }
                    break;
                case SEPARATOR:
                    break;
                default:
                    return false;
            }
            return separator;
        }

        /**
         * Each check can hide the entry, in this order: the enum's visibility callback, a negative
         * effective order, each non-null effective op against OpManager, the def's role-based
         * visibility infos, and finally whether the resolved list definition is viewable.
         */
        public boolean isVisible() {
            if (this.item.visibility != null && !this.item.visibility.isVisible())  return false;
            if (this.getEffectiveOrder() < 0.0D)  return false;
            Op[] effectiveOps = this.getEffectiveOps();
            if (effectiveOps != null && effectiveOps.length > 0) {
                for (Op op : effectiveOps) {
                    // Null ops are skipped because constants built through the (label, icon,
                    // parent) constructor, such as TERMS and PRIVACY, pass a null Op into the
                    // varargs constructor and hold an array whose single element is null.
                    if (op != null && !OpManager.isAllowed(op))  return false;
                }
            }
            if (this.custom != null && this.custom.getVisibilityInfos() != null && !OpManager.isAllowedByRole(this.custom.getVisibilityInfos(), BaseSettings.ItemDefVisibilityInfo::isAllow, true))
                return false;
            // Entries with no list definition are not hidden by this check.
            return this.listDef == null || ListManager.isViewable(this.listDef, true);
        }

        public void setListDef(Lists.ListDef listDef) {
            this.listDef = listDef;
        }

        @Override
        public String toString() {
            return "AppDrawer.ItemDef(item=" + this.getItem() + ", custom=" + this.getCustom() + ", order=" + this.getOrder() + ", listDef=" + this.getListDef() + ")";
        }
    }

    /**
     * Collects the entries for one navigation mode and shapes them into the drawer structure. The
     * expected sequence is build, then prepareItems, then getDrawerItems. getDrawerItems reads
     * only itemsMap, which prepareItems alone fills, so calling it earlier yields an empty array.
     */
    public static class ItemsDef {
        /**
         * Flat list of entries, children included; it holds gather order until sort runs.
         */
        private final List<AppDrawer.ItemDef> items = new ArrayList<>();
        /**
         * Top-level entries in display order, each mapped to its children list, or to null for
         * leaves; the LinkedHashMap's insertion order is the drawer's order.
         */
        private final Map<AppDrawer.ItemDef, List<AppDrawer.ItemDef>> itemsMap = new LinkedHashMap<>();
        /**
         * Settings defs: both overrides of built-ins, whose id equals an enum name, and wholly new
         * entries.
         */
        private final List<BaseSettings.DrawerItemDef> customItems = new ArrayList<>();
        /**
         * Starting order for defs that carry no order of their own. It lies far above every
         * built-in order (the largest is 30000), so such entries sort after all built-ins, and
         * Collections.sort being stable keeps tied entries in settings order.
         */
        private double customOrder = 8.988465674311579E307D;
        private final User owner;
        private final User influencers;
        private final BaseSettings.NavModeInfo.NavMode navMode;

        /**
         * Null data leaves owner and influencers null, which makes gatherItems skip the owner-only
         * entries; null settings leaves no custom defs.
         */
        ItemsDef(UserData data, Settings settings, BaseSettings.NavModeInfo.NavMode navMode) {
            if (data != null) {
                this.owner = data.getOwner();
                this.influencers = data.getInfluencers();
            } else {
                this.influencers = null;
                this.owner = null;
            }
            this.navMode = navMode;
            if (settings != null) this.customItems.addAll(settings.getDrawerItemDefs());
        }

        static void prepareItems(AppDrawer.ItemsDef itemsDef) {
            itemsDef.prepareStructure();
        }

        /**
         * For each expandable entry, scans all items for those whose effective parent id equals
         * its effective id, so children keep the list's sorted order. In drawer mode with
         * everything visible, WALLET gets MY_ACCOUNT, PAYMENT, ORDER_HISTORY, INVITE and
         * REFERRAL_CODE, and LEGAL gets TERMS, PRIVACY and LICENCES.
         */
        private void prepareStructure() {
            Map<AppDrawer.ItemDef, List<AppDrawer.ItemDef>> structure = new LinkedHashMap<>();
            Iterator<AppDrawer.ItemDef> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                AppDrawer.ItemDef itemDef = iterator.next();
                if (itemDef.isExpandable()) {
                    List<AppDrawer.ItemDef> children = new ArrayList<>();
                    for (AppDrawer.ItemDef child : this.items) {
                        String parentId = child.getEffectiveParentId();
                        if (parentId != null && parentId.equals(itemDef.getEffectiveId())) {
                            children.add(child);
                        }
                    }
                    // expandable items without children are dropped
                    if (children.isEmpty()) {
                        // The removal goes through the outer iterator because the loop is still
                        // walking items; the inner for loop over the same list has finished by
                        // this point and only reads.
                        iterator.remove();
                    } else {
                        structure.put(itemDef, children);
                    }
                }
                if (!itemDef.isExpandable()) {
                    structure.put(itemDef, null);
                }
            }
            // only top-level items go into the map; children are reached through their parent
            for (Map.Entry<AppDrawer.ItemDef, List<AppDrawer.ItemDef>> entry : structure.entrySet()) {
                // A consequence: an entry whose parent id names an entry that is not in the map,
                // for instance one dropped as childless, is placed nowhere and never shown.
                if (entry.getKey().getEffectiveParentId() != null) continue;
                this.itemsMap.put(entry.getKey(), entry.getValue());
            }
        }

        /**
         * Attaches the settings def whose id equals the enum name, if there is one, so that def
         * overrides this built-in. addAllCustom later skips the def because contains finds the
         * same id.
         */
        public void add(DrawerItem item, double order) {
            this.items.add(new ItemDef(item, this.getCustomItem(item.name()), order));
        }

        /**
         * A def without an order takes the current customOrder, and the counter is then advanced.
         */
        public void add(BaseSettings.DrawerItemDef def) {
            Double order = def.getOrder();
            if (order == null) {
                order = this.customOrder;
                ++this.customOrder;
            }

            this.items.add(new ItemDef(DrawerItem.CUSTOM, def, order));
        }

        /**
         * Adds each def whose id is not yet present, so overrides of gathered built-ins and
         * repeated ids are added only once. An override for a built-in that is not gathered in
         * this mode, such as "SEARCH", becomes a CUSTOM entry showing the def's label.
         */
        public void addAllCustom() {
            for (BaseSettings.DrawerItemDef def : this.customItems) {
                if (this.contains(def.getId()))  continue;
                this.add(def);
            }

        }

        public void addSeparator(double order) {
            this.items.add(new ItemDef(DrawerItem.SEPARATOR, (BaseSettings.DrawerItemDef)null, order));
        }

        /**
         * The order matters. resolveItems must follow gatherItems so every entry gets its listDef,
         * which isVisible later reads. filter runs after sort so that separators are collapsed by
         * their final positions.
         */
        public void build(Context context) {
            this.gatherItems();
            this.resolveItems(context);
            this.sort();
            this.filter();
        }

        /**
         * Linear scan that returns true when any entry's effective id equals id; a null id gives
         * false.
         */
        public boolean contains(String id) {
            Iterator<ItemDef> iterator = this.items.iterator();

            ItemDef itemDef;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
                itemDef = iterator.next();
            } while(!itemDef.hasId(id));
            return true;
        }


        /**
         * Children are still in the flat list at this point, so a visible child placed between two
         * separators keeps both of them.
         */
        public void filter() {
            Iterator<ItemDef> iterator = this.items.iterator();
            while(iterator.hasNext()) if (!iterator.next().isVisible()) iterator.remove();
            // collapse consecutive separators
            iterator = this.items.iterator();
            // Example: S, A, S, S, B becomes S, A, S, B. After each separator, the inner loop
            // removes the separators that follow it and stops once it has consumed the first
            // non-separator.
            while(iterator.hasNext()) {
                if (iterator.next().isSeparator())
                    while(iterator.hasNext() && iterator.next().isSeparator()) iterator.remove();
            }
            // Runs have already been collapsed, so at most one separator can lead or trail, and a
            // single removal at each end is enough; a list holding only one separator ends empty.
            if (this.items.size() > 0 && this.items.get(0).isSeparator()) {
                this.items.remove(0);
            }
            if (this.items.size() > 0 && this.items.get(this.items.size() - 1).isSeparator()) {
                this.items.remove(this.items.size() - 1);
            }
        }

        /**
         * Keeps entries without a def and removes each entry whose def's parsed tags lack tag,
         * overrides of built-ins included. build does not call this method.
         */
        public void filterByTag(@NonNull String tag) {
            Iterator<ItemDef> iterator = this.items.iterator();
            while(true) {
                ItemDef itemDef;
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }
                        itemDef = iterator.next();
                    } while(itemDef.getCustom() == null);
                } while(itemDef.getCustom().getParsedTags().contains(tag));
                iterator.remove();
            }
        }


        /**
         * Entries and orders differ by mode, and any other mode adds no built-ins. Custom defs are
         * added in every mode. Child orders, such as TERMS at 2010, only rank a child among its
         * siblings, because children are reached through their parent.
         */
        public void gatherItems() {
            switch(this.navMode) {
                case DRAWER:
                    // Without an owner, the first separator is skipped as well as GROUPS and
                    // INFLUENCERS.
                    if (this.owner != null) {
                        this.add(DrawerItem.GROUPS, 50.0D);
                        if (this.influencers != null)
                            this.add(DrawerItem.INFLUENCERS, 60.0D);
                        addSeparator(95.0D);
                    }
                    this.add(DrawerItem.LEADERBOARD, 100.0D);
                    this.add(DrawerItem.GLOBAL_MARKETPLACE, 150.0D);
                    add(DrawerItem.DEALS, 200.0D);
                    this.add(DrawerItem.WALLET, 300.0D);
                    add(DrawerItem.MY_ACCOUNT, 350.0D);
                    add(DrawerItem.PAYMENT, 400.0D);
                    this.add(DrawerItem.APPLICANTS, 450.0D);
                    this.add(DrawerItem.ORDER_HISTORY, 500.0D);
                    add(DrawerItem.ANALYTICS, 525.0D);
                    this.add(DrawerItem.RECEIVED_ORDERS, 550.0D);
                    this.add(DrawerItem.INVITE, 600.0D);
                    this.add(DrawerItem.REFERRAL_CODE, 620.0D);
                    this.addSeparator(700.0D);
                    this.add(DrawerItem.DEVICES, 1000.0D);
                    this.add(DrawerItem.FEEDBACK, 5000.0D);
                    this.add(DrawerItem.SETTINGS, 10000.0D);
                    this.add(DrawerItem.LEGAL, 20000.0D);
                    this.add(DrawerItem.TERMS, 2010.0D);
                    this.add(DrawerItem.PRIVACY, 2020.0D);
                    this.add(DrawerItem.LICENCES, 2030.0D);
                    this.add(DrawerItem.SIGN_OUT, 30000.0D);
                    break;
                case HUB:
                    this.add(DrawerItem.NEW, 50.0D);
                    this.add(DrawerItem.SENT, 100.0D);
                    this.add(DrawerItem.CHATS, 150.0D);
                    this.add(DrawerItem.INVITE, 200.0D);
                    this.add(DrawerItem.REFERRAL_CODE, 250.0D);
                    break;
                default:
                    break;
            }
            this.addAllCustom();
        }

        /**
         * Returns the first def with a matching id, or null. StringUtils.equals treats two nulls
         * as equal, so a null id matches a def whose id is null.
         */
        public BaseSettings.DrawerItemDef getCustomItem(String id) {
            Iterator<BaseSettings.DrawerItemDef> iterator = this.customItems.iterator();
            BaseSettings.DrawerItemDef def;
            do {
                if (!iterator.hasNext()) return null;
                def = iterator.next();
            } while(!StringUtils.equals(id, def.getId()));
            return def;
        }

        /**
         * Walks itemsMap in display order. Separators become dividers, and every other entry
         * becomes a level-1 item carrying its children.
         */
        public IDrawerItem<?, ?>[] getDrawerItems(Context context) {
            List drawerItems = new ArrayList<>();
            for (Map.Entry<ItemDef, List<ItemDef>> entry : this.itemsMap.entrySet()) {
                drawerItems.add(entry.getKey().isSeparator()
                        ? new DividerDrawerItem()
                        : entry.getKey().asDrawerItem(context, entry.getValue(), 1));
            }
            return (IDrawerItem[]) drawerItems.toArray(new IDrawerItem[0]);
        }

        public List<AppDrawer.ItemDef> getItems() {
            return this.items;
        }


        /**
         * Looks up each entry's list definition from its effective action and writes the result,
         * possibly null, straight into the field.
         */
        public void resolveItems(Context context) {
            Iterator<ItemDef> iterator = this.items.iterator();
            while(iterator.hasNext()) {
                ItemDef itemDef = iterator.next();
                itemDef.listDef = ListManager.getListDefFromAction(context, itemDef.getEffectiveAction());
            }
        }

        /**
         * Sorts ascending by effective order. Collections.sort is stable, so equal orders keep
         * gather order, with built-ins ahead of custom defs added later.
         */
        public void sort() {
            Collections.sort(this.items, (first, second) ->
                Double.compare(first.getEffectiveOrder(), second.getEffectiveOrder()));
        }
    }

    /**
     * Built-in drawer entries, each with a label string resource, icon, optional badge, parent,
     * required ops and a flag for whether it groups children. Every constant except CUSTOM uses
     * its label resource as its id; CUSTOM has id -1 and empty fields, so its data must come from
     * a settings def.
     */
    public enum DrawerItem {
        GROUPS(R.string.drawer_item_groups, GoogleMaterial.Icon.gmd_group, new Op[]{Op.SEE_GROUPS}),
        INFLUENCERS(R.string.drawer_item_influencers, GoogleMaterial.Icon.gmd_people),
        APPLICANTS(R.string.drawer_item_applicants, GoogleMaterial.Icon.gmd_group_work, new Op[]{Op.SEE_RESPONSES}),
        LEADERBOARD(R.string.drawer_item_leaderboard, GoogleMaterial.Icon.gmd_insert_chart, new Op[]{Op.SEE_LEADERBOARD}),
        //WALLET MENU
        WALLET(R.string.drawer_item_wallet, GoogleMaterial.Icon.gmd_account_balance_wallet, true),
        MY_ACCOUNT(R.string.drawer_item_my_account, GoogleMaterial.Icon.gmd_monetization_on, WALLET, Op.SEE_ACCOUNT),
        PAYMENT(R.string.drawer_item_payment, GoogleMaterial.Icon.gmd_credit_card, WALLET, Op.PAYMENT),
        ORDER_HISTORY(R.string.drawer_item_order_history, GoogleMaterial.Icon.gmd_history, WALLET, Op.SEE_MARKET),
        ANALYTICS(R.string.drawer_item_analytics, GoogleMaterial.Icon.gmd_show_chart, new Op[]{Op.SEE_ANALYTICS}),
        SEARCH(R.string.lbl_search, GoogleMaterial.Icon.gmd_search, new Op[]{Op.SEARCH}),
        SETTINGS(R.string.drawer_item_settings, GoogleMaterial.Icon.gmd_settings, new Op[]{Op.SETTINGS}),
        MY_PROFILE(R.string.drawer_item_my_profile, GoogleMaterial.Icon.gmd_person),
        COMPANY_PROFILE(R.string.drawer_item_company_profile, GoogleMaterial.Icon.gmd_business),
        GLOBAL_MARKETPLACE(R.string.drawer_item_global_marketplace, GoogleMaterial.Icon.gmd_shop, new Op[]{Op.SEE_SUPPLY_MARKET}),
        DEALS(R.string.drawer_item_deals, GoogleMaterial.Icon.gmd_loyalty, new Op[]{Op.SEE_DEALS}),
        DEVICES(R.string.lbl_devices, GoogleMaterial.Icon.gmd_devices, new Op[]{Op.MANAGE_DEVICES}),
        RECEIVED_ORDERS(R.string.drawer_item_received_orders, GoogleMaterial.Icon.gmd_move_to_inbox, new Op[]{Op.SEE_RECV_ORDERS}),
        INVITE(R.string.drawer_item_send_invites, GoogleMaterial.Icon.gmd_share, WALLET, Op.SEND_INVITES),
        INVITE_AND_EARN(R.string.drawer_item_invite_and_earn, GoogleMaterial.Icon.gmd_share, WALLET, Op.SEND_INVITES),
        INVITE_CONTACTS(R.string.drawer_item_invite_contacts, GoogleMaterial.Icon.gmd_share, WALLET, Op.SEND_INVITES),
        REFERRAL_CODE(R.string.drawer_item_add_refcode, GoogleMaterial.Icon.gmd_card_giftcard, WALLET, Op.SEND_INVITES),
        FIND_FRIENDS(R.string.drawer_item_find_friends, GoogleMaterial.Icon.gmd_share),
        FACEBOOK_LIKE(R.string.drawer_item_like_us, FontAwesome.Icon.faw_thumbs_up),
        TWITTER_FOLLOW(R.string.drawer_item_follow_us, FontAwesome.Icon.faw_twitter),
        FEEDBACK(R.string.drawer_item_contact, GoogleMaterial.Icon.gmd_feedback, new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700)),
        //LEGAL MENU
        LEGAL(R.string.drawer_item_legal, GoogleMaterial.Icon.gmd_folder, true),
        TERMS(R.string.drawer_item_terms, GoogleMaterial.Icon.gmd_done, LEGAL),
        PRIVACY(R.string.drawer_item_privacy, GoogleMaterial.Icon.gmd_done, LEGAL),
        LICENCES(R.string.drawer_item_open_source, GoogleMaterial.Icon.gmd_done, LEGAL, Op.SEE_LICENCES),
        SIGN_OUT(R.string.drawer_item_sign_out, GoogleMaterial.Icon.gmd_person_outline),
        //===== HUB =====//
        NEW(R.string.lbl_create_a_post, GoogleMaterial.Icon.gmd_edit, Op.CREATE_BOUNTY),
        SENT(R.string.lbl_my_posts_and_responses, GoogleMaterial.Icon.gmd_send, Op.CREATE_BOUNTY, Op.CREATE_RESPONSE, Op.CREATE_COMMENT),
        CHATS(R.string.title_chat, GoogleMaterial.Icon.gmd_chat),
        /**
         * SEPARATOR has no icon, and its label is never shown because separators are turned into
         * dividers.
         */
        SEPARATOR(R.string.placeholder,null),
        CUSTOM(-1,0,null,null,null,null,null,false);
        public final int id;
        public final int label;
        public final IIcon icon;
        public final BadgeStyle badgeStyle;
        public final DrawerItem parent;
        public final Op[] ops;
        public final ItemVisibility visibility;
        private final boolean isExpandable;

        /**
         * Full constructor with an explicit id, used only by CUSTOM.
         */
        DrawerItem(int id, int label, IIcon icon, BadgeStyle badgeStyle, DrawerItem parent, Op[] ops,
                ItemVisibility visibility, boolean isExpandable) {
            this.id = id;
            this.label = label;
            this.icon = icon;
            this.badgeStyle = badgeStyle;
            this.parent = parent;
            this.ops = ops;
            this.visibility = visibility;
            this.isExpandable = isExpandable;
        }
        DrawerItem(int label, IIcon icon) {
            // Passes an explicit empty array, so these constants hold a non-null, empty op list.
            this(label, icon, null, null, null, false, new Op[0]);
        }
        DrawerItem(int label, IIcon icon, DrawerItem parent) {
            // Passes a null Op, which the varargs constructor wraps into a one-element array
            // holding null.
            this(label, icon, parent, null);
        }
        DrawerItem(int label, IIcon icon, DrawerItem parent, Op op) {
            this(label, icon, null, parent, null, false, op);
        }
        DrawerItem(int label, IIcon icon, BadgeStyle badgeStyle) {
            this(label, icon, badgeStyle, null, null, false);
        }

        /**
         * Common constructor that sets id to the label resource, so identifiers and valueOf rely
         * on labels being distinct across constants.
         */
        DrawerItem(int label, IIcon icon, BadgeStyle badgeStyle, DrawerItem parent, ItemVisibility visibility,boolean isExpandable, Op ... ops) {
            this.id = label;
            this.label = label;
            this.icon = icon;
            this.parent = parent;
            this.badgeStyle = badgeStyle;
            this.ops = ops;
            this.visibility = visibility;
            this.isExpandable = isExpandable;
        }
        DrawerItem(int label, IIcon icon, boolean isExpandable) {
            this(label, icon, null,null, null, isExpandable,new Op[0]);
        }
        DrawerItem(int label, IIcon icon, Op ...ops) {
            this(label, icon, null, null, null, false, ops);
        }

        /**
         * Maps a drawer identifier back to its constant with a linear scan. Any unknown id,
         * including the -1 used by custom entries, returns CUSTOM.
         */
        public static DrawerItem valueOf(int id) {
            for (DrawerItem item : values()) {
                if (item.id == id) {
                    return item;
                }
            }
            return CUSTOM;
        }

        /**
         * The identifier becomes the label resource id, which valueOf reads back. The badge is
         * applied only when the item type supports badges, and every built-in entry is marked not
         * selectable.
         */
        public void decorate(BaseDrawerItem<?,?> drawerItem) {
            drawerItem.withName(this.label);
            drawerItem.withIcon(this.icon);
            drawerItem.withIdentifier(this.id);
            if (this.badgeStyle != null && drawerItem instanceof AbstractBadgeableDrawerItem) {
                ((AbstractBadgeableDrawerItem)drawerItem).withBadgeStyle(this.badgeStyle);
            }
            drawerItem.withSelectable(false);
        }
    }

    interface ItemVisibility {
        boolean isVisible();
    }
    /**
     * decorateProfile adds and removes the company profile by this identifier, and create gives
     * the user profile the public one.
     */
    private static final long COMPANY_PROFILE_IDENTIFIER = 101L;
    public static final long USER_PROFILE_IDENTIFIER = 100L;
    private final AppCompatActivity activity;
    private final AccountHeader header;
    private final Drawer drawer;
    /**
     * Stays null until rebuild calls refreshNavModeState; create builds drawer-mode entries
     * without setting it.
     */
    private BaseSettings.NavModeInfo.NavMode navMode;

    public AppDrawer(AppCompatActivity activity, AccountHeader header, Drawer drawer) {
        this.activity = activity;
        this.header = header;
        this.drawer = drawer;
    }

    /**
     * Reads settings from the user service and runs build; the caller must still call prepareItems
     * before getDrawerItems.
     */
    public static ItemsDef buildItemsDef(Context context, UserData data, BaseSettings.NavModeInfo.NavMode mode) {
        Settings settings = Services.get().getUserService().getSettings();
        ItemsDef itemsDef = new ItemsDef(data, settings, mode);
        itemsDef.build(context);
        return itemsDef;
    }

    static void loadIconImage(View view, ImageHolder holder) {
        handleUri(view, holder);
    }

    /**
     * Builds the header from the user's name, email and avatar, then the drawer with drawer-mode
     * entries whatever mode settings hold, until rebuild runs. savedInstanceState restores both
     * the header and the drawer.
     */
    public static AppDrawer create(BaseActivity activity, Toolbar toolbar, FirebaseUser user, Bundle savedInstanceState, OnDrawerNavigation.DrawerInteractionHelper helper) {
        IProfile profile = new ProfileDrawerItem()
                .withName(user.getDisplayName())
                .withEmail(user.getEmail())
                .withIcon(IconsUtils.getUserAvatar(activity, user))
                .withIdentifier(USER_PROFILE_IDENTIFIER);
        OnDrawerNavigation navigation = OnDrawerNavigation.create(activity, helper);
        AccountHeaderBuilder builder = (new AccountHeaderBuilder())
                .withActivity(activity)
                .withAccountHeader(R.layout.account_header_layout)
                .withTranslucentStatusBar(true)
                .withTextColorRes(R.color.color_white)
                .addProfiles(profile)
                .withDividerBelowHeader(true)
                .withAlternativeProfileHeaderSwitching(false)
                .withSelectionListEnabledForSingleProfile(false)
                .withSelectionListEnabled(false)
                .withThreeSmallProfileImages(false)
                .withSavedInstance(savedInstanceState)
                .withOnAccountHeaderProfileImageListener(new AccountHeader.OnAccountHeaderProfileImageListener() {
                    @Override
                    public boolean onProfileImageClick(View view, IProfile clickedProfile, boolean current) {
                            navigation.onItemSelected(current ? DrawerItem.MY_PROFILE : DrawerItem.COMPANY_PROFILE);
                            return !current;
                        }

                    @Override
                    public boolean onProfileImageLongClick(View view, IProfile clickedProfile, boolean current) {
                            navigation.onItemSelected(current ? DrawerItem.MY_PROFILE : DrawerItem.COMPANY_PROFILE);
                            return !current;
                        }
                }).withOnAccountHeaderSelectionViewClickListener((view, clickedProfile) -> true)
                .withOnAccountHeaderListener((view, clickedProfile, current) -> true);


        String headerBackgroundUrl = IconsUtils.getLookAndFeelDef(activity).getDrawerHeaderBkgndUrl();
        // An empty or null URL falls back to the default background image.
        if (TextUtils.isEmpty(headerBackgroundUrl)) {
            builder.withHeaderBackground(IconsUtils.getDefaultDrawerHeaderBkgnd(activity));
        } else {
            builder.withHeaderBackground(new ImageHolder(headerBackgroundUrl));
        }
        AccountHeader header = builder.build();
        // Applies the overlay colour as a filter over the header background image.
        header.getHeaderBackgroundView().setColorFilter(ContextCompat.getColor(activity, R.color.color_black_20op));
        // May be null; getDrawerItems then gathers no owner-only entries, and decorateProfile
        // removes any company profile.
        UserData userData = Services.get().getUserService().getMyUserDataOpt();
        Drawer drawer = (new DrawerBuilder())
                .withActivity(activity)
                .withToolbar(toolbar)
                .withHasStableIds(false)
                .withTranslucentStatusBar(true)
                .withItemAnimator(new AlphaCrossFadeAnimator())
                .withAccountHeader(header)
                .addDrawerItems(getDrawerItems(activity, userData, BaseSettings.NavModeInfo.NavMode.DRAWER))
                .withOnDrawerItemClickListener(new DrawerNavigationListener(navigation))
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(false)
                .withFooter(R.layout.drawer_footer_view)
                .withFooterDivider(false)
                .build();
        ViewUtils.setDrawerHeaderReputation(header.getView(), userData);
        if (savedInstanceState == null) {
            // Selects identifier 21 without firing its click handling and makes the user profile
            // active, but only on a fresh start so a restored state keeps its own selection.
            drawer.setSelection(21L, false);
            header.setActiveProfile(profile);
        }

        AppDrawer appDrawer = new AppDrawer(activity, header, drawer);
        appDrawer.decorateProfile(userData != null ? userData.getCompany() : null);
        return appDrawer;
    }

    /**
     * Adds or removes the company profile; a company that settings mark as hidden is treated as
     * absent.
     */
    private void decorateProfile(User company) {
        if (company != null && Services.get().getUserService().getSettings().getCompanyVisibilityAsEnum() == BaseSettings.CompanyVisibility.HIDDEN)  company = null;
        if (company != null) {
            // Adding only while the header holds just the user profile keeps repeated rebuilds
            // from adding duplicates; the company is placed at position 1, after the user.
            if (this.header.getProfiles().size() == 1)
                this.header.addProfile(
                        new ProfileDrawerItem()
                                .withName(company.getName())
                                .withIcon(IconsUtils.getUserAvatar(this.getActivity(), company))
                                .withIdentifier(COMPANY_PROFILE_IDENTIFIER),
                        1);
        } else {
            // Removing by identifier clears a company profile shown earlier once the company is
            // gone or becomes hidden.
            this.header.removeProfileByIdentifier(COMPANY_PROFILE_IDENTIFIER);
        }
    }

    /**
     * Runs the whole pipeline: build the entries, group children, then convert them to library
     * items.
     */
    public static IDrawerItem<?, ?>[] getDrawerItems(Context context, UserData data, BaseSettings.NavModeInfo.NavMode mode) {
        ItemsDef itemsDef = buildItemsDef(context, data, mode);
        ItemsDef.prepareItems(itemsDef);
        return itemsDef.getDrawerItems(context);
    }

    /**
     * With no URI this does nothing, leaving the icon the library binding set. Cancelling first
     * stops an earlier load for a recycled row from later overwriting the new image.
     */
    private static void handleUri(View view, @Nullable ImageHolder holder) {
        if (holder == null || holder.getUri() == null)  return;

        ImageView iconView = view.findViewById(R.id.material_drawer_icon);

        if (iconView == null)  return;

        iconView.setVisibility(View.VISIBLE);
        DrawerImageLoader.getInstance().cancelImage(iconView);
        DrawerImageLoader.getInstance().setImage(iconView, holder.getUri(), null);
    }

    /**
     * Acts only when the mode in settings differs from the stored one; because navMode starts
     * null, the first call acts for any non-null mode.
     */
    private void refreshNavModeState() {
        BaseSettings.NavModeInfo.NavMode currentMode = Services.get().getUserService().getSettings().getNavModeAsEnum();
        if (this.navMode != currentMode) {
            this.navMode = currentMode;
            boolean drawerMode = this.navMode == BaseSettings.NavModeInfo.NavMode.DRAWER;
            // unlocked in drawer mode, locked closed otherwise
            this.setDrawerLockMode(drawerMode ? 0 : 1);

            ActionBar actionBar = this.activity.getSupportActionBar();
            // The home/up arrow is shown only in drawer mode.
            if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(drawerMode);
        }
    }

    public void closeDrawer() {
        this.drawer.closeDrawer();
    }

    public AppCompatActivity getActivity() {
        return this.activity;
    }

    public Drawer getDrawer() {
        return this.drawer;
    }

    public AccountHeader getHeader() {
        return this.header;
    }

    public BaseSettings.NavModeInfo.NavMode getNavMode() {
        return this.navMode;
    }

    public boolean isDrawerOpen() {
        return this.drawer.isDrawerOpen();
    }

    /**
     * Refreshes the header avatar when the signed-in user changes.
     */
    public void on(FirebaseUser user) {
        updateProfileAvatar(user);
    }

    /**
     * Requires an active profile, which create sets on a fresh start or saved state restores. The
     * profile is changed in place and then passed back to the header so it redraws.
     */
    public void updateProfileAvatar(FirebaseUser user) {
        IProfile activeProfile = this.header.getActiveProfile();
        activeProfile.withIcon(IconsUtils.getUserAvatar(this.activity, user));
        this.header.updateProfile(activeProfile);
    }

    /**
     * The mode is refreshed first so entries are built for the current mode. All items are
     * replaced rather than merged, and the company profile is then updated from the same user
     * data.
     */
    public void rebuild() {
        this.refreshNavModeState();
        UserData userData = Services.get().getUserService().getMyUserDataOpt();
        this.drawer.removeAllItems();
        this.drawer.addItems(getDrawerItems(this.activity, userData, this.navMode));
        this.decorateProfile(userData != null ? userData.getCompany() : null);
    }

    /**
     * Header state goes into the bundle first and the drawer adds its state to the returned
     * bundle; create reads both back through withSavedInstance.
     */
    public Bundle saveInstanceState(Bundle bundle) {
        bundle = this.header.saveInstanceState(bundle);
        return this.drawer.saveInstanceState(bundle);
    }

    /**
     * Passes the value straight to the drawer's layout; refreshNavModeState uses 0 and 1.
     */
    public void setDrawerLockMode(int lockMode) {
        this.drawer.getDrawerLayout().setDrawerLockMode(lockMode);
    }
}
