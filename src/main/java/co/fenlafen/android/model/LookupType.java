/*
 * Maps a stored lookup name to a LookupType, ignoring case: null or empty input gives NONE and any
 * unmatched name gives UNKNOWN, so no exception escapes.
 */
package co.fenlafen.android.model;

import org.apache.commons.lang3.StringUtils;

public enum LookupType {
    NONE,
    INDUSTRY,
    COUNTRY,
    JOB_COUNTRY,
    SKILL,
    UNKNOWN;

    public static LookupType asEnum(String lookupValue) {
        if (StringUtils.isEmpty(lookupValue)) {
            return LookupType.NONE;
        }

        LookupType lookupEnum;
        try {
            lookupEnum = LookupType.valueOf(StringUtils.upperCase(lookupValue));
        } catch (IllegalArgumentException ignore) {
            // For example "skill" becomes SKILL, while "skills" makes valueOf throw and ends up
            // here.
            lookupEnum = LookupType.UNKNOWN;
        }
        return lookupEnum;
    }

}
