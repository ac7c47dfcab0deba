/*
 * Small working replacement of Firebase Realtime Database's DataSnapshot (see FirebaseDatabase):
 * the data at a location, or the children a query selected, at the time of an event.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a node of the tree, which is never changed afterwards. getChildren gives the children in
 * the order of the query the snapshot came from, or by priority and key for a plain location.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;
    /**
     * The keys of the children in order; null means by priority, then key.
     */
    private final List<String> orderedKeys;

    DataSnapshot(final DatabaseReference ref, final Object node, final List<String> orderedKeys) {
        this.ref = ref;
        this.node = node;
        this.orderedKeys = orderedKeys;
    }

    @NonNull
    public DataSnapshot child(@NonNull final String path) {
        return new DataSnapshot(ref.child(path), NodeUtil.getAt(node, NodeUtil.parsePath(path)),
                null);
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * The data as String, Long, Double, Boolean, Map&lt;String, Object&gt; or List&lt;Object&gt;,
     * or null when there is none.
     */
    @Nullable
    public Object getValue() {
        return NodeUtil.toJava(node);
    }

    /**
     * The data converted to the class, through its setters and fields (see ClassMapper).
     */
    @Nullable
    public <T> T getValue(@NonNull final Class<T> valueType) {
        return ClassMapper.deserialize(NodeUtil.toJava(node), valueType);
    }

    public long getChildrenCount() {
        return NodeUtil.children(node).size();
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        final List<String> keys = orderedKeys != null ? orderedKeys
                                  : new ArrayList<>(ref.view(node).keySet());
        final List<DataSnapshot> children = new ArrayList<>(keys.size());
        for (final String key : keys) {
            children.add(new DataSnapshot(ref.child(key), NodeUtil.child(node, key), null));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
