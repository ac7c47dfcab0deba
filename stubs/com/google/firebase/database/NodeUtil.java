/*
 * Part of the small working replacement of Firebase's Realtime Database (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the JSON tree. A node is null (no data), a leaf (String, Long, Double or Boolean) or
 * a map of children. A priority is kept under the key ".priority", and a leaf that has a priority
 * is the map {".value": leaf, ".priority": p}; this is also the layout of the database file. Maps
 * in the tree are never changed once built: a write copies the maps along its path, so snapshots
 * can share nodes.
 */
final class NodeUtil {

    static final String PRIORITY = ".priority";
    static final String VALUE = ".value";

    /** Key bounds of queries: MIN_KEY sorts before every key, MAX_KEY after every key. */
    static final String MIN_KEY = "[MIN_NAME]";
    static final String MAX_KEY = "[MAX_NAME]";

    private NodeUtil() {
    }

    /**
     * Splits a slash-separated path into its keys; empty parts are dropped.
     */
    static List<String> parsePath(final String path) {
        final List<String> keys = new ArrayList<>();
        if (path != null) {
            for (final String key : path.split("/")) {
                if (!key.isEmpty()) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    static String joinPath(final List<String> path) {
        return "/" + String.join("/", path);
    }

    /**
     * True when one path lies on the other (equal, ancestor or descendant).
     */
    static boolean related(final List<String> a, final List<String> b) {
        final int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    static boolean isLeaf(final Object node) {
        return node != null && (!(node instanceof Map) || ((Map<?, ?>) node).containsKey(VALUE));
    }

    /**
     * A leaf's value without its priority; maps are returned as they are.
     */
    static Object leafValue(final Object node) {
        if (node instanceof Map && ((Map<?, ?>) node).containsKey(VALUE)) {
            return ((Map<?, ?>) node).get(VALUE);
        }
        return node;
    }

    static Object priority(final Object node) {
        return node instanceof Map ? ((Map<?, ?>) node).get(PRIORITY) : null;
    }

    /**
     * The node's children without the priority entry; empty for leaves and null.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> children(final Object node) {
        if (node == null || isLeaf(node)) {
            return Collections.emptyMap();
        }
        final Map<String, Object> map = (Map<String, Object>) node;
        if (!map.containsKey(PRIORITY)) {
            return map;
        }
        final Map<String, Object> result = new LinkedHashMap<>(map);
        result.remove(PRIORITY);
        return result;
    }

    static Object child(final Object node, final String key) {
        if (node instanceof Map && !((Map<?, ?>) node).containsKey(VALUE)) {
            return ((Map<?, ?>) node).get(key);
        }
        return null;
    }

    static Object getAt(Object node, final List<String> path) {
        for (final String key : path) {
            node = child(node, key);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /**
     * Returns a copy of node with value (an already normalized node, null to remove) at path.
     * Parents left without children disappear, as empty nodes do in Firebase.
     */
    @SuppressWarnings("unchecked")
    static Object setAt(final Object node, final List<String> path, final int from,
            final Object value) {
        if (from == path.size()) {
            return value;
        }
        final Map<String, Object> copy = new LinkedHashMap<>();
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
            copy.remove(VALUE);
        }
        final String key = path.get(from);
        final Object newChild = setAt(copy.get(key), path, from + 1, value);
        if (newChild == null) {
            copy.remove(key);
        } else {
            copy.put(key, newChild);
        }
        if (copy.isEmpty() || (copy.size() == 1 && copy.containsKey(PRIORITY))) {
            return null;
        }
        return copy;
    }

    /**
     * Returns a copy of node with the given priority (null removes it). A node without data takes
     * no priority.
     */
    @SuppressWarnings("unchecked")
    static Object withPriority(final Object node, final Object priority) {
        if (node == null) {
            return null;
        }
        final Map<String, Object> copy = new LinkedHashMap<>();
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        } else {
            copy.put(VALUE, node);
        }
        if (priority == null) {
            copy.remove(PRIORITY);
        } else {
            copy.put(PRIORITY, priority);
        }
        if (copy.size() == 1 && copy.containsKey(VALUE)) {
            return copy.get(VALUE);
        }
        return copy;
    }

    /**
     * Turns plain Java data (what ClassMapper.serialize or a JSON reader gives) into a tree node:
     * integral numbers become Long, other numbers Double, lists become maps keyed "0", "1", ...,
     * nulls and empty maps vanish and ServerValue.TIMESTAMP becomes the time now.
     */
    static Object normalize(final Object value, final long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return normalizeNumber((Number) value);
        }
        if (value instanceof List) {
            final Map<String, Object> map = new LinkedHashMap<>();
            final List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                map.put(String.valueOf(i), list.get(i));
            }
            return normalize(map, now);
        }
        if (value instanceof Map) {
            final Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && ServerValue.TIMESTAMP.get(".sv").equals(map.get(".sv"))) {
                return now;
            }
            if (map.containsKey(VALUE)) {
                return withPriority(normalize(map.get(VALUE), now),
                        normalize(map.get(PRIORITY), now));
            }
            final Map<String, Object> result = new LinkedHashMap<>();
            for (final Map.Entry<?, ?> entry : map.entrySet()) {
                final Object child = normalize(entry.getValue(), now);
                if (child != null) {
                    result.put(String.valueOf(entry.getKey()), child);
                }
            }
            if (result.isEmpty() || (result.size() == 1 && result.containsKey(PRIORITY))) {
                return null;
            }
            return result;
        }
        throw new DatabaseException("Failed to parse node with class " + value.getClass());
    }

    /**
     * Whole numbers are kept as Long (as they come back from Firebase's server), others as Double.
     */
    static Object normalizeNumber(final Number number) {
        if (number instanceof Double || number instanceof Float
                || number instanceof java.math.BigDecimal) {
            final double d = number.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        return number.longValue();
    }

    /**
     * The plain Java value of a node as Firebase gives it: maps whose keys are all small
     * non-negative integers come back as lists (with nulls in the gaps), priorities are left out.
     */
    static Object toJava(final Object node) {
        if (node == null) {
            return null;
        }
        if (isLeaf(node)) {
            return leafValue(node);
        }
        final Map<String, Object> children = children(node);
        final Map<String, Object> result = new HashMap<>();
        boolean allIntegerKeys = true;
        int maxKey = 0;
        for (final Map.Entry<String, Object> entry : children.entrySet()) {
            result.put(entry.getKey(), toJava(entry.getValue()));
            if (allIntegerKeys) {
                final Integer index = intKey(entry.getKey());
                if (index != null && index >= 0) {
                    maxKey = Math.max(maxKey, index);
                } else {
                    allIntegerKeys = false;
                }
            }
        }
        if (allIntegerKeys && maxKey < 2 * children.size()) {
            final List<Object> list = new ArrayList<>(maxKey + 1);
            for (int i = 0; i <= maxKey; i++) {
                list.add(result.get(String.valueOf(i)));
            }
            return list;
        }
        return result;
    }

    /**
     * The key as a 32-bit integer when it is written as one (no sign but '-', no leading zeros).
     */
    static Integer intKey(final String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        final long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    /**
     * Firebase's key order: the bounds first and last, then integer keys by value, then the other
     * keys as strings.
     */
    static int compareKeys(final String a, final String b) {
        if (a.equals(b)) {
            return 0;
        }
        if (a.equals(MIN_KEY) || b.equals(MAX_KEY)) {
            return -1;
        }
        if (b.equals(MIN_KEY) || a.equals(MAX_KEY)) {
            return 1;
        }
        final Integer ia = intKey(a);
        final Integer ib = intKey(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    /**
     * Firebase's value order: no value, false, true, numbers, strings, then objects (all equal).
     */
    static int compareValues(Object a, Object b) {
        a = leafValue(a);
        b = leafValue(b);
        final int ra = rank(a);
        final int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(final Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }
}
