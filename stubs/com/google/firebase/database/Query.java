/*
 * Small working replacement of Firebase Realtime Database's Query (see FirebaseDatabase): an
 * ordered, filtered, limited view of the children at a path of the in-process JSON tree.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Children are ordered by priority, or by the value at a child path after orderByChild, with ties
 * broken by key, in Firebase's order of values: no value, false, true, numbers, strings, objects.
 * startAt, endAt and equalTo bound that order (a key argument bounds the children whose value
 * equals the bound), then limitToFirst or limitToLast keep the first or last children.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;

    /**
     * The child path whose value orders the children; null orders them by priority.
     */
    private List<String> orderByPath;
    private boolean hasStart;
    private Object startValue;
    private String startKey;
    private boolean hasEnd;
    private Object endValue;
    private String endKey;
    private int limit;
    private boolean limitFromLast;

    Query(final FirebaseDatabase database, final List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        final Query query = new Query(database, path);
        query.orderByPath = orderByPath;
        query.hasStart = hasStart;
        query.startValue = startValue;
        query.startKey = startKey;
        query.hasEnd = hasEnd;
        query.endValue = endValue;
        query.endKey = endKey;
        query.limit = limit;
        query.limitFromLast = limitFromLast;
        return query;
    }

    @NonNull
    public Query orderByChild(@NonNull final String path) {
        final Query query = copy();
        // A second orderBy call replaces the first here; Firebase throws when orderBy calls are
        // combined.
        query.orderByPath = NodeUtil.parsePath(path);
        return query;
    }

    @NonNull
    public Query orderByPriority() {
        final Query query = copy();
        query.orderByPath = null;
        return query;
    }

    @NonNull
    public Query startAt(final String value) {
        return startAt(value, null);
    }

    @NonNull
    public Query startAt(final String value, final String key) {
        final Query query = copy();
        // Calling startAt again replaces the bound here, where Firebase throws.
        query.hasStart = true;
        query.startValue = value;
        query.startKey = key != null ? key : NodeUtil.MIN_KEY;
        return query;
    }

    @NonNull
    public Query endAt(final String value) {
        final Query query = copy();
        query.hasEnd = true;
        query.endValue = value;
        query.endKey = NodeUtil.MAX_KEY;
        return query;
    }

    @NonNull
    public Query equalTo(final String value) {
        return startAt(value).endAt(value);
    }

    @NonNull
    public Query limitToFirst(final int limit) {
        final Query query = copy();
        // A limit of zero or less means no limit here, and a later limit replaces an earlier one;
        // Firebase throws in both cases.
        query.limit = limit;
        query.limitFromLast = false;
        return query;
    }

    @NonNull
    public Query limitToLast(final int limit) {
        final Query query = copy();
        query.limit = limit;
        query.limitFromLast = true;
        return query;
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull final ValueEventListener listener) {
        database.addListener(this, listener, false, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull final ValueEventListener listener) {
        database.addListener(this, listener, false, true);
    }

    @NonNull
    public ChildEventListener addChildEventListener(@NonNull final ChildEventListener listener) {
        database.addListener(this, listener, true, false);
        return listener;
    }

    public void removeEventListener(@NonNull final ValueEventListener listener) {
        database.removeListener(this, listener, false);
    }

    public void removeEventListener(@NonNull final ChildEventListener listener) {
        database.removeListener(this, listener, true);
    }

    /**
     * Reads the current data once.
     */
    @NonNull
    public Task<DataSnapshot> get() {
        return Tasks.forResult(database.snapshot(this));
    }

    /**
     * All the data lives in this process, so there is nothing to keep synced.
     */
    public void keepSynced(final boolean keepSynced) {
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /**
     * Whether the query filters or limits, rather than just ordering, the children.
     */
    boolean isFiltered() {
        return hasStart || hasEnd || limit > 0;
    }

    /**
     * Identifies the query's view: two queries with equal specs see the same children.
     */
    String spec() {
        return NodeUtil.joinPath(path) + "|" + orderByPath + "|" + hasStart + ","
                + startValue + "," + startKey + "|" + hasEnd + "," + endValue + "," + endKey + "|"
                + limit + "," + limitFromLast;
    }

    /**
     * The value a child is ordered by: its priority or the value at the child path.
     */
    Object indexValue(final Object node) {
        return orderByPath == null ? NodeUtil.priority(node)
               : NodeUtil.leafValue(NodeUtil.getAt(node, orderByPath));
    }

    private int compare(final Object valueA, final String keyA, final Object valueB,
            final String keyB) {
        final int c = NodeUtil.compareValues(valueA, valueB);
        return c != 0 ? c : NodeUtil.compareKeys(keyA, keyB);
    }

    /**
     * The query's children of node (the data at the query's path), in query order. The returned
     * map keeps that order.
     */
    Map<String, Object> view(final Object node) {
        final List<Map.Entry<String, Object>> entries =
                new ArrayList<>(NodeUtil.children(node).entrySet());
        final Comparator<Map.Entry<String, Object>> order = (a, b) -> compare(
                indexValue(a.getValue()), a.getKey(), indexValue(b.getValue()), b.getKey());
        entries.sort(order);
        final List<Map.Entry<String, Object>> selected = new ArrayList<>();
        for (final Map.Entry<String, Object> entry : entries) {
            final Object value = indexValue(entry.getValue());
            if (hasStart && compare(value, entry.getKey(), startValue, startKey) < 0) {
                continue;
            }
            if (hasEnd && compare(value, entry.getKey(), endValue, endKey) > 0) {
                continue;
            }
            selected.add(entry);
        }
        List<Map.Entry<String, Object>> limited = selected;
        if (limit > 0 && selected.size() > limit) {
            limited = limitFromLast
                      ? selected.subList(selected.size() - limit, selected.size())
                      : selected.subList(0, limit);
        }
        final Map<String, Object> result = new LinkedHashMap<>();
        for (final Map.Entry<String, Object> entry : limited) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
