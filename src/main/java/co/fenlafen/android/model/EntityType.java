/*
 * Resolves a loosely formatted name or a one-letter code to an entity type. asEnum upper-cases the
 * input and strips a trailing "_COMMENT" and then a trailing "_RATE". It then tries the constant
 * name first and the short code second, and falls back to UNKNOWN.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import com.google.firebase.database.Exclude;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public enum EntityType {

    NONE(null),
    UNKNOWN(null),
    USER("U"),
    BOUNTY("B"),
    RESPONSE("R"),
    COMMENT("C"),
    CHAT("H"),
    MESSAGE("M"),
    ATTACHMENT("A"),
    PUSH_NOTIFICATION("N");

    private final String code;

    EntityType(String code) {
        this.code = code;
    }

    @Exclude
    @NonNull
    public static EntityType asEnum(String name) {

        if (StringUtils.isEmpty(name)) {
            return UNKNOWN;
        }

        String _name = name.toUpperCase(Locale.US);

        // "_COMMENT" is checked before "_RATE", so "user_rate_comment" becomes "USER_RATE" and
        // then "USER".
        if (StringUtils.endsWith(_name, "_COMMENT")) {
            _name = _name.substring(0, _name.length() - 8);
        }

        if (StringUtils.endsWith(_name, "_RATE")) {
            _name = _name.substring(0, _name.length() - 5);
        }

        try {
            return EntityType.valueOf(_name);
        } catch (IllegalArgumentException e) {
            // fall back to matching the short code
            for (EntityType type : EntityType.values()) {
                // NONE and UNKNOWN have null codes and never match here; "h" becomes "H" and
                // resolves to CHAT.
                if (StringUtils.equalsIgnoreCase(type.code, _name)) {
                    return type;
                }
            }

            return EntityType.UNKNOWN;
        }
    }

    public String getCode() {
        return code;
    }
}
