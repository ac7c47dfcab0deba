/*
 * Author display preference, parsed leniently from strings.
 */
package co.fenlafen.android.ui;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Locale;

public enum AuthorPref {
    AUTO,
    EXTERNAL,
    INTERNAL,
    CREATOR,
    OWNER;

    /**
     * Parses without regard to case: null, empty or unknown values such as "foo" fall back to AUTO
     * instead of throwing.
     */
    @NonNull
    public static AuthorPref asEnum(String value) {
        if (TextUtils.isEmpty(value)) {
            return AUTO;
        }
        try {
            return valueOf(value.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return AUTO;
        }
    }
}
