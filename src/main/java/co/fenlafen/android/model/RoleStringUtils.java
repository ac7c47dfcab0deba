/*
 * Static helpers for comma-separated role strings. hasRole compares a single role ignoring case; a
 * string with commas is first split by parseRoles, then checked entry by entry through
 * containsRole, which calls back into hasRole. joinRoles and serializeRoleFlags go the other way,
 * building a comma string from a list or from a map of flags. describeRole renders a RoleDef's
 * allowed and forbidden ops and extra bounty types as one readable line.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * String utils pertaining to the roles in our app.
 */
public final class RoleStringUtils {
    private static final String ADMIN_ROLE = RoleDef.ADMIN_ROLE_NAME;

    @Exclude
    public static boolean isAdmin(String roles) {
        return hasRole(roles, "ADMIN");
    }

    /**
     * Returns false when either argument is null or empty, so an empty roles string never matches
     * anything.
     */
    @Exclude
    public static boolean hasRole(String roles, String role) {
        if (StringUtils.isEmpty(roles) || StringUtils.isEmpty(role)) {
            return false;
        }
        List<String> roleList;
        // Without a comma the whole string is one role: hasRole("admin", "ADMIN") is true. With a
        // comma, "admin,kyc" is parsed to [ADMIN, KYC] and searched.
        if (roles.contains(",")) {
            roleList = RoleStringUtils.parseRoles(roles);
            return containsRole(roleList, role);
        } else {
            return StringUtils.equalsIgnoreCase(roles, role);
        }
    }

    @Exclude
    public static boolean containsRole(List<String> roleList, String roleName) {
        if (roleList == null || roleList.isEmpty() || StringUtils.isEmpty(roleName)) {
            return false;
        } else {
            // Entries coming from parseRoles contain no comma, so hasRole compares each one
            // directly, ignoring case, and the mutual recursion stops after one level. An entry
            // that does contain commas is parsed again.
            for (String role_name : roleList) {
                if (hasRole(role_name, roleName)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Exclude
    public static boolean isKycRejected(String roles) {
        return hasRole(roles, "KYC_REJECTED");
    }

    @Exclude
    @NonNull
    static public List<String> parseRoles(String roles) {
        List<String> result;
        if (!StringUtils.isEmpty(roles)) {
            String[] roleNames = roles.split(",");
            result = new ArrayList<>(roleNames.length);
            for (String roleName : roleNames) {
                if (!StringUtils.isEmpty(roleName)) {
                    roleName = roleName.toUpperCase(Locale.US);
                    if (!result.contains(roleName)) {
                        result.add(roleName);
                    }
                }
            }
        } else {
            result = Collections.emptyList();
        }
        return result;
    }

    @Exclude
    static public String joinRoles(List<String> roleList) {
        if (roleList == null || roleList.isEmpty()) {
            return null;
        } else {
            return StringUtils.join(roleList, ",");
        }
    }

    @Exclude
    static public String serializeRoleFlags(Map<String,Boolean> roleFlags, boolean useMinusPlus) {
        List<String> selectedRolesList = new ArrayList<>(roleFlags.size());
        for (Map.Entry<String, Boolean> roleFlag : roleFlags.entrySet()) {
            if (roleFlag.getValue() != null && roleFlag.getValue()) {
                String roleName = useMinusPlus? ((roleFlag.getValue() ? "+" : "-") + roleFlag.getKey()): roleFlag.getKey();
                selectedRolesList.add(roleName);
            }
        }
        return joinRoles(selectedRolesList);
    }

    /**
     * Creates a human readable string to describe a role definition. If {@link RoleDef#isDefault()} is
     * true a text <em>" (default)"</em> will be added to the {@code roleName} parameter.
     * @param roleName the title of the role
     * @param roleDef a RoleDef instance; if null, <em>"&lt;none&gt;"</em> is written
     * @param bountyTypes optional bounty types to append for the given role
     * @return the description
     */
    @Exclude
    static public String describeRole(String roleName, RoleDef roleDef, List<Bounty.BountyType> bountyTypes) {
        StringBuilder roleDescription = new StringBuilder().append(roleName);
        if (roleDef != null && roleDef.isDefault()){
            roleDescription.append(" (default)");
        }
        roleDescription.append(": ");
        // count records whether anything has been written after ": ", so each later token is
        // preceded by exactly one space. For a default role with allowed op A, forbidden op B and
        // bounty type C, the result is "name (default): +A -B +C".
        int count = 0;
        if (roleDef == null) {
            roleDescription.append("<none>");
            count++;
        } else {
            // op flags
            for (Op op : roleDef.getAllowedOps()) {
                // Null ops are skipped and do not increase count.
                if (op != null) {
                    if (count > 0) {
                        roleDescription.append(" ");
                    }
                    roleDescription.append("+");
                    roleDescription.append(op.toString());
                    count++;
                }
            }
            for (Op op : roleDef.getForbiddenOps()) {
                if (op == null) {
                    continue;
                }
                if (count > 0) {
                    roleDescription.append(" ");
                }
                roleDescription.append("-");
                roleDescription.append(op.toString());
                count ++;
            }
        }

        // selected bounty types
        if (bountyTypes != null && !bountyTypes.isEmpty()) {
            for (Bounty.BountyType bountyType :  bountyTypes) {
                if (count > 0) {
                    roleDescription.append(" ");
                }
                roleDescription.append("+");
                roleDescription.append(bountyType.toString());
                count ++;
            }
        }
        return roleDescription.toString();
    }

}
