package co.fenlafen.android.model;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Represents what type of action the call to action subtype (link, button) trigger
 */
public enum CallToActionType {

    NONE, // dummy type

    CONNECTIONS,

    UNKNOWN; // dummy type

    /**
     * Parsing is case-insensitive with Locale.US. Empty gives NONE, while an unmatched name is
     * logged and gives UNKNOWN. Because it catches Exception, a failure other than a bad name also
     * yields UNKNOWN.
     */
    public static CallToActionType getTypeAsEnum(String typeStr) {
        if (StringUtils.isEmpty(typeStr)) {
            return NONE;
        }

        try {
            return CallToActionType.valueOf(typeStr.toUpperCase(Locale.US));
        } catch (Exception e) {
            Timber.e("Unkown CTA type: %s", typeStr);
            return UNKNOWN;
        }
    }

    /**
     * This is true only for a parsed, real type.
     */
    public boolean isValid() {
        return this != NONE && this != UNKNOWN;
    }
}
