/*
 * Builds a tree of filter definitions from a flat list and turns tree nodes into rows for a filter
 * list. populateRelationships links each definition under its parent by id, with top-level ones
 * under a synthetic root whose filterDef is null. getFirstLayer unwraps whatever that returns into
 * a list of top-level nodes. DisplayItem.fromParentDef then lists a node's children, or its
 * options when it has no children. The file also maps a list definition to filter tags and
 * declares the listener interfaces used around the filter drawer.
 */
package co.fenlafen.android.util;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.Lists;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FilterUtils {
    /**
     * Wraps one filter definition in the tree; a null filterDef marks the synthetic root made by
     * populateRelationships, and getFirstLayer relies on that null to tell the root apart.
     */
    public static class FilterDefNode {
        private final Filter.FilterDef filterDef;
        /**
         * Set by populateRelationships; a top-level node's parent is the synthetic root, even when
         * that node is returned on its own.
         */
        private FilterDefNode parent;
        /**
         * Stays null until the first addChild, which is how fromParentDef recognises a leaf and
         * falls back to its options.
         */
        private List<FilterDefNode> children;

        public FilterDefNode(Filter.FilterDef filterDef) {
            this.filterDef = filterDef;
        }

        /**
         * Callers start at level 0, so the root is printed with one ">>" and each level down adds
         * one more.
         */
        static void logTreeFrom(FilterDefNode node, int level) {
            node.logTree(level);
        }

        private void logTree(int level) {
            // The prefix repeats ">>" level + 1 times: level 0 gives ">>" and level 2 gives
            // ">>>>>>".
            Timber.d("!FILTER! %s %s", StringUtils.repeat(">>", level + 1), filterDef);

            if (children != null) {
                for (FilterUtils.FilterDefNode child : children) {
                    child.logTree(level + 1);
                }
            }
        }

        @Exclude
        public void addChild(FilterDefNode child) {
            // The list is created lazily, so only nodes that receive a child ever have a non-null
            // list.
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(child);
        }

        /**
         * equals asks the other object's canEqual as well, so a subclass that overrides this can
         * refuse equality in both directions.
         */
        protected boolean canEqual(Object o) {
            return o instanceof FilterDefNode;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof FilterDefNode)) {
                return false;
            }
            final FilterDefNode other = (FilterDefNode) o;
            if (!other.canEqual(this)) {
                return false;
            }
            final Filter.FilterDef thisFilterDef = getFilterDef();
            final Filter.FilterDef otherFilterDef = other.getFilterDef();
            if (thisFilterDef == null ? otherFilterDef != null : !thisFilterDef.equals(otherFilterDef)) {
                return false;
            }
            // Parents are compared by their filterDef only, while comparing children recurses down,
            // so the comparison ends at the leaves.
            final FilterDefNode thisParent = getParent();
            final FilterDefNode otherParent = other.getParent();
            // Both parents null counts as equal and exactly one null does not; otherwise the two
            // parents' filterDefs are compared null-safely.
            if (thisParent == null ? otherParent != null : otherParent == null || (thisParent.getFilterDef() == null ? otherParent.getFilterDef() != null : !thisParent.getFilterDef().equals(otherParent.getFilterDef()))) {
                return false;
            }
            final List<FilterDefNode> thisChildren = getChildren();
            final List<FilterDefNode> otherChildren = other.getChildren();
            // List equality calls equals on each child in order, so two subtrees match only if
            // every child and its descendants match in the same order.
            if (thisChildren == null ? otherChildren != null : !thisChildren.equals(otherChildren)) {
                return false;
            }
            return true;
        }

        public List<FilterDefNode> getChildren() {
            return children;
        }

        public Filter.FilterDef getFilterDef() {
            return filterDef;
        }

        public FilterDefNode getParent() {
            return parent;
        }

        @Override
        public int hashCode() {
            final Filter.FilterDef thisFilterDef = getFilterDef();
            // Mixes filterDef, the parent's filterDef and children with factor 59 and uses 43 for
            // null. Like equals, only child hashes recurse, so this ends at the leaves.
            int result = (thisFilterDef == null ? 43 : thisFilterDef.hashCode()) + 59;
            final FilterDefNode thisParent = getParent();
            // A parent with a null filterDef (the synthetic root) contributes 79 and a missing
            // parent contributes 43, so a top-level node and a detached node with the same
            // filterDef usually hash differently.
            result = result * 59 + (thisParent == null ? 43 : thisParent.getFilterDef() == null ? 79 : thisParent.getFilterDef().hashCode());
            final List<FilterDefNode> thisChildren = getChildren();
            return result * 59 + (thisChildren != null ? thisChildren.hashCode() : 43);
        }

        public void setChildren(List<FilterDefNode> children) {
            this.children = children;
        }

        public void setParent(FilterDefNode parent) {
            this.parent = parent;
        }

        @Override
        public String toString() {
            return "FilterUtils.FilterDefNode(filterDef=" + getFilterDef() + ")";
        }

    }

    /**
     * One row of the filter list: either a child definition, with its own type and no option, or
     * one option of a leaf definition, with type CHECK and itemDef pointing at the leaf. details
     * and isChecked are the only mutable fields and are set after construction.
     */
    public static class DisplayItem {
        private final String id;
        private final String title;
        private final Filter.FilterDef.FilterType type;
        private final FilterDefNode itemDef;
        private final Filter.FilterDef.FilterOption option;

        private String details;
        private boolean isChecked;

        public DisplayItem(String id, String title, Filter.FilterDef.FilterType type, FilterDefNode itemDef, Filter.FilterDef.FilterOption option) {
            this.id = id;
            this.title = title;
            this.type = type;
            this.itemDef = itemDef;
            this.option = option;
        }

        /**
         * Reads filterDef straight from the node, so passing the synthetic root, whose filterDef
         * is null, throws a NullPointerException.
         */
        public static DisplayItem fromChildDef(final FilterDefNode childNode) {
            final Filter.FilterDef childDef = childNode.filterDef;
            final Filter.FilterDef.FilterType type = childDef.getFilterTypeAsEnum();
            return new DisplayItem(childDef.getId(), childDef.getName(), type, childNode, null);
        }

        /**
         * Children take precedence, and options are read only when children is null. A node with
         * two children yields two items typed like those children. A leaf with three options
         * yields three CHECK items that all share that leaf as itemDef. A node whose children list
         * was set empty yields no items, even if it has options.
         */
        public static List<DisplayItem> fromParentDef(@Nullable final FilterDefNode parentNode) {
            if (parentNode == null) {
                return Collections.emptyList();
            }

            final List<DisplayItem> items = new ArrayList<>();
            if (parentNode.getChildren() != null) {
                for (FilterUtils.FilterDefNode childNode : parentNode.getChildren()) {
                    final DisplayItem item = DisplayItem.fromChildDef(childNode);
                    items.add(item);
                }
            } else if (parentNode.filterDef.getOptions() != null) {
                for (Filter.FilterDef.FilterOption option : parentNode.filterDef.getOptions()) {
                    // For option rows, the id is the option code and the title is the option name.
                    final DisplayItem item = new DisplayItem(option.getCode(), option.getName(),
                            Filter.FilterDef.FilterType.CHECK, parentNode, option);
                    items.add(item);
                }
            }

            return items;
        }

        protected boolean canEqual(Object o) {
            return o instanceof DisplayItem;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof DisplayItem)) {
                return false;
            }
            final DisplayItem other = (DisplayItem) o;
            if (!other.canEqual(this)) {
                return false;
            }
            // isChecked and details take part in equals and hashCode, so changing them while an
            // item sits in a hash-based collection leaves it filed under a stale hash.
            if (isChecked() != other.isChecked()) {
                return false;
            }
            final String thisId = getId();
            final String otherId = other.getId();
            if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
                return false;
            }
            final String thisTitle = getTitle();
            final String otherTitle = other.getTitle();
            if (thisTitle == null ? otherTitle != null : !thisTitle.equals(otherTitle)) {
                return false;
            }
            final Filter.FilterDef.FilterType thisType = getType();
            final Filter.FilterDef.FilterType otherType = other.getType();
            if (thisType == null ? otherType != null : !thisType.equals(otherType)) {
                return false;
            }
            final FilterDefNode thisItemDef = getItemDef();
            final FilterDefNode otherItemDef = other.getItemDef();
            // This uses FilterDefNode.equals, which walks the node's whole subtree.
            if (thisItemDef == null ? otherItemDef != null : !thisItemDef.equals(otherItemDef)) {
                return false;
            }
            final Filter.FilterDef.FilterOption thisOption = getOption();
            final Filter.FilterDef.FilterOption otherOption = other.getOption();
            if (thisOption == null ? otherOption != null : !thisOption.equals(otherOption)) {
                return false;
            }
            final String thisDetails = getDetails();
            final String otherDetails = other.getDetails();
            if (thisDetails == null ? otherDetails != null : !thisDetails.equals(otherDetails)) {
                return false;
            }
            return true;
        }

        public String getDetails() {
            return details;
        }

        public String getId() {
            return id;
        }

        public FilterDefNode getItemDef() {
            return itemDef;
        }

        public Filter.FilterDef.FilterOption getOption() {
            return option;
        }

        public String getTitle() {
            return title;
        }

        public Filter.FilterDef.FilterType getType() {
            return type;
        }

        @Override
        public int hashCode() {
            // The check state is mixed in as 79 for true and 97 for false before the other fields
            // are folded in with factor 59.
            int result = (isChecked() ? 79 : 97) + 59;
            final String thisId = getId();
            result = result * 59 + (thisId == null ? 43 : thisId.hashCode());
            final String thisTitle = getTitle();
            result = result * 59 + (thisTitle == null ? 43 : thisTitle.hashCode());
            final Filter.FilterDef.FilterType thisType = getType();
            result = result * 59 + (thisType == null ? 43 : thisType.hashCode());
            final FilterDefNode thisItemDef = getItemDef();
            result = result * 59 + (thisItemDef == null ? 43 : thisItemDef.hashCode());
            final Filter.FilterDef.FilterOption thisOption = getOption();
            result = result * 59 + (thisOption == null ? 43 : thisOption.hashCode());
            final String thisDetails = getDetails();
            return result * 59 + (thisDetails != null ? thisDetails.hashCode() : 43);
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        @Override
        public String toString() {
            return "FilterUtils.DisplayItem(id=" + getId() + ", title=" + getTitle() + ", type=" + getType()
                    + ", itemDef=" + getItemDef() + ", option=" + getOption() + ", details=" + getDetails()
                    + ", isChecked=" + isChecked() + ")";
        }

    }

    /**
     * Runs in two passes, so a child may come before its parent in the list. The first pass makes
     * one node per id. The second attaches each node to its parent or to the root. The result is
     * null for null input or when nothing attaches. It is the only top-level node when there is
     * exactly one, and otherwise the synthetic root. With duplicate ids the later definition's
     * node wins the map slot, and that one node is attached once per duplicate.
     */
    public static FilterDefNode populateRelationships(@Nullable final List<Filter.FilterDef> filterDefs) {
        if (filterDefs == null) {
            return null;
        }

        final Map<String, FilterUtils.FilterDefNode> filterTree = new HashMap<>();
        for (Filter.FilterDef filterDef : filterDefs) {
            filterTree.put(filterDef.getId(), new FilterUtils.FilterDefNode(filterDef));
        }

        // The null filterDef is what marks this node as the root for getFirstLayer.
        final FilterUtils.FilterDefNode root = new FilterUtils.FilterDefNode(null);
        for (Filter.FilterDef filterDef : filterDefs) {
            final FilterUtils.FilterDefNode curNode = filterTree.get(filterDef.getId());
            // A parentId that matches no definition gives a null parent, and that definition is
            // left out of the tree.
            final FilterUtils.FilterDefNode parent = filterDef.getFilterTypeAsEnum() == Filter.FilterDef.FilterType.LOOKUP || StringUtils.isEmpty(filterDef.getParentId()) ?
                    root : filterTree.get(filterDef.getParentId());

            // Definitions skipped here are not linked, so any of their own children are still
            // linked to them but never become reachable from the root.
            if (parent == null) {
                Timber.w("!FILTER! no parent %s for %s", filterDef.getParentId(), filterDef.getId());
                continue;
            }
            curNode.setParent(parent);
            parent.addChild(curNode);
        }
        Timber.d("!FILTER! populateRelationships after:");
        FilterUtils.FilterDefNode.logTreeFrom(root, 0);

        // An empty input list, or one whose definitions all had missing parents, ends here with
        // null.
        if (root.getChildren() == null || root.getChildren().isEmpty()) {
            return null;
        }

        // A single top-level node replaces the synthetic root
        if (root.getChildren().size() == 1) {
            // The returned node keeps the synthetic root as its parent, so its getParent is
            // non-null but has a null filterDef.
            final List<FilterDefNode> children = root.getChildren();
            return children.get(0);
        }

        return root;
    }

    /**
     * Unwraps the result of populateRelationships. A synthetic root with children [A, B] gives [A,
     * B], a single node A gives [A], and null gives an empty list.
     */
    public static List<FilterDefNode> getFirstLayer(@Nullable final FilterDefNode rootFilterDef) {
        if (rootFilterDef == null) {
            return Collections.emptyList();
        }

        if (rootFilterDef.filterDef == null) {
            // Returns the root's own children list rather than a copy, so changing the result
            // changes the tree.
            return rootFilterDef.children;
        }

        // The singleton list cannot be modified.
        return Collections.singletonList(rootFilterDef);
    }

    /**
     * Only a list whose effective main bounty type is CLASSIFIED gets the FREE tag; a null listDef
     * or any other type gets an empty list, and both results cannot be modified.
     */
    public static List<FilterTag> getFilterTagsBy(Lists.ListDef listDef) {
        if (listDef != null && listDef.getEffectiveMainBountyType() == Bounty.BountyType.CLASSIFIED) {
            return Collections.singletonList(FilterTag.FREE);
        }
        return Collections.emptyList();
    }

    public interface ConfigChangeListener {
        /**
         * Reports a configuration change by list id.
         */
        void onConfigChanged(int listId);
    }

    public interface DrawerFilterable {
        /**
         * Opens the filter drawer for a list definition and market mode, reporting changes through
         * the given listener.
         */
        void openFilterDrawer(Lists.ListDef listDef, BaseSettings.MarketMode marketMode, ConfigChangeListener listener);
    }

    public interface DisplayItemInteractionListener {
        /**
         * Receives check toggles and clicks on display items.
         */
        void onItemCheckStateChange(DisplayItem item, boolean isChecked);

        void onItemClick(DisplayItem item);
    }

    /**
     * Each tag carries the string resource id of its label.
     */
    public enum FilterTag {
        FREE(R.string.lbl_free),
        WITH_PRICE_TAG(R.string.lbl_with_price_tag),
        WITH_FREE_DELIVERY(R.string.lbl_with_free_delivery);

        public final int labelResId;

        FilterTag(final int labelResId) {
            this.labelResId = labelResId;
        }
    }

}
