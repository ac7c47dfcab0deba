package co.fenlafen.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Dotted version number such as "1.2.0", used for the app, database and terms versions. Parts are
 * compared numerically and missing parts count as 0, so "1.2" equals "1.2.0" and "1.10" is newer
 * than "1.9".
 */
public final class VersionNumber implements Comparable<VersionNumber> {

    private final int[] parts;

    private VersionNumber(@NonNull int[] parts) {
        this.parts = parts;
    }

    /**
     * Parses a dotted version; leading and trailing blanks are ignored. Anything after a '-' or a
     * '+' (e.g. "1.2.0-beta") is dropped.
     *
     * @return the version, or null when the text is empty or a part is not a number
     */
    @Nullable
    public static VersionNumber optValueOf(@Nullable String value) {
        String s = StringUtils.trimToNull(value);
        if (s == null) {
            return null;
        }
        // The cut at '-' comes first. For example, " 1.2.0-beta+7 " trims and cuts to "1.2.0".
        s = StringUtils.substringBefore(StringUtils.substringBefore(s, "-"), "+");
        // The -1 limit keeps empty items, so "1..2" or "1." fails to parse and yields null rather
        // than being shortened silently.
        final String[] items = s.split("\\.", -1);
        final int[] parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            try {
                // A part above Integer.MAX_VALUE throws NumberFormatException and yields null.
                parts[i] = Integer.parseInt(items[i].trim());
            } catch (NumberFormatException e) {
                return null;
            }
            if (parts[i] < 0) {
                return null;
            }
        }
        return new VersionNumber(parts);
    }

    /**
     * Missing trailing parts read as 0. This is what makes "1.2" compare and hash equal to
     * "1.2.0".
     */
    private int part(int index) {
        return index < parts.length ? parts[index] : 0;
    }

    public int getMajor() {
        return part(0);
    }

    public int getMinor() {
        return part(1);
    }

    @Override
    public int compareTo(@NonNull VersionNumber other) {
        final int len = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < len; i++) {
            final int cmp = Integer.compare(part(i), other.part(i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VersionNumber && compareTo((VersionNumber) o) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zero parts are left out so that equal versions hash alike.
        int len = parts.length;
        while (len > 0 && parts[len - 1] == 0) {
            len--;
        }
        return Arrays.hashCode(Arrays.copyOf(parts, len));
    }

    @NonNull
    @Override
    public String toString() {
        // Parts are printed exactly as parsed, so the equal versions "1.2" and "1.2.0" print
        // differently.
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
