/*
 * Builds the ordered set of list definitions the app shows, merging custom lists from the user's
 * settings with built-in defaults. getListDefs is the core pipeline: it takes the custom lists,
 * fills in built-in defaults, adds permitted built-ins that are missing, sorts by rank and drops
 * lists whose operation is not allowed. The public queries run that pipeline on every call and
 * then filter it for viewing or posting, resolve a list by id, or expand a multi list into its
 * sublists. Built-in defaults are kept in one static cache shared by all instances, and
 * setupFragment maps a definition to the fragment that displays it.
 */
package co.fenlafen.android.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.home.BountyListFragment;
import co.fenlafen.android.home.HeaderedViewPagerFragment;
import co.fenlafen.android.home.ItemsListFragment;
import co.fenlafen.android.home.MyHubFragment;
import co.fenlafen.android.isports.Stats;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Bounty.BountyType;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Lists.ListDef;
import co.fenlafen.android.model.Lists.ListKind;
import co.fenlafen.android.model.Lists.ListType;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.ObjectUtil;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Instances are cheap and carry only a context, so static helpers create one whenever they need a
 * lookup.
 */
public class ListManager {
    /**
     * Filled in one pass by getBuiltinListDef and never cleared, so the first instance with a
     * context decides the cached display strings for the whole process.
     */
    private static final Map<Lists.ListType, Lists.ListDef> builtinDefs = new HashMap<>();

    /**
     * May be null; built-in names and empty-state texts then come out null unless the static cache
     * was already filled, and selectPostableList cannot build its dialog.
     */
    private final Context context;

    public ListManager(Context context) {
        this.context = context;
    }

    /**
     * Linear scan by enum type; getListDefs uses it so a built-in is never added when a list of
     * that type is already present.
     */
    private static boolean contains(List<ListDef> defs, ListType type) {
        for (ListDef def : defs) {
            if (def.getTypeAsEnum() == type) { return true; }
        }

        return false;
    }

