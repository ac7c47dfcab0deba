/*
 * Backs a multi-select list of connection types. Each row is a CheckableLinearLayout showing the
 * type's name. Toggles are recorded by row position in a SparseBooleanArray, and getSelectedItems
 * turns the positions marked true into connection keys. Clearing the items also clears the
 * selection.
 */
package co.fenlafen.android.home;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import co.fenlafen.android.ui.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ConnectionSelectionAdapter extends ArrayAdapter<ConnectionType> {

    @NonNull
    private final SparseBooleanArray mSelection = new SparseBooleanArray();

    ConnectionSelectionAdapter(Context ctx) {
        // The layout resource is never used for rows, because getView builds its own views.
        super(ctx, android.R.layout.simple_list_item_2);
    }

    @Override
    public void clear() {
        super.clear();
        mSelection.clear();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast assumes any recycled convertView was created by this adapter.
        CheckableLinearLayout layout = (CheckableLinearLayout) convertView;
        if (layout == null) {
            layout = new CheckableLinearLayout(getContext());
        }
        ConnectionType connectionType = getItem(position);
        if (connectionType != null) {
            layout.setName(connectionType.getName());
        }
        return layout;
    }

    /**
     * Uses a linear scan by key and returns -1 when no item matches.
     */
    int getPosition(@NonNull String connectionTypeKey) {
        int itemCount = getCount();
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
            ConnectionType connectionType = getItem(itemIndex);
            if (connectionType == null) {
                continue;
            }
            if (connectionType.getKey().equals(connectionTypeKey)) {
                return itemIndex;
            }
        }
        return -1;
    }

    @NonNull
    List<String> getSelectedItems() {
        // An empty adapter returns an immutable empty list. Positions toggled back to false stay
        // in the array but are skipped. Results follow ascending position, so toggling 2 and then
        // 0 yields the keys in the order [0, 2].
        if (getCount() <= 0) {
            return Collections.emptyList();
        }

        List<String> items = new ArrayList<>();

        for (int idx = 0, len = mSelection.size(); idx < len; idx++) {
            int key = mSelection.keyAt(idx);
            if (mSelection.get(key)) {
                ConnectionType connectionType = getItem(key);
                if (connectionType != null) {
                    items.add(connectionType.getKey());
                }
            }
        }

        return items;
    }

    /**
     * Flips the stored flag: the first click on a position stores true, and a second click stores
     * false.
     */
    void setSelectionOnItemClick(int position) {
        boolean prev = mSelection.get(position);
        mSelection.put(position, !prev);
    }
}
