/*
 * Answers permission, identity and feature questions for the current user. Every method reads the
 * settings afresh through the Services singleton on each call, so results follow the latest loaded
 * settings. Identity mode combines rules from the card with the account settings, role checks
 * compare the user's roles with lists or maps, and isGroupAdmin answers asynchronously through a
 * consumer.
 */
package co.fenlafen.android.service;

import androidx.annotation.NonNull;
import androidx.core.util.Predicate;

import co.fenlafen.android.bounty.BountyUiFeature;
import co.fenlafen.android.bounty.BountyUiType;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.IdentityMode;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.model.User;
import co.fenlafen.android.util.ObjectUtil;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class OpManager {
    @NonNull
    public static List<Bounty.BountyType> getAvailableBountyTypes() {
        return Services.get().getUserService().getSettings().getAvailableBountyTypes();
    }

    public static IdentityMode getIdentityMode() {
        // Passing null skips all card rules, so only the settings' mode is merged.
        return getIdentityMode(null);
    }

    /**
     * A JOB card defaults to FORCED_REAL, but the card's own reply mode, when set, replaces that
     * default. The card result is then merged with the settings' mode. When the merged mode is
     * enforced and the user is allowed CTRL_IDENTITY, the forced flag is cleared on the object
     * that is returned.
     */
    public static IdentityMode getIdentityMode(Bounty bounty) {
        Settings settings = Services.get().getUserService().getSettings();
        IdentityMode cardMode = null;

        if (bounty != null) {
            IdentityMode replyMode = bounty.getReplyIdentityMode();

            if (bounty.getTypeAsEnum() == Bounty.BountyType.JOB)
                cardMode = IdentityMode.FORCED_REAL;

            // the card's own reply mode takes precedence
            cardMode = ObjectUtil.firstNonNull(replyMode, cardMode);
        }

        IdentityMode mode = IdentityMode.
                mergeAll(cardMode, settings.getIdentityMode());

        Timber.w("mode=%s", mode);

        if (mode.isEnforced() && settings.isAllowed(Op.CTRL_IDENTITY))
            mode.setForced(false);

        return mode;
    }

    /**
     * Each call builds a new instance, so callers may change it without affecting others.
     */
    public static IdentityMode getRealIdentityMode() {
        IdentityMode realIdentity = new IdentityMode();
        realIdentity.setIdentityType(IdentityMode.IdentityType.REAL.toString());
        return realIdentity;
    }

    public static boolean isAllowed(@NonNull Op op) {
        return Services.get().getUserService().getSettings().isAllowed(op);
    }

    /**
     * A null or empty list yields def. Otherwise the result is true only if one of the user's
     * roles is in the list, and false if none is, never def.
     */
    public static boolean isAllowedByRole(List<String> list,
                                          boolean def) {
        if (list == null || list.isEmpty()) {
            return def;
        }

        for (String role : Services.get().getUserService().getSettings().getMyRoles()) {
            if (list.contains(role)) return true;
        }

        return false;
    }

    /**
     * The user's roles are checked in order, and the first role found in the map decides the
     * result through the predicate. Later roles are not consulted. If no role matches, def is
     * returned.
     */
    public static <T> boolean isAllowedByRole(Map<String, T> map,
                                              Predicate<T> predicate, boolean def) {
        if (map == null || map.isEmpty()) {
            return def;
        }

        for (String role : Services.get().getUserService().getSettings().getMyRoles()) {
            T val = map.get(role);
            if (val != null) {
                return predicate.test(val);
            }
        }

        return def;
    }

    public static boolean isBountyTypeAllowed(Bounty.BountyType cardType) {
        return getAvailableBountyTypes().contains(cardType);
    }

    /**
     * A feature entry in the settings, when present, overrides the feature's built-in rule for
     * that card type.
     */
    public static boolean isFeatureEnabled(@NonNull BountyUiType cardUiType,
                                           @NonNull BountyUiFeature feature) {
        BaseSettings.BountyTypeSettings.BountyFeatureInfo featureInfo =
                Services.get().getUserService().getSettings().
                        getBountyFeature(cardUiType.getBountyType(), feature.getFeature());

        if (featureInfo != null) return featureInfo.isEnabled();

        return feature.appliesTo(cardUiType);
    }

    /**
     * The answer arrives through the consumer later. It is true only when the membership read
     * returns data, the state is ACTIVE and the member is an admin. A failed read gives false.
     */
    public static void isGroupAdmin(@NonNull User owner,
                                    BaseService.Consumer<Boolean> consumer) {
        Services.get().getGroupService().getMyGroupMembership(owner,
                result -> consumer.accept(result.hasData() &&
                        result.getData().getStateAsEnum() == Member.MemberState.ACTIVE &&
        result.getData().isGroupAdmin()));
    }

    public static boolean isLoggedIn() {
        return Services.get().isLoggedInUser();
    }

    public static boolean isPartOfCompany() {
        return Services.get().getUserService().getSettings().isPartOfCompany();
    }
}