    /**
     * Returns null if not built in
     */
    private Lists.ListDef createBuiltinListDef(@NonNull ListType type) {
        // Ranks set where a built-in sits after sorting, lowest first. For example EDGE_IN_FOCUS
        // (110) comes before EDGE_CHALLENGES (120) and HUB (1001) comes last. HOME uses 0, and JOBS
        // and SUPPLY_MARKET both use 140.
        switch (type) {
            // STREAM is the only built-in here that passes null where the others pass
            // type.getCode().
            case STREAM:
                return new ListDef(type.toString(), null, null, 100,
                                   context != null ? context.getString(R.string.stream) : null,
                                   context != null ? context.getString(R.string.empty_state_incoming_bounties_title) : null, null);
            // Returning null marks these types as not built in, so callers skip the
            // default-merging step for them.
            case NONE:
            case CUSTOM:
                return null;
            case EDGE_IN_FOCUS:
                return new ListDef(type.toString(), type.getCode(), null, 110,
                                   context != null ? context.getString(R.string.lbl_in_focus) : null,
                                   context != null ? context.getString(R.string.empty_state_incoming_in_focus_title) : null,
                                   BountyType.TMOB_COACHING.toString());
            case EDGE_CHALLENGES:
                return new ListDef(type.toString(), type.getCode(), null, 120,
                                   context != null ? context.getString(R.string.challenges) : null,
                                   context != null ? context.getString(R.string.empty_state_incoming_challenge_title) : null,
                                   BountyType.TMOB_CHALLENGE.toString());
            case EDGE_COACHINGS:
                return new ListDef(type.toString(), type.getCode(), null, 130,
                                   context != null ? context.getString(R.string.coachings) : null,
                                   context != null ? context.getString(R.string.empty_state_incoming_coaching_title) : null,
                                   BountyType.TMOB_COACHING.toString());
            case MY_JOBS:
                return new ListDef(type.toString(), type.getCode(), null, 141,
                                   context != null ? context.getString(R.string.my_jobs) : null,
                                   context != null ? context.getString(R.string.lbl_no_data) : null, BountyType.JOB.toString());
            case JOBS_STREAM:
                return new ListDef(type.toString(), type.getCode(), null, 142,
                                   context != null ? context.getString(R.string.lbl_jobs) : null,
                                   context != null ? context.getString(R.string.empty_state_jobs_title) : null, BountyType.JOB.toString());
            case JOBS:
                // JOBS is a MULTI list with no name of its own; its sublists are ordered
                // JOBS_STREAM (10) before MY_JOBS (20), and getUnfurlListDef sorts by those
                // numbers.
                Map<String, ListDef.SublistInfo> sublists = new HashMap<>();
                sublists.put(ListType.JOBS_STREAM.name(), new ListDef.SublistInfo(10));
                sublists.put(ListType.MY_JOBS.name(), new ListDef.SublistInfo(20));
                return new ListDef(type.toString(), type.getCode(), ListKind.MULTI.name(), 140, sublists);
            case BUY_SELL:
                return new ListDef(type.toString(), type.getCode(), null, 150,
                                   context != null ? context.getString(R.string.buy_sell) : null,
                                   context != null ? context.getString(R.string.empty_state_buy_sell_title) : null,
                                   Bounty.BountyType.CLASSIFIED.toString());
            case MARKET:
                return new ListDef(type.toString(), type.getCode(), null, 145,
                                   context != null ? context.getString(R.string.drawer_item_global_marketplace) : null,
                                   context != null ? context.getString(R.string.empty_state_goods_title) : null, null);
            case AUTOSUGGESTIONS:
                return new ListDef(type.toString(), type.getCode(), null, 170,
                                   context != null ? context.getString(R.string.lbl_autosuggestions) : null,
                                   context != null ? context.getString(R.string.empty_state_autosuggestions_title) : null,
                                   null, type.getUserSpecial(), type.getCompanySpecial(), null, null, null, null, null, null,
                                   null, null, null, null, null);
            case FAVORITES:
                return new ListDef(type.toString(), type.getCode(), null, 180,
                                   context != null ? context.getString(R.string.lbl_bookmarks) : null,
                                   context != null ? context.getString(R.string.empty_state_bookmarks_title) : null, null);
            case WEBVIEW:
                // A web view list carries the type's URL instead of a name and empty-state text.
                return new ListDef(type.toString(), type.getCode(), ListKind.WEBVIEW.name(), 190, type.getUrl());
            case HUB:
                return new ListDef(type.toString(), type.getCode(), null, 1001,
                                   context != null ? context.getString(R.string.lbl_my_hub) : null,
                                   context != null ? context.getString(R.string.lbl_no_data) : null, null);
            case SUPPLY_MARKET:
                return new ListDef(type.toString(), type.getCode(), null, 140,
                                   context != null ? context.getString(R.string.lbl_goods) : null,
                                   context != null ? context.getString(R.string.empty_state_goods_title) : null, null);
            case HOME:
                return new ListDef(type.toString(), type.getCode(), null, 0, "");
            default:
                // This also runs inside the cache-filling loop, so any enum value without a case
                // makes the first cached lookup fail.
                throw new IllegalArgumentException("Unknown type: " + type);
        }
    }

    /**
     * Returns null if not built in
     */
    private Lists.ListDef getBuiltinListDef(@NonNull Lists.ListType type) {
        // The cache is static and shared by every instance, so it is filled once, with strings
        // taken from whichever context arrives first. Later instances, including ones built with a
        // null context, read that cache and get those strings. Types with no built-in def (NONE,
        // CUSTOM) are stored as null values, so get() returns null for them just as
        // for a missing key.
        if (builtinDefs.isEmpty()) {
            // without a context, create the def and don't cache it
            if (context == null) { return createBuiltinListDef(type); }
            // first time with a context, create and cache all builtin list defs
            for (Lists.ListType listType : Lists.ListType.values()) {
                // One entry per enum value, null ones included, so the map is never empty again
                // and this loop runs at most once.
                builtinDefs.put(listType, createBuiltinListDef(listType));
            }
        }

        return builtinDefs.get(type);
    }

    /**
     * Returns the first definition whose id matches; StringUtils.equals is null-safe, so a
     * definition with a null id is skipped rather than throwing.
     */
    private ListDef getListDef(@NonNull Collection<ListDef> listDefs, @NonNull String id) {
        for (ListDef listDef : listDefs) {
            if (StringUtils.equals(id, listDef.getId())) { return listDef; }
        }
        return null;
    }

