package co.fenlafen.android.groups;

/**
 * Actions of the more menu of a group member, in the order MemberMenu offers them. NONE is never
 * shown.
 */
public enum MemberAction {
    /**
     * This is distinct from MembersRecyclerAdapter.MemberAction, which drives the accept and
     * reject buttons.
     */
    NONE,
    MESSAGE,
    ROLES,
    REMOVE,
    MAKE_GROUP_ADMIN,
    REMOVE_GROUP_ADMIN
}
