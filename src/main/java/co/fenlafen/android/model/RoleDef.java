/*
 * Shared role-name constants plus the contract a role definition must meet: whether it is the
 * default, which Op values it forbids or allows, and whether it grants unrestricted access to a
 * Bounty.BountyType.
 */
package co.fenlafen.android.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface RoleDef {
    String USER_ROLE_NAME = "USER";
    String ROLE_SEP = ",";

    /**
     * Immutable single-element list holding only the USER role.
     */
    List<String> DEFAULT_USER_ROLES = Collections.singletonList(USER_ROLE_NAME);

    String ADMIN_ROLE_NAME = "ADMIN";

    String QUALIFIED_STAFF_NAME = "QUALIFIED_STAFF";
    String INFLUENCER_ROLE_NAME = "INFLUENCER";
    String PARENT_ROLE_NAME = "PARENT";
    String CHILD_ROLE_NAME = "CHILD";
    String MANAGER_ROLE_NAME = "MANAGER";
    String KYC_REJECTED_ROLE_NAME = "KYC_REJECTED";

    /**
     * Arrays.asList gives a fixed-size list of all eight names: set works, but add or remove
     * throws UnsupportedOperationException.
     */
    List<String> PREDEFINED_ROLES = Arrays.asList(
            USER_ROLE_NAME,
            ADMIN_ROLE_NAME,
            QUALIFIED_STAFF_NAME,
            INFLUENCER_ROLE_NAME,
            PARENT_ROLE_NAME,
            CHILD_ROLE_NAME,
            MANAGER_ROLE_NAME,
            KYC_REJECTED_ROLE_NAME
    );

    boolean isDefault();

    List<Op> getForbiddenOps();

    boolean isForbidden(Op op);

    List<Op> getAllowedOps();

    /**
     * Boxed Boolean lets implementations return null as well as true or false.
     */
    Boolean getExplicitlyAllowed(Op op);

    boolean isAllowedUnrestrictedAccess(Bounty.BountyType type);
}