    @Nullable
    public static ListDef getListDefFromAction(Context context, String action) {
        // A null action or one without the prefix gives null; for example "listdef:MARKET" yields
        // the id "MARKET", which is then resolved through getListDef.
        if (!StringUtils.startsWith(action, "listdef:")) { return null; }

        String id = action.substring("listdef:".length());

        return new ListManager(context).getListDef(id);
    }

    /**
     * Rebuilt from current settings and permissions on every call, so results reflect changes
     * without any invalidation step.
     */
    private List<ListDef> getListDefs() {
        Collection<Lists.ListDef> customLists = Services.get().getUserService().getSettings().getEffectiveCustomLists();
        List<Lists.ListDef> listDefs = new ArrayList<>();

        if (customLists != null) {
            for (Lists.ListDef listDef : customLists) {
                // skip user-specific list definitions
                if (listDef.getVisibilityTypeAsEnum() == Lists.VisibilityType.USER) { continue; }

                // Types outside the built-in set, such as CUSTOM, get null from getBuiltinListDef
                // below and are added unchanged.
                Lists.ListType type = listDef.getTypeAsEnum();

                // skip list definitions without a valid type
                if (type == Lists.ListType.NONE) { continue; }

                // if this is a built-in list, use defaults from it
                Lists.ListDef builtinDef = getBuiltinListDef(type);
                if (builtinDef != null) {
                    // Defaults are merged into a clone rather than into the object held by the
                    // settings.
                    listDef = ObjectUtil.clone(listDef, Lists.ListDef.class);
                    listDef.useDefaultsFrom(builtinDef);
                }
                listDefs.add(listDef);
            }
        }

        // This runs before the optional built-ins are added, so STREAM is the fallback only when
        // settings supply no usable lists at all.
        if (listDefs.isEmpty()) { listDefs.add(getBuiltinListDef(Lists.ListType.STREAM)); }
        // Each optional built-in is appended only when it is absent and the user's operations
        // allow it; order does not matter yet because the list is sorted next.
        if (!contains(listDefs, Lists.ListType.MARKET) && OpManager.isAllowed(Op.SEE_MARKET)) {
            listDefs.add(getBuiltinListDef(Lists.ListType.MARKET));
        }
        if (!contains(listDefs, Lists.ListType.BUY_SELL) && OpManager.isAllowed(Op.SEE_BUY_SELL)) {
            listDefs.add(getBuiltinListDef(Lists.ListType.BUY_SELL));
        }
        if (!contains(listDefs, Lists.ListType.AUTOSUGGESTIONS)
            && OpManager.isBountyTypeAllowed(BountyType.AUTOSUGGESTION)) {
            listDefs.add(getBuiltinListDef(Lists.ListType.AUTOSUGGESTIONS));
        }
        if (!contains(listDefs, Lists.ListType.FAVORITES) && OpManager.isAllowed(Op.SEE_FAVORITES)) {
            listDefs.add(getBuiltinListDef(Lists.ListType.FAVORITES));
        }

        // Ranked lists come first in ascending rank; unranked ones go last, ordered by id. For
        // example, ranks 110 and 1001 give 110 - 1001 < 0, so EDGE_IN_FOCUS comes before HUB.
        Collections.sort(listDefs, (def1, def2) -> {
            if (def1.getRank() == null) { return (def2.getRank() == null) ? StringUtils.compare(def1.getId(), def2.getId()) : 1; }
            if (def2.getRank() == null) { return -1; }
            return def1.getRank() - def2.getRank();
        });

        // Operation filtering happens after the additions above, so custom and built-in lists face
        // the same check; Iterator.remove allows removal during the walk.
        Iterator<ListDef> iterator = listDefs.iterator();
        while (iterator.hasNext()) {
            ListDef listDef = iterator.next();
            Op op = listDef.getEffectiveOp();
            if (op != null && !OpManager.isAllowed(op)) { iterator.remove(); }
        }

        return listDefs;
    }

    /**
     * Names keep the order of the input, so an index into the result also picks the matching
     * definition.
     */
    public static List<String> getListNames(@NonNull List<ListDef> listDefs) {
        List<String> listNames = new ArrayList<>();
        for (ListDef def : listDefs) {
            listNames.add(def.getName());
        }

        return listNames;
    }

