/*
 * Splits or assembles a person's name into first, last and full parts, and orders names
 * surname-first. The public constructor splits a full name at the first whitespace, canonize
 * rebuilds a capitalized copy through the private constructor, and FORMAL_CMP sorts by last name
 * then full name.
 */
package co.fenlafen.android.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

@Data
public class PersonalName {

    /**
     * Nulls sort after every name, and blank last names after any non-blank one; otherwise last
     * names compare ignoring case, e.g. "bob Adams" before "Ann Lee", with full names breaking
     * ties.
     */
    public static final Comparator<PersonalName> FORMAL_CMP = new Comparator<PersonalName>() {
        @Override
        public int compare(PersonalName pn1, PersonalName pn2) {
            if (null == pn1) {
                return null == pn2 ? 0 : 1;
            } else if (null == pn2) {
                return -1;
            }

            if (StringUtils.isBlank(pn1.lastName)) {
                if (StringUtils.isBlank(pn2.lastName)) {
                    // If both last names are blank, null full names compare as "" on either
                    // side.
                    return StringUtils.defaultString(pn1.fullName, "").compareToIgnoreCase(StringUtils.defaultString(pn2.fullName, ""));
                } else {
                    return 1;
                }
            } else if (StringUtils.isBlank(pn2.lastName)) {
                return -1;
            }

            int res = pn1.lastName.compareToIgnoreCase(pn2.lastName);
            if (0 == res) {
                res = null != pn1.fullName ? pn1.fullName.compareToIgnoreCase(pn2.fullName) : -1;
            }
            return res;
        }
    };

    private final String firstName;
    private final String lastName;
    private final String fullName;

    private PersonalName(String firstName, String lastName) {
        this.firstName = StringUtils.trimToNull(firstName);
        this.lastName = StringUtils.trimToNull(lastName);

        // fullName joins whichever parts remain with one space, e.g. (null, "Lee") gives "Lee" and
        // ("Ann", "Lee") gives "Ann Lee"; both null leaves it null.
        String fullName = this.firstName;
        if (null != this.lastName) {
            fullName = (null == this.firstName) ? this.lastName : (this.firstName + ' ' + this.lastName);
        }
        this.fullName = fullName;
    }

    public PersonalName(String fullName) {
        String fName = null;
        String lName = null;
        String fullName2 = null;

        if (!TextUtils.isEmpty(fullName)) {
            fullName = fullName.trim();
        }

        if (!TextUtils.isEmpty(fullName)) {
            // The first token becomes the first name and all later tokens, rejoined with spaces,
            // the last name, so "Mary Ann Smith" yields "Mary" and "Ann Smith".
            final String[] parts = fullName.split("\\s");
            fName = parts[0];
            fullName2 = parts[0];

            if (parts.length > 1) {
                StringBuilder sb = new StringBuilder();

                for (int ii = 1; ii < parts.length; ++ii) {
                    if (ii > 1) {
                        sb.append(" ");
                    }

                    sb.append(parts[ii]);
                }

                lName = sb.toString();
                fullName2 = fName + ' ' + lName;
            }
        }

        firstName = fName;
        lastName = lName;
        this.fullName = fullName2;
    }

    private String normalize(String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        name = name.trim();
        // Only the first character is upper-cased; the rest of the name keeps its case.
        if (Character.isLowerCase(name.charAt(0))) {
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
        return name;
    }

    public PersonalName canonize() {
        // Blank parts become null here, so canonizing ("ann", " ") gives "Ann" with no last name.
        return new PersonalName(normalize(firstName), normalize(lastName));
    }

    public boolean isEmpty() {
        return null == firstName && null == lastName;
    }

    @NonNull
    @Override
    public String toString() {
        return fullName;
    }
}
