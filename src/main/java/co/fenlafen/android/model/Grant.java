/*
 * Keeps roles as one comma-separated string and answers whether any role in a given list appears
 * in it, ignoring case. merge unions another grant's roles into this string. The list form is
 * split from the string again on every call.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import co.fenlafen.android.util.MiscStringUtils;

import com.google.firebase.database.Exclude;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter @Setter @ToString @EqualsAndHashCode
public class Grant {

    // comma-separated list of roles
    private String roles;

    @Exclude
    public static boolean isGranted(Grant grant, List<String> roleList) {
        // A null grant is never granted.
        return null != grant && grant.isGranted(roleList);
    }

    @Exclude @NonNull
    public List<String> getRolesAsList() {
        if (!StringUtils.isEmpty(roles)) {
            // Parts are not trimmed, so "admin, user" yields " user", which does not match "user".
            return Arrays.asList(roles.split(","));
        } else {
            return Collections.emptyList();
        }
    }

    @Exclude
    public boolean isEmpty() {
        return StringUtils.isEmpty(roles);
    }

    @Exclude
    public boolean isGranted(List<String> roleList) {
        if (isEmpty()) {
            return false;
        }

        if (roleList.isEmpty()) {
            return false;
        }

        final List<String> internalRoles = getRolesAsList();

        for (String r1 : roleList) {
            for (String r2 : internalRoles) {
                if (r1.equalsIgnoreCase(r2)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void merge(Grant another) {
        if (null == another) {
            return;
        }

        String newRoles;
        if (this.isEmpty()) {
            // This grant's roles are empty, so another's string is copied as is, without splitting
            // or de-duplicating.
            newRoles = another.roles;
        } else if (another.isEmpty()) {
            return;
        } else {
            // The set drops duplicates, so "a,b" merged with "b,c" joins a, b and c once each, in
            // set iteration order.
            Set<String> roles = new HashSet<>(this.getRolesAsList());
            roles.addAll(another.getRolesAsList());

            // Both strings can be non-empty yet split to nothing, e.g. ","; this leaves the roles
            // unchanged.
            if (roles.isEmpty()) {
                return;
            }

            newRoles = MiscStringUtils.join(roles, ",");
        }

        this.roles = newRoles;
    }
}