    public static boolean hasMultiplePostableLists(BountyType type, boolean filtered) {
        // pass null context so an instance with no caching is created
        return new ListManager(null).getPostableListDefs(type, filtered).size() > 1;
    }

    /**
     * A list is postable when its flag is set and, if it has postability info, the user's role is
     * among the listed roles; with no info the flag alone decides.
     */
    private boolean isPostable(ListDef def) {
        if (!def.isPostable()) { return false; }

        if (def.getPostabilityInfo() != null) {
            return OpManager.isAllowedByRole(def.getPostabilityInfo().getPostabilityRolesList(), true);
        } else {
            return true;
        }
    }

    /**
     * Multi lists skip the role check entirely and are viewable only when includePseudos is set.
     */
    public static boolean isViewable(ListDef def, boolean includePseudos) {
        if (!def.isViewable()) { return false; }

        if (def.isMulti()) {
            return includePseudos;
        } else if (def.getVisibilityInfo() != null) {
            return OpManager.isAllowedByRole(def.getVisibilityInfo().getVisibilityRolesList(), true);
        } else {
            return true;
        }
    }

    /**
     * Fragment choice depends first on where the list is shown and only then on the list's kind.
     */
    public static Fragment setupFragment(@NonNull ListDef listDef, DisplayContext displayContext) {
        Fragment fragment;
        if (displayContext.getLocation() == DisplayLocation.LIST_DEF) {
            // a list def location is always shown in a headered view pager
            fragment = HeaderedViewPagerFragment.newInstance(listDef);
        } else {
            switch (listDef.getKindAsEnum()) {
                case WEBVIEW:
                    fragment = WebViewFragment.newInstance(listDef);
                    break;
                case REST_CALL:
                    fragment = ItemsListFragment.newInstance(listDef, displayContext);
                    break;
                case MULTI:
                    fragment = HeaderedViewPagerFragment.newInstance(listDef);
                    break;
                case STATS:
                    fragment = Stats.newFragment(listDef, displayContext);
                    break;
                case HUB:
                    fragment = MyHubFragment.newInstance(listDef);
                    break;
                default:
                    // Every kind not listed above, including the plain bounty-list kind, falls
                    // through to a bounty list.
                    fragment = BountyListFragment.newInstance(listDef, displayContext);
            }
        }

        return fragment;
    }

    public ListDef getBuySellDef() {
        return getListDef(ListType.BUY_SELL.toString());
    }

    public ListDef getFavoritesDef() {
        return getListDef(ListType.FAVORITES.toString());
    }

    public ListDef getHomeDef() {
        return getListDef(ListType.HOME.toString());
    }

    /**
     * Empty or null ids give null without building the pipeline.
     */
    public ListDef getListDef(String id) {
        if (StringUtils.isEmpty(id)) { return null; }

        ListDef listDef = getListDef(getListDefs(), id);
        // A built-in that settings did not include (for example HOME, which getListDefs never
        // adds) is still reachable by id, but only when its operation is allowed.
        if (listDef == null) {
            listDef = getBuiltinListDef(ListType.asEnum(id));
            if (listDef != null) {
                Op op = listDef.getEffectiveOp();
                if (op != null && !OpManager.isAllowed(op)) { return null; }
            }
        }
        return listDef;
    }

    public ListDef getMarketDef() {
        return getListDef(ListType.MARKET.toString());
    }

    @NonNull
    public List<ListDef> getPostableListDefs(BountyType bountyType, boolean allowUnspecified) {
        List<ListDef> listDefs = new ArrayList<>();
        for (ListDef listDef : getListDefs()) {
            // A null bounty type accepts every list. When allowUnspecified is false, lists whose
            // isEffectiveFilterByType is true are excluded.
            if (isPostable(listDef) && (null == bountyType || listDef.isApplicable(bountyType))
                && (allowUnspecified || !listDef.isEffectiveFilterByType())) {
                listDefs.add(listDef);
            }
        }

        return listDefs;
    }

    public ListDef getStreamDef() {
        return getListDef(ListType.STREAM.toString());
    }

