package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import co.fenlafen.android.drawer.BottomNavigation;

import java.util.Arrays;
import java.util.List;

/**
 * Static defaults keyed by ProductConfig; none of the methods shown here reads the config
 * argument, so every flavour currently gets the same values apart from configFor.
 */
public final class ProductDefaults2 {
    private static final IdentityMode DEFAULT_IDENTITY_MODE = ProductConfig.DEFAULT_IDENTITY_MODE;


    @NonNull
    public static ProductDefaults.AllowMode defaultAllowMode(ProductConfig prodCfg, Op op) {
        // Ops not listed fall through to AllowMode.DEFAULT, so a newly added Op gets DEFAULT until
        // it is given a case here.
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
     * Arrays.asList gives a fixed-size list: callers may set elements but add or remove throws
     * UnsupportedOperationException. The list is raw-typed, so element types are not checked by
     * the compiler.
     */
    public static List defaultBountyTypes(ProductConfig prodCfg) {
        return Arrays.asList(Bounty.BountyType.QUESTION, Bounty.BountyType.TMOB_CHALLENGE, Bounty.BountyType.SURVEY, Bounty.BountyType.CLASSIFIED);
    }

    /**
     * Always returns null; callers must handle the absence of a default nav item.
     */
    public static BottomNavigation.NavItem defaultNavItem(ProductConfig prodCfg) {
        BottomNavigation.NavItem navState = null;
        return navState;
    }

    public static boolean hasDefaultFlag(ProductConfig prodCfg) {
        return false;
    }

    /**
     * Never returns null: any flavour without its own case, including ones added later, gets a
     * BaseClubConfig.
     */
    public static ProductConfig configFor(ProductFlavour flavour) {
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
