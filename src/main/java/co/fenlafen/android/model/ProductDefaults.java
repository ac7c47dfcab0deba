/*
 * Resolves a product flavour into its ProductConfig and derives, once per instance, which
 * operations the built-in USER and ADMIN roles may perform. The constructor passes every Op
 * through the config's getAllowed and fills two lists, which the inner role classes return by
 * reference. Static helpers supply the fallback answers that config implementations delegate to;
 * they take the config as an argument but ignore it. configFor maps each flavour to a new config
 * object, and getRoleDef resolves role names case-insensitively.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import co.fenlafen.android.drawer.BottomNavigation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ProductDefaults {

    /**
     * These are inner, non-static role objects. They read adminOps and defaultOps from the
     * enclosing instance only when asked, so they see the lists the constructor fills even though
     * they are created before it runs.
     */
    private final DefaultUserRoleDef USER_ROLE_DEF = new DefaultUserRoleDef();

    private final DefaultAdminRoleDef ADMIN_ROLE_DEF = new DefaultAdminRoleDef();
    /**
     * Holds every Op whose mode is not NEVER, in Op declaration order.
     */
    private final List<Op> adminOps;
    /**
     * A subset of adminOps: the ops whose mode is ALWAYS or SHOULD and that are enabled by
     * default.
     */
    private final List<Op> defaultOps;
    @NonNull
    private final ProductConfig productConfig;

    public ProductDefaults(ProductFlavour productFlavour)     {
        productConfig = ProductDefaults.configFor(productFlavour);

        adminOps = new ArrayList<>();
        defaultOps = new ArrayList<>();
        for (Op op : Op.values()) {
            AllowMode allowMode = productConfig.getAllowed(op);
            // Only NEVER fails this test: DEFAULT, MAY and SHOULD pass as non-supreme, and ALWAYS
            // passes as allowed. For example, a MAY op lands only in adminOps, while a SHOULD op
            // that isEnabledByDefault lands in both lists.
            if (!allowMode.isSupreme() || allowMode.isAllowed()) {
                adminOps.add(op);
                if (allowMode.isAllowed() && op.isEnabledByDefault()) {
                    defaultOps.add(op);
                }
            }
        }
    }

    public List<String> getAvailableRoles() {
        // Copies the shared default user roles into a new list before appending ADMIN, so the
        // shared list itself is never modified.
        List<String> ret = new ArrayList<>(RoleDef.DEFAULT_USER_ROLES);
        ret.add("ADMIN");
        return ret;
    }

    @NonNull
    public ProductConfig getProductConfig() {
        return productConfig;
    }

    public RoleDef getRoleDef(String roleName) {
        // Returns null for a null or empty name and for any name other than USER or ADMIN; letter
        // case is ignored, so "admin" returns the admin role.
        if (StringUtils.isEmpty(roleName)) {
            return null;
        }
        if (roleName.equalsIgnoreCase("USER")) {
            return USER_ROLE_DEF;
        }
        if (roleName.equalsIgnoreCase("ADMIN")){
            return ADMIN_ROLE_DEF;
        }
        return null;
    }

    public enum AllowMode {
        DEFAULT,
        ALWAYS,
        NEVER,
        MAY,
        SHOULD;

        /**
         * Uppercases with Locale.US so parsing does not depend on the device locale; empty input
         * and unknown names both fall back to DEFAULT.
         */
        public static AllowMode asEnum(String s) {
            if (StringUtils.isEmpty(s)) {
                return DEFAULT;
            }
            try {
                return valueOf(s.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return DEFAULT;
            }
        }

        /**
         * True only for ALWAYS and SHOULD, the two modes that can grant an op to default users in
         * the constructor.
         */
        public boolean isAllowed() {
            return this == ALWAYS || this == SHOULD;
        }

        /**
         * True for ALWAYS and NEVER; a mode that is supreme but not allowed, which can only be
         * NEVER, is the one way to keep an op out of adminOps.
         */
        public boolean isSupreme() {
            return this == ALWAYS || this == NEVER;
        }
    }

    public enum AccessMode {
        DEFAULT,
        PIN,
        NO_PIN,
        SPLASH_FADE,
        AUTO,
        UNKNOWN;

        /**
         * Empty input gives DEFAULT, but unlike AllowMode an unrecognised string gives UNKNOWN;
         * for example "auto" gives AUTO and "bogus" gives UNKNOWN.
         */
        public static AccessMode asEnum(String s) {
            if (StringUtils.isEmpty(s)) {
                return DEFAULT;
            }
            try {
                return valueOf(s.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        /**
         * A PIN can be set for DEFAULT, PIN and UNKNOWN, so even an unparseable mode allows one;
         * NO_PIN, SPLASH_FADE and AUTO do not.
         */
        public boolean isPinSettable() {
            return this == DEFAULT || this == PIN || this == UNKNOWN;
        }
    }

    /**
     * Gives the built-in roles no forbidden ops, a null explicit answer for every op, unrestricted
     * access for every bounty type and the default flag; subclasses only choose which allowed-op
     * list to return.
     */
    abstract static class BaseDefaultRoleDef implements RoleDef {
        @Override
        public boolean isAllowedUnrestrictedAccess(Bounty.BountyType bountyType) {
            return true;
        }

        @Override
        public List<Op> getForbiddenOps() {
            return Collections.emptyList();
        }

        @Override
        public Boolean getExplicitlyAllowed(Op op) {
            return null;
        }

        @Override
        public boolean isForbidden(Op op) {
            return false;
        }

        @Override
        public boolean isDefault() {
            return true;
        }
    }

    class DefaultUserRoleDef extends BaseDefaultRoleDef {
        @Override
        public List<Op> getAllowedOps() {
            // Returns the constructor's list itself, not a copy.
            return defaultOps;
        }
    }

    class DefaultAdminRoleDef extends BaseDefaultRoleDef {
        @Override
        public List<Op> getAllowedOps() {
            // Covers every op except those the config marks NEVER.
            return adminOps;
        }
    }

    private static final IdentityMode DEFAULT_IDENTITY_MODE = ProductConfig.DEFAULT_IDENTITY_MODE;


    @NonNull
    public static ProductDefaults.AllowMode defaultAllowMode(ProductConfig prodCfg, Op op) {
        switch (op) {
            case CAN_FOLLOW:
                return ProductDefaults.AllowMode.SHOULD;
            case NEEDS_SIGNUP:
                return ProductDefaults.AllowMode.MAY;
            case NEEDS_EXPLICIT_TOS:
                return ProductDefaults.AllowMode.MAY;
            case NEEDS_SIGNUP_CITY:
                return ProductDefaults.AllowMode.SHOULD;
            case SEE_FAVORITES:
                return ProductDefaults.AllowMode.SHOULD;
            case SEE_MARKET:
                return ProductDefaults.AllowMode.MAY;
            case SEE_LIKE:
                return ProductDefaults.AllowMode.MAY;
            case SEE_BULLETINS:
                return ProductDefaults.AllowMode.MAY;
            case SEE_BUY_SELL:
                return ProductDefaults.AllowMode.MAY;
            case SEE_ADDRESSES:
                return ProductDefaults.AllowMode.MAY;
            case SEE_LICENCES:
                return ProductDefaults.AllowMode.SHOULD;
            case SEE_LEADERBOARD:
                return ProductDefaults.AllowMode.SHOULD;
            case CAN_SOCIAL_POST:
                return ProductDefaults.AllowMode.SHOULD;
            case SEE_UNREAD_INDICATOR:
                return ProductDefaults.AllowMode.SHOULD;
            default:
                return ProductDefaults.AllowMode.DEFAULT;
        }
    }

    @NonNull
    public static ProductDefaults.AccessMode defaultAccessMode(ProductConfig prodCfg) {
        return ProductDefaults.AccessMode.DEFAULT;
    }


    public static IdentityMode defaultIdentityMode(ProductConfig prodCfg) {
        return DEFAULT_IDENTITY_MODE;
    }

    public static BaseSettings.MarketplaceMode defaultMarketplaceMode(ProductConfig prodCfg) {
        return BaseSettings.MarketplaceMode.B2C;
    }

    /**
     * Builds a new list on each call; Arrays.asList makes it fixed-size, so callers can replace
     * elements but cannot add or remove bounty types.
     */
    public static List defaultBountyTypes(ProductConfig prodCfg) {
        return Arrays.asList(Bounty.BountyType.QUESTION, Bounty.BountyType.TMOB_CHALLENGE, Bounty.BountyType.SURVEY, Bounty.BountyType.CLASSIFIED);
    }

    public static BottomNavigation.NavItem defaultNavItem(ProductConfig prodCfg) {
        return null;
    }

    public static boolean hasDefaultFlag(ProductConfig prodCfg) {
        // Ignores prodCfg and returns false.
        return false;
    }

    public static ProductConfig configFor(ProductFlavour flavour) {
        // Builds a new config object on each call, and flavours without a case here fall to
        // BaseClubConfig. A null flavour makes the switch throw NullPointerException.
        ProductConfig cfg = null;
        switch (flavour) {
            case REBOUNTY:
                cfg = new ProductConfig.RebountyProductConfig();
                break;
            case BACKSTAGE:
                cfg = new ProductConfig.BackstageProductConfig();
                break;
            case STASH:
                cfg = new ProductConfig.StashProductConfig();
                break;
            case JOBLIO:
                cfg = new ProductConfig.JoblioProductConfig();
                break;
            case PROPATRIMONIORO:
                cfg = new ProductConfig.ProPatrimonioRoProductConfig();
                break;
            default:
                cfg = new ProductConfig.BaseClubConfig();
                break;
        }
        return cfg;
    }
}
