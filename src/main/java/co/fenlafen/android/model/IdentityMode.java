/*
 * Records whether an identity is shown as real or anonymous and whether that choice is forced,
 * using a nullable Boolean and a type string. merge fills only the fields still unset on the
 * receiver. mergeAll folds candidate modes in priority order into a new instance, stops once both
 * fields are set, and falls back to ANON. valueOf parses text such as "forced-real" into a mode.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
@AllArgsConstructor
@SuppressWarnings("unused")
public class IdentityMode {
    public static final IdentityMode FORCED_REAL = new IdentityMode(true, IdentityType.REAL.toString());
    public static final IdentityMode FORCED_ANON = new IdentityMode(true, IdentityType.ANON.toString());
    public static final IdentityMode REAL = new IdentityMode(false, IdentityType.REAL.toString());
    public static final IdentityMode ANON = new IdentityMode(false, IdentityType.ANON.toString());

    private Boolean forced;

    private String identityType;

    /**
     * Returns DEFAULT when the subject or its mode is null, so callers need no null checks.
     */
    public static IdentityType getIdentityTypeAsEnum(@Nullable final HasIdentityMode subject) {
        return subject == null || subject.getIdentityMode() == null
                ? IdentityType.DEFAULT
                : subject.getIdentityMode().getIdentityTypeAsEnum();
    }

    /**
     * Earlier arguments win. For (null, REAL) followed by (true, ANON), the first sets REAL and
     * the second only fills forced, which gives a forced REAL. The arguments are left unchanged,
     * and if no usable type is found the result is ANON with forced still null.
     */
    public static IdentityMode mergeAll(IdentityMode... modes) {
        final IdentityMode mode = new IdentityMode();

        for (IdentityMode inner: modes) {
            if (mode.isComplete()) break;
            mode.merge(inner);
        }
        // At this point we could have got nothing, so we provide the minimal possible option
        if (mode.getIdentityTypeAsEnum() == IdentityType.DEFAULT) {
            mode.setIdentityType(IdentityType.ANON.toString());
        }
        return mode;
    }

    @Exclude
    public IdentityType getIdentityTypeAsEnum() {
        return IdentityType.asEnum(identityType);
    }

    /**
     * A Boolean false counts as set; only a null forced leaves the mode incomplete.
     */
    @Exclude
    public boolean isComplete() {
        return forced != null
                && getIdentityTypeAsEnum() != IdentityType.DEFAULT;
    }

    @Exclude
    public boolean isEnforced() {
        return forced != null && forced;
    }

    /**
     * A null other is ignored. Type text that parses to DEFAULT, including unrecognised text,
     * counts as unset and is replaced.
     */
    public void merge(final IdentityMode other) {
        if (other == null) return;

        if (this.forced == null) {
            this.forced = other.forced;
        }

        if (this.getIdentityTypeAsEnum() == IdentityType.DEFAULT) {
            this.identityType = other.identityType;
        }
    }

    public enum IdentityType {
        DEFAULT,
        REAL,
        ANON;

        /**
         * Unlike the Group enums, this does not trim, and unmatched text maps to DEFAULT instead
         * of a separate unknown constant.
         */
        public static IdentityType asEnum(String value) {
            if (StringUtils.isEmpty(value)) return DEFAULT;

            try {
                return valueOf(value.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return DEFAULT;
            }
        }
    }

    /**
     * The text is upper-cased first, so "forced-anon" gives a forced ANON and "real" gives REAL
     * with forced left null rather than false. "default" returns null, and the enum's built-in
     * valueOf throws IllegalArgumentException for any other unmatched name.
     */
    public static IdentityMode valueOf(String string) {
        final String s = StringUtils.upperCase(string);
        IdentityMode mode = null;
        Boolean forced = null;
        final String forcedPrefix = "FORCED-";
        String val = s;

        if (val.startsWith(forcedPrefix)) {
            forced = true;
            val = val.substring(forcedPrefix.length());
        }
        final IdentityType type = IdentityType.valueOf(val);

        switch (type) {
            case DEFAULT:
                break;
            default:
                mode = new IdentityMode();
                mode.setIdentityType(type.toString());
                mode.setForced(forced);
        }
        return mode;
    }

    public static final class Fields {
        public static final String forced = "forced";
        public static final String identityType = "identityType";
    }
}
