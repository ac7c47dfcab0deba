package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * Null-safe helpers for the collections held by the models.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Returns the list itself, or an immutable empty list for null, so callers can iterate or call
     * contains without a null check.
     */
    @NonNull
    public static <T> List<T> emptyIfNull(@Nullable List<T> list) {
        return list != null ? list : Collections.emptyList();
    }
}
