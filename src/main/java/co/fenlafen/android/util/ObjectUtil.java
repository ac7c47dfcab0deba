/*
 * Static helpers for copying, comparing and converting objects, mostly through Gson. clone and
 * toObject go through JSON, toArray and toMap convert between maps and flat alternating key/value
 * arrays, and the rest are null-tolerant shortcuts that keep no state.
 */
package co.fenlafen.android.util;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class ObjectUtil {

    /**
     * Deep-copies by serializing to JSON and parsing back as clazz, so only fields Gson writes
     * survive the trip; null input returns null without touching Gson.
     */
    public static <T> T clone(T object, Class<T> clazz) {
        if (null == object) {
            return null;
        }

        final Gson gson = new Gson();
        return gson.fromJson(gson.toJson(object), clazz);
    }

    /**
     * Two nulls count as equal and one null as unequal; otherwise obj1's own equals decides.
     */
    public static <T> boolean equals(@Nullable T obj1, @Nullable T obj2) {
        if (null == obj1 && null == obj2) {
            return true;
        } else if (null == obj1 || null == obj2) {
            return false;
        }

        return obj1.equals(obj2);
    }

    public static <T> T firstNonNull(T o1, T o2) {
        return null != o1 ? o1 : o2;
    }

    @SafeVarargs
    public static <T> T firstNonNull(T... objects) {
        if (null != objects) {
            for (T o : objects) {
                if (null != o) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * Returns whichever value the map's iterator yields first, so the pick depends on the map
     * type; null or empty maps give null.
     */
    public static <T> T getFirst(Map<?, T> values) {
        return (null != values && !values.isEmpty()) ? values.values().iterator().next() : null;
    }

    @SafeVarargs
    public static <T> List<T> list(T... items) {
        return Arrays.asList(items);
    }

    /**
     * Flattens entries into alternating key, value slots in iteration order, e.g. {"a"=1} becomes
     * ["a", 1], the layout toMap reads back.
     */
    public static Object[] toArray(Map<String, Object> map) {
        if (null == map) {
            return null;
        } else if (map.isEmpty()) {
            return new Object[0];
        }

        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            items.add(entry.getKey());
            items.add(entry.getValue());
        }
        return items.toArray();
    }

    public static Map<String, Object> toMap(Object... keyval) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyval.length; i++) {
            String key = keyval[i].toString();
            // The pre-increment moves i onto the value, so the loop steps two per pair; an odd
            // trailing key maps to null, and a repeated key keeps its last value.
            Object val = ++i < keyval.length ? keyval[i] : null;
            map.put(key, val);
        }

        return map;
    }

    public static Map<String, String> toMapOfStrings(Object... keyval) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyval.length; i++) {
            String key = keyval[i].toString();
            Object val = ++i < keyval.length ? keyval[i] : null;

            if (null != val) {
                // Scalars keep their plain text and anything else is stored as JSON; null values
                // are left out of the map entirely.
                if ((val instanceof Number) || (val instanceof Boolean) || (val instanceof String)) {
                    map.put(key, val.toString());
                } else {
                    map.put(key, new Gson().toJson(val));
                }
            }
        }

        return map;
    }

    @SneakyThrows
    public static <T> T toObject(Class<T> clazz, Map<String, Object> map) {
        if (null == map) {
            return null;
        } else if (map.isEmpty()) {
            // An empty map builds the object through its no-arg constructor; @SneakyThrows
            // rethrows its reflection exceptions unchecked.
            return clazz.newInstance();
        }

        final Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(map), clazz);
    }
}