    /**
     * Returns an empty list for an empty or unknown id, the list itself for a non-multi list, and
     * otherwise its sublists in order.
     */
    public List<ListDef> getUnfurlListDef(String id) {
        if (StringUtils.isEmpty(id)) { return Collections.emptyList(); }

        List<Lists.ListDef> allListDefs = getListDefs();
        ListDef listDef = getListDef(allListDefs, id);
        if (listDef == null) { return Collections.emptyList(); }

        // The singleton is immutable, as are the empty results above, so callers must not add to
        // the returned list.
        if (!listDef.isMulti()) { return Collections.singletonList(listDef); }

        // sort sublists and resolve their ids into list defs
        @AllArgsConstructor
        @Data
        class Sublist implements Comparable<Sublist> {
            private final String id;
            private final int order;

            @Override
            public int compareTo(Sublist o) {
                // Integer.compare keeps ordering correct where subtracting large order values
                // could overflow; equal orders keep the order of the sublist map's entries.
                return Integer.compare(order, o.order);
            }
        }
        List<Sublist> sublists = new ArrayList<>();
        for (Map.Entry<String, ListDef.SublistInfo> entry : listDef.getSublists().entrySet()) {
            sublists.add(new Sublist(entry.getKey(), entry.getValue().getOrder()));
        }
        Collections.sort(sublists);

        List<ListDef> listDefs = new ArrayList<>();
        for (Sublist sublist : sublists) {
            // Sublists are looked up in the same merged, permission-filtered list used for the
            // parent; sublists that resolve to nothing are silently dropped.
            ListDef subListDef = getListDef(allListDefs, sublist.id);
            // fall back to the built-in def when the sublist is not among the list defs
            if (subListDef != null) {
                listDefs.add(subListDef);
            } else {
                // This fallback skips the operation check that getListDef applies, so a built-in
                // sublist appears even if it was filtered out above.
                subListDef = getBuiltinListDef(Lists.ListType.asEnum(sublist.getId()));
                if (subListDef != null) { listDefs.add(subListDef); }
            }
        }
        return listDefs;
    }

    /**
     * A null shownIn keeps lists from every location; multi lists are always removed here because
     * pseudos are excluded.
     */
    public List<ListDef> getViewableListDefs(Lists.ShownIn shownIn) {
        List<ListDef> listDefs = getListDefs();
        Iterator<ListDef> iterator = listDefs.iterator();
        while (iterator.hasNext()) {
            ListDef listDef = iterator.next();
            if (!isViewable(listDef, false)
                || (shownIn != null && (listDef.getShownInAsEnum() != shownIn))) {
                iterator.remove();
            }
        }
        // The STREAM fallback applies only to HOME; other locations may return an empty list.
        if (shownIn == Lists.ShownIn.HOME && listDefs.isEmpty()) {
            listDefs.add(getBuiltinListDef(Lists.ListType.STREAM));
        }

        return listDefs;
    }

    /**
     * Checks viewability across all locations, so a stream shown anywhere counts.
     */
    public boolean hasStream() {
        return contains(getViewableListDefs(null), Lists.ListType.STREAM);
    }

    public boolean isMultiList(String listId) {
        if (StringUtils.isEmpty(listId)) { return false; }

        // This looks only at the raw custom lists from settings, not the merged pipeline, so a
        // built-in multi list such as JOBS counts only when settings include it.
        ListDef listDef =
            getListDef(Services.get().getUserService().getSettings().getEffectiveCustomLists(), listId);
        if (listDef == null) { return false; }
        return listDef.isMulti();
    }

    public void selectPostableList(BountyType bountyType, boolean unspecified,
                                   final ListListener listener) {
        // The dialog lists names in the same order as postable, so the chosen index "which"
        // selects the matching definition.
        List<ListDef> postable = getPostableListDefs(bountyType, unspecified);
        List<String> postableNames = new ArrayList<>();
        for (ListDef def : postable) {
            postableNames.add(def.getName());
        }
        // Needs a non-null context that can host a dialog; the listener is called only when the
        // user picks an item.
        new MaterialDialog.Builder(context)
            .title(R.string.select_list)
            .items(postableNames)
            .itemsCallback((dialog, view, which, text) -> listener.accept(postable.get(which)))
            .show();
    }

    /**
     * Receives the definition the user chose in selectPostableList.
     */
    public interface ListListener {
        void accept(ListDef listDef);
    }
}
