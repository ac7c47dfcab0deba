/*
 * Stand-in for the LinkedIn SDK's Scope: the permissions a LinkedIn sign-in asks for.
 */
package com.linkedin.platform.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A set of permissions.
 */
public class Scope {

    /**
     * Sharing on the user's behalf.
     */
    public static final LIPermission W_SHARE = new LIPermission("w_share");

    private final List<LIPermission> permissions;

    private Scope(LIPermission... permissions) {
        this.permissions = Collections.unmodifiableList(Arrays.asList(permissions));
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(permissions);
    }

    public static class LIPermission {

        private final String name;

        public LIPermission(String name) {
            this.name = name;
        }
    }
}
