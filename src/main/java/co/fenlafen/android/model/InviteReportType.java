/*
 * Invite report categories and subcategories, each parsed leniently from stored text by asEnum.
 */
package co.fenlafen.android.model;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public enum InviteReportType {

    NONE,
    DIRECT,
    INDIRECT,
    ANY,
    UNKNOWN;

    /**
     * Null or empty text gives NONE. The text is upper-cased with Locale.US but not trimmed, so
     * "direct" maps to DIRECT and " direct" maps to UNKNOWN.
     */
    public static InviteReportType asEnum(String value) {
        if (StringUtils.isEmpty(value)) return NONE;

        try {
            return valueOf(value.toUpperCase(Locale.US));
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    public enum InviteReportSubType {
        NONE,
        LOCAL_WIDE,
        COMPANY_WIDE,
        GLOBAL_WIDE,
        SUB_AMBASSADORS,
        UNKNOWN;

        public static InviteReportSubType asEnum(String value) {
            if (StringUtils.isEmpty(value)) return NONE;

            try {
                return valueOf(value.toUpperCase(Locale.US));
            } catch (Exception e) {
                return UNKNOWN;
            }
        }

        /**
         * NONE, LOCAL_WIDE and UNKNOWN return false.
         */
        public boolean isGlobalOrCompanyWide() {
            return this == COMPANY_WIDE || this == SUB_AMBASSADORS || this == GLOBAL_WIDE;
        }
    }
}
