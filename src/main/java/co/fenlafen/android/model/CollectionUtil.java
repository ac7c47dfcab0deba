package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Null-safe helpers for the collections held by the models.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Splits a comma-joined value (as the models store roles) into a list, or gives an immutable
     * empty list for null or empty, so callers can iterate or call contains without a null check.
     */
    @NonNull
    public static List<String> emptyIfNull(@Nullable String commaJoined) {
        // Splits on bare commas without trimming: "a, b" gives "a" and " b". Trailing empties
        // drop, so "a,b," gives two items. Both results reject add and remove.
        return StringUtils.isEmpty(commaJoined) ? Collections.emptyList() : Arrays.asList(commaJoined.split(","));
    }
}
