/*
 * Holds application settings read from Firebase Realtime Database: every top-level field is
 * nullable and maps by property name, unknown properties are ignored, and @Exclude keeps derived
 * getters out of serialization. Many nested types keep codes as raw strings and turn them into
 * enums through static asEnum methods, which fall back to a default or UNKNOWN constant instead of
 * throwing. The top-level lookups for bounty features, custom lists, roles and role grants return
 * null or an empty list when any level of the tree is missing. CapInfo and ListInfo offer merge
 * methods, and each Fields class holds its type's property names as string constants.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import co.fenlafen.android.util.MiscStringUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
@Data
@IgnoreExtraProperties
public class BaseSettings {

    @Nullable
    private SysInfo sysInfo;
    @Nullable
    private String currency;
    @Nullable
    private String locale;
    @Nullable
    private String timeZone;
    @Nullable
    private IdentityMode identityMode;
    @Nullable
    private User groups;
    @Nullable
    private Boolean deeplinkImageFromServer;
    /**
     * Keyed by the BountyType constant; getBountyFeature looks entries up with name() while
     * getRolesByBountyType uses toString().
     */
    @Nullable
    private Map<String, BountyTypeSettings> bountyTypes;
    @Nullable
    private Map<String, OrganizationTypeInfo> allowedOrgTypes;
    @Nullable
    private Lists customLists;
    @Nullable
    private Map<String, ListInfo> listInfos;
    /**
     * Keyed by role name; getRoleDef matches keys ignoring case, getAvailableRoles returns the
     * keys as stored.
     */
    @Nullable
    private Map<String, DefaultRoleDef> roles;
    @Nullable
    private CustomActionBar actionBar;
    @Nullable
    private Attachments bountyAttachments;
    @Nullable
    private SearchInfo searchInfo;
    @Nullable
    private Boolean forbidSendBulletins;
    @Nullable
    private String paymentMethod;
    @Nullable
    private Boolean vouchersEnabled;
    @Nullable
    private Boolean sentimentAnalysisEnabled;
    @Nullable
    private Boolean sentimentBasedRewardEnabled;
    @Nullable
    private LookAndFeelDef lookAndFeel;
    @Nullable
    private String deviceAccessPolicy;
    @Nullable
    private Map<String, Reward> rewards;
    @Nullable
    private Map<String, BulletinDef> bulletinDefs;
    @Nullable
    private Map<String, BadgeDef> badgeDefs;
    @Nullable
    private Map<String, ReputationDef> reputationDefs;
    @Nullable
    private Map<String, DrawerItemDef> drawerItemDefs;
    @Nullable
    private Map<String, NavItemDef> navItemDefs;
    @Nullable
    private NavModeInfo navModeInfo;
    @Nullable
    private Integer maxNotificationPriority;
    @Nullable
    private Map<String, MarketInfo> marketInfos;
    @Nullable
    private String organizationType;
    @Nullable
    private Map<String, UserData.Address> addresses;
    @Nullable
    private Tags allowedMarketTags;
    @Nullable
    private String leaderboardReportCron;
    @Nullable
    private Map<String, CapInfo> capInfos;
    @Nullable
    private Integer maxMoneyAmount;
    @Nullable
    private Integer maxFundraisingAmount;
    @Nullable
    private String companyVisibility;
    @Nullable
    private String marketplaceMode;
    @Nullable
    private Boolean usePaymentsSandbox;
    @Nullable
    private PaymentOptions paymentOptions;
    @Nullable
    private Map<String, NotificationInfo> notificationInfos;
    @Nullable
    private Map<String, SportInfo> sportInfos;
    @Nullable
    private Map<String, SportTeamReplacement> sportTeamReplacements;

    /**
     * Two-level lookup, type then feature: yields null when the map is absent, the type has no
     * entry, or getFeature finds nothing (null feature included). bountyType itself must be
     * non-null because name() is called on it.
     */
    @Exclude
    public BountyTypeSettings.BountyFeatureInfo getBountyFeature(Bounty.BountyType bountyType, @Nullable BountyFeature bountyFeature) {
        if (bountyTypes == null)
            return null;

        final BountyTypeSettings bountyTypeSettings = bountyTypes.get(bountyType.name());
        if (bountyTypeSettings == null)
            return null;

        return bountyTypeSettings.getFeature(bountyFeature);
    }

    @Exclude
    public Lists.ListDef getCustomList(String listName) {
        // Rejects null or empty names before touching the map, so such a name yields null even if
        // the map has an entry under that key.
        if (StringUtils.isEmpty(listName))
            return null;
        // Either a missing customLists or a missing inner lists map ends in null rather than an
        // exception.
        final Map<String, Lists.ListDef> listDefs = customLists != null ? customLists.getLists() : null;
        return listDefs != null ? listDefs.get(listName) : null;
    }

    /**
     * Linear scan so the match can ignore case: a stored key "Admin" is returned for "admin". A
     * null role never matches, since equalsIgnoreCase returns false for null, and if two keys
     * differ only by case the one the map iterates first wins.
     */
    @Exclude
    public DefaultRoleDef getRoleDef(String role) {
        if (roles != null && !roles.isEmpty()) {
            for (Map.Entry<String, DefaultRoleDef> roleDef : roles.entrySet()) {
                if (roleDef.getKey().equalsIgnoreCase(role)) {
                    return roleDef.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Returns a new mutable list of the keys sorted in natural String order, which is
     * case-sensitive, so "Zed" sorts before "admin"; the empty case returns the immutable
     * Collections.emptyList instead.
     */
    @Exclude
    public List<String> getAvailableRoles() {
        if (roles == null || roles.isEmpty())
            return Collections.emptyList();

        final ArrayList<String> roleList = new ArrayList<>(roles.keySet());
        Collections.sort(roleList);

        return roleList;
    }

    /**
     * Reads the bounty type's grant.roles, a comma-separated string, and returns a fixed-size
     * list; any missing level (settings map, type entry, grant, or empty roles) yields an empty
     * list.
     */
    public List<String> getRolesByBountyType(Bounty.BountyType bountyType) {
        if (bountyTypes == null)
            return Collections.emptyList();
        final BountyTypeSettings bountyTypeSettings = bountyTypes.get(bountyType.toString());
        if (bountyTypeSettings == null || bountyTypeSettings.getGrant() == null ||
                StringUtils.isEmpty(bountyTypeSettings.getGrant().getRoles()))
            return Collections.emptyList();

        // Split on "," without trimming, so "admin, editor" yields "admin" and " editor"; callers
        // compare entries exactly.
        return Arrays.asList(bountyTypeSettings.getGrant().getRoles().split(","));
    }

    /**
     * Visits every BountyType in declaration order and keeps those whose grant list contains role
     * by exact, case-sensitive equality, unlike getRoleDef which ignores case; e.g. grants
     * "admin,editor" match "editor" but not "Editor".
     */
    public List<Bounty.BountyType> getBountyTypesGrantedToRole(String role) {
        List<Bounty.BountyType> grantedTypes = new ArrayList<>();

        for (Bounty.BountyType bountyType : Bounty.BountyType.values()) {
            List<String> roles = getRolesByBountyType(bountyType);
            if (roles.contains(role))
                grantedTypes.add(bountyType);
        }

        return grantedTypes;
    }

    @IgnoreExtraProperties
    @Data
    public static class SysInfo {
        private SystemInfo.AppInfo android;
        private SystemInfo.LegalInfo legal;

        /**
         * Property-name constants spelled exactly like the fields they name.
         */
        public static final class Fields {
            public static final String android = "android";
            public static final String legal = "legal";
        }
    }

    /**
     * Colors and images are kept as raw strings; nothing in this class parses or validates them.
     */
    @SuppressWarnings("WeakerAccess")
    @IgnoreExtraProperties
    @Data
    public static class CustomActionBar {
        private String title;
        private String subtitle;
        private String textColor;
        private String iconColor;
        private String buttonColor;
        private String bkgndColor;
        private String bkgndImage;
        private String noTitleBkgndImage;

        public static final class Fields {
            public static final String title = "title";
            public static final String subtitle = "subtitle";
            public static final String textColor = "textColor";
            public static final String iconColor = "iconColor";
            public static final String buttonColor = "buttonColor";
            public static final String bkgndColor = "bkgndColor";
            public static final String bkgndImage = "bkgndImage";
            public static final String noTitleBkgndImage = "noTitleBkgndImage";
        }
    }

    @Data
    @IgnoreExtraProperties
    @SuppressWarnings("unused")
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NavModeInfo {
        /**
         * Stored as a string and turned into an enum only on demand by getNavModeAsEnum.
         */
        private String navMode;

        public enum NavMode {
            DRAWER,
            HUB;

            /**
             * Null or unrecognized values fall back to DRAWER; the input is upper-cased first, so
             * "hub" and "Hub" both give HUB.
             */
            public static NavMode asEnum(String s) {
                if (s == null) {
                    return DRAWER;
                }
                try {
                    return valueOf(StringUtils.upperCase(s));
                } catch (IllegalArgumentException e) {
                    return DRAWER;
                }
            }
        }

        public static final class Fields {

            public static final String navMode = "navMode";
        }

        @Exclude
        public NavMode getNavModeAsEnum() {
            return NavMode.asEnum(navMode);
        }
    }

    @IgnoreExtraProperties
    @Data
    public static class PaymentOptions {
        /**
         * Keyed by option id; each value carries its own type string and order.
         */
        private Map<String, PaymentOption> options;

        public static final class Fields {
            public static final String options = "options";
        }

        public enum PaymentType {
            NONE,
            WITH_CC,
            AT_DELIVERY,
            UNKNOWN;

            /**
             * Empty or null yields NONE, anything that fails valueOf (any Exception is caught)
             * yields UNKNOWN. Upper-casing with Locale.US keeps the conversion independent of the
             * device locale, where e.g. a Turkish locale would turn "i" into a dotted capital and
             * break the match.
             */
            public static PaymentType asEnum(String value) {
                if (StringUtils.isEmpty(value)) {
                    return NONE;
                }
                try {
                    return valueOf(value.toUpperCase(Locale.US));
                } catch (Exception e) {
                    return UNKNOWN;
                }
            }
        }

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        @IgnoreExtraProperties
        public static class PaymentOption {
            private String type;
            /**
             * Boxed Integer so an absent order stays null rather than 0.
             */
            private Integer order;
            private Boolean requirePhoneNumber;

            @Exclude
            public PaymentType getPaymentTypeAsEnum() {
                return PaymentType.asEnum(type);
            }

            public static final class Fields {
                public static final String type = "type";
                public static final String order = "order";
                public static final String requirePhoneNumber = "requirePhoneNumber";
            }
        }
    }

    @Data
    @IgnoreExtraProperties
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SportTeamReplacement {
        private String teamId;
        private String newName;
        private String newLogo;

        public static final class Fields {
            public static final String teamId = "teamId";
            public static final String newName = "newName";
            public static final String newLogo = "newLogo";
        }
    }

    @Data
    @IgnoreExtraProperties
    @NoArgsConstructor
    @AllArgsConstructor
    @SuppressWarnings({"WeakerAccess"})
    public static class SportInfo {
        private String teamId;
        private String leagueId;
        // Held as one string; nothing in this class splits it into separate ids.
        private String additionalLeagueIds;
        private String teamName;

        public static final class Fields {
            public static final String teamId = "teamId";
            public static final String leagueId = "leagueId";
            public static final String additionalLeagueIds = "additionalLeagueIds";
            public static final String teamName = "teamName";
        }
    }

    @Data
    @IgnoreExtraProperties
    @NoArgsConstructor
    @AllArgsConstructor
    @SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue"})
    public static class NotificationInfo {
        // Both fields are raw strings converted on demand by the two getters below.
        private String type;
        private String state;

        public static final class Fields {
            public static final String type = "type";
            public static final String state = "state";
        }

        @Exclude
        public NotificationType getTypeAsEnum() {
            return NotificationType.asEnum(type);
        }

        @Exclude
        public NotificationState getStateAsEnum() {
            return NotificationState.asEnum(state);
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public enum NotificationState {
        ENABLE,
        DISABLE;

        // Empty, null or unrecognized values all give DISABLE, so a notification is treated as off
        // unless its state spells ENABLE in some letter case.
        public static NotificationState asEnum(String value) {
            if (StringUtils.isEmpty(value)) {
                return DISABLE;
            }
            try {
                return valueOf(value.toUpperCase(Locale.US));
            } catch (Exception e) {
                return DISABLE;
            }
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public enum NotificationType {
        NONE,
        FOOTBALL,
        UNKNOWN;

        // Empty or null gives NONE, unrecognized gives UNKNOWN; isValid below rejects both, so
        // only a real configured type passes.
        public static NotificationType asEnum(String value) {
            if (StringUtils.isEmpty(value)) {
                return NONE;
            }
            try {
                return valueOf(value.toUpperCase(Locale.US));
            } catch (Exception e) {
                return UNKNOWN;
            }
        }

        public boolean isValid() {
            return this != NONE && this != UNKNOWN;
        }
    }

    @Data
    @IgnoreExtraProperties
    @NoArgsConstructor
    @AllArgsConstructor
    @SuppressWarnings("unused")
    public static class CapInfo {
        public String allowMode;

        public static final class Fields {
            public static final String allowMode = "allowMode";
        }

        @Exclude
        public ProductDefaults.AllowMode getAllowModeAsEnum() {
            return ProductDefaults.AllowMode.asEnum(allowMode);
        }

        /**
         * Empty when allowMode is null or "", which is the only test merge uses.
         */
        @Exclude
        public boolean isEmpty() {
            return StringUtils.isEmpty(allowMode);
        }

        /**
         * The other info wins whenever it has an allowMode, otherwise this one is kept; an
         * existing instance is returned, not a copy, so changing the result changes that source
         * object.
         */
        public CapInfo merge(CapInfo otherInfo) {
            if (otherInfo != null && !otherInfo.isEmpty())
                return otherInfo;
            return this;
        }
    }

    @Data
    @IgnoreExtraProperties
    @SuppressWarnings("CanBeFinal")
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ListInfo {
        /**
         * Boxed so an absent rank stays null and isEmpty can tell it apart from a set rank.
         */
        private Integer rank;
        private String permissionType;

        public static final class Fields {
            public static final String rank = "rank";
            public static final String permissionType = "permissionType";
        }

        @Exclude
        public Lists.PermissionType getPermissionTypeAsEnum() {
            return Lists.PermissionType.asEnum(permissionType);
        }

        /**
         * Empty only when neither rank nor permissionType is set; one of them alone makes it
         * non-empty.
         */
        @Exclude
        public boolean isEmpty() {
            return rank == null && StringUtils.isEmpty(permissionType);
        }

        /**
         * When either side is empty the other instance is returned as is (shared, not copied);
         * only when both carry data is a fresh ListInfo built and returned.
         */
        public ListInfo merge(ListInfo otherInfo) {
            if (otherInfo == null || otherInfo.isEmpty())
                return this;
            if (isEmpty())
                return otherInfo;

            // Merge into a copy so this instance stays unchanged
            final ListInfo mergedInfo = new ListInfo(rank, permissionType);

            // The higher rank wins and a missing rank takes the other's: ranks 2 and 5 give 5, 5
            // and 2 give 5, null and 3 give 3.
            if (mergedInfo.rank != null) {
                if (otherInfo.rank != null && otherInfo.rank > mergedInfo.rank) {
                    mergedInfo.rank = otherInfo.rank;
                }
            } else mergedInfo.rank = otherInfo.rank;

            // A missing permission takes the other's; when both are set,
            // Lists.PermissionType.merge decides and its result is stored back as a string via
            // toString.
            if (StringUtils.isEmpty(mergedInfo.permissionType)) {
                mergedInfo.permissionType = otherInfo.permissionType;
            }
            else if (!StringUtils.isEmpty(otherInfo.permissionType)){
                mergedInfo.permissionType = mergedInfo.getPermissionTypeAsEnum().merge(otherInfo.getPermissionTypeAsEnum()).toString();
            }

            return mergedInfo;
        }
    }

    @Data
    @IgnoreExtraProperties
    @SuppressWarnings("CanBeFinal")
    public static class MarketInfo {
        /**
         * Mode strings are stored raw; nothing in this class converts them.
         */
        private String visibilityMarketMode;
        private String publishMarketMode;
        private String supplyMarketMode;
        private Boolean useSupplier;

        public static final class Fields {
            public static final String visibilityMarketMode = "visibilityMarketMode";
            public static final String publishMarketMode = "publishMarketMode";
            public static final String supplyMarketMode = "supplyMarketMode";
            public static final String useSupplier = "useSupplier";
        }
    }

    public enum MarketMode {
        NONE,
        DEFAULT,
        GLOBAL,
        FILTERED,
        SUPPLY,
        PRIVATE,
        INTERNAL,
        EXTERNAL,
        MIXED,
        ALL;

        /**
         * Matches constant names case-sensitively with no upper-casing, so "global" falls back to
         * DEFAULT just like an empty or unknown value.
         */
        public static MarketMode asEnum(String s) {
            if (StringUtils.isEmpty(s)) {
                return DEFAULT;
            }
            try {
                return valueOf(s);
            } catch (IllegalArgumentException e) {
                return DEFAULT;
            }
        }

        /**
         * True for DEFAULT, INTERNAL and GLOBAL only; since asEnum maps missing or misspelled
         * modes to DEFAULT, those also count as publish modes.
         */
        public boolean isPublishMode() {
            return this == MarketMode.DEFAULT || this == MarketMode.INTERNAL || this == MarketMode.GLOBAL;
        }
    }

    @IgnoreExtraProperties
    @Data
    @SuppressWarnings({"unused", "CanBeFinal"})
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ItemDefVisibilityInfo {
        // Primitive, so a missing property reads as false.
        private boolean allow;

        public static final class Fields {
            public static final String allow = "allow";
        }
    }

    @Data
    @IgnoreExtraProperties
    @SuppressWarnings("unused")
    public static class NavItemDef {
        /**
         * order is a boxed Double so items can be placed between integer positions and an absent
         * order stays null.
         */
        private String id;
        private String label;
        private String tags;
        private String icon;
        private String op;
        private Double order;
        private String action;
        private Map<String, ItemDefVisibilityInfo> visibilityInfos;

        public static final class Fields {
            public static final String id = "id";
            public static final String label = "label";
            public static final String tags = "tags";
            public static final String icon = "icon";
            public static final String op = "op";
            public static final String order = "order";
            public static final String action = "action";
            public static final String visibilityInfos = "visibilityInfos";
        }

        @Exclude
        public List<String> getParsedTags() {
            return StringUtils.isEmpty(tags) ? Collections.emptyList() : Arrays.asList(StringUtils.split(tags, ","));
        }
    }

    @Data
    @IgnoreExtraProperties
    @SuppressWarnings("unused")
    public static class DrawerItemDef {
        private String id;
        private String label;
        private String tags;
        private String icon;
        private String op;
        private Double order;
        private String action;
        /**
         * parentId and color are the two properties a drawer item has beyond a nav item.
         */
        private String parentId;
        private String color;
        private Map<String, ItemDefVisibilityInfo> visibilityInfos;

        public static final class Fields {
            public static final String id = "id";
            public static final String label = "label";
            public static final String tags = "tags";
            public static final String icon = "icon";
            public static final String op = "op";
            public static final String order = "order";
            public static final String action = "action";
            public static final String parentId = "parentId";
            public static final String color = "color";
            public static final String visibilityInfos = "visibilityInfos";
        }

        @Exclude
        public List<String> getParsedTags() {
            return StringUtils.isEmpty(tags) ? Collections.emptyList() : Arrays.asList(StringUtils.split(tags, ","));
        }
    }

    @Data
    @IgnoreExtraProperties
    @SuppressWarnings("unused")
    public static class ReputationDef {
        /**
         * CUSTOM_PREFIX marks a reputation string that encodes its fields as key=value pairs; the
         * three priorities are fixed integers ordered VIP over PRO over VERIFIED.
         */
        public static final String CUSTOM_PREFIX = "rep:";
        public static final int VIP_DEF_PRIORITY = 40;
        public static final int PRO_DEF_PRIORITY = 30;
        public static final int VERIFIED_DEF_PRIORITY = 20;

        private String code;
        private String text;
        private String iconName;
        private String color;
        private Integer priority;

        public static final class Fields {
            public static final String code = "code";
            public static final String text = "text";
            public static final String iconName = "iconName";
            public static final String color = "color";
            public static final String priority = "priority";
        }

        /**
         * A definition is standard only when its code maps to a non-CUSTOM User.ReputationType and
         * it sets no display field; then toReputation emits the bare code.
         */
        private boolean isStandardRep() {
            return code != null && User.ReputationType.asEnum(code) != User.ReputationType.CUSTOM &&
                    ObjectUtils.allNull(text, iconName, color, priority);
        }

        /**
         * Reverses toReputation for the code part: "rep:text=Gold&code=gold" gives "gold", a
         * prefixed string without a code= pair gives null, and a string without the prefix is
         * returned unchanged as the code. When code= appears more than once the last pair wins.
         */
        public static String getCodeByText(String reputation) {
            String repCode = null;

            if (reputation == null || reputation.isEmpty()) {
                return null;
            }

            if (reputation.startsWith(CUSTOM_PREFIX)) {
                reputation = reputation.substring(CUSTOM_PREFIX.length());
                String[] params = reputation.split("&");
                for (String param : params) {
                    if (param.startsWith("code=")) {
                        repCode = param.substring("code=".length());
                    }
                }
            } else
                repCode = reputation;

            return repCode;
        }

        /**
         * Encodes non-standard definitions as the prefix plus pairs in fixed order text, icon,
         * color, code, joined by "&". Example: text "Gold", color "red", code "gold" gives
         * "rep:text=Gold&color=red&code=gold". The iconName field is written under the key "icon".
         */
        @NotNull
        public String toReputation() {
            if (isStandardRep())
                return code;

            List<String> strings = new ArrayList<>();
            if (text != null)
                strings.add("text=" + text);
            if (iconName != null)
                strings.add("icon=" + iconName);
            if (color != null)
                strings.add("color=" + color);
            if (code != null)
                strings.add("code=" + code);

            return CUSTOM_PREFIX + MiscStringUtils.join(strings, "&");
        }
    }

    @Data
    @IgnoreExtraProperties
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class BadgeDef {
        private String code;
        private String label;
        private String description;
        private String icon;
        private String image;
        private String reputationCode;
        // Primitive, so a missing property reads as false.
        private boolean idempotent;
        private Reward reward;
        // Keyed by EntityType.toString(); isApplicableTo and setApplicableTo both use that key
        // form.
        private Map<String, EntityInfo> entityTypes;

        public static final class Fields {
            public static final String code = "code";
            public static final String label = "label";
            public static final String description = "description";
            public static final String icon = "icon";
            public static final String image = "image";
            public static final String reputationCode = "reputationCode";
            public static final String idempotent = "idempotent";
            public static final String reward = "reward";
            public static final String entityTypes = "entityTypes";
        }

        @IgnoreExtraProperties
        @Data
        @AllArgsConstructor
        @NoArgsConstructor
        public static class EntityInfo {
            boolean allow;

            public static final class Fields {
                public static final String allow = "allow";
            }
        }

        @Exclude
        public Badges.BadgeType getType() {
            return Badges.BadgeType.asEnum(getCode());
        }

        // True only when an entry exists with allow set; a missing map or missing entry means not
        // applicable.
        @Exclude
        public boolean isApplicableTo(EntityType type) {
            if (entityTypes == null)
                return false;

            final EntityInfo entityInfo = entityTypes.get(type.toString());
            return entityInfo != null && entityInfo.allow;
        }

        // Enabling stores an allow=true entry and creates the map on first use; disabling removes
        // the entry instead of storing allow=false, which isApplicableTo reads the same way.
        @Exclude
        public void setApplicableTo(EntityType type, boolean applicable) {
            if (applicable) {
                EntityInfo entityInfo = new EntityInfo(applicable);
                if (entityTypes == null)
                    entityTypes = new HashMap<>();
                entityTypes.put(type.toString(), entityInfo);
            } else {
                if (entityTypes != null)
                    entityTypes.remove(type.toString());
            }
        }

        // Builds a Badge from this definition, using the code as its id and getBadgeInfo for its
        // display data.
        @Exclude
        public Badges.Badge createVirtualBadge() {
            Badges.Badge badge = new Badges.Badge();
            badge.setId(code);
            badge.setReward(reward);
            badge.setInfo(getBadgeInfo());
            return badge;
        }

        // Copies only code, label, icon, image and description; reputationCode, idempotent, reward
        // and entityTypes are not carried into the info.
        @Exclude
        public Badges.BadgeInfo getBadgeInfo() {
            Badges.BadgeInfo badgeInfo = new Badges.BadgeInfo();
            badgeInfo.setCode(code);
            badgeInfo.setLabel(label);
            badgeInfo.setIcon(icon);
            badgeInfo.setImage(image);
            badgeInfo.setDescription(description);
            return badgeInfo;
        }
    }

    @Data
    @IgnoreExtraProperties
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class BulletinDef {
        private String event;
        private String type;
        private Bulletin.Message message;
        private Bulletin.CallToAction cta;
        // Boxed so an absent flag stays null rather than false.
        private Boolean forbid;
        private Integer order;

        public static final class Fields {
            public static final String event = "event";
            public static final String type = "type";
            public static final String message = "message";
            public static final String cta = "cta";
            public static final String forbid = "forbid";
            public static final String order = "order";
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public enum BulletinCreationEvent {
        SIGNUP,
    }

    @IgnoreExtraProperties
    @Data
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class OrganizationTypeInfo {
        // Primitive, so an organization type without this property reads as disabled.
        private boolean enabled;
        private Grant grant;

        public static final class Fields {
            public static final String enabled = "enabled";
            public static final String grant = "grant";
        }
    }

    @SuppressWarnings("unused")
    public enum OrganizationType {
        DEFAULT,
        SPECIAL,
        VULGUS,
        MERCHANT,
        FAMILY,
        AUTHOR,
        CHARITY,
        EMPLOYER,
        AMBASSADOR,
        PARTNER,
        UNKNOWN;

        /**
         * Case-sensitive: empty gives DEFAULT, while unknown or wrongly cased names give UNKNOWN.
         */
        public static OrganizationType asEnum(String s) {
            if (StringUtils.isEmpty(s)) {
                return DEFAULT;
            }
            try {
                return valueOf(s);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    public enum CompanyVisibility {
        DEFAULT,
        HIDDEN,
        UNKNOWN;

        /**
         * Upper-cased with Locale.US, so "hidden" gives HIDDEN; empty gives DEFAULT and
         * unrecognized values give UNKNOWN.
         */
        public static CompanyVisibility asEnum(String s) {
            if (StringUtils.isEmpty(s)) {
                return DEFAULT;
            }
            try {
                return valueOf(s.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    public enum MarketplaceMode {
        DEFAULT,
        B2C,
        B2B;

        /**
         * Upper-cased with Locale.US, so "b2b" gives B2B; empty or unrecognized values fall back
         * to DEFAULT.
         */
        public static MarketplaceMode asEnum(String s) {
            if (StringUtils.isEmpty(s)) {
                return DEFAULT;
            }
            try {
                return valueOf(s.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return DEFAULT;
            }
        }
    }

    @SuppressWarnings("unused")
    public enum RewardType {
        INITIAL,
        MONTHLY,
        DAILY,
        POST
    }

    @SuppressWarnings("unused")
    public enum DeviceAccessPolicy {
        ALLOW,
        VET,
        DENY;

        /**
         * Only null gives ALLOW; any non-null string that is not an exact constant name, lowercase
         * spellings included, gives DENY.
         */
        public static DeviceAccessPolicy asEnum(String s) {
            if (s == null) {
                return ALLOW;
            }
            try {
                return valueOf(s);
            } catch (IllegalArgumentException e) {
                return DENY;
            }
        }
    }

    @Data
    @IgnoreExtraProperties
    @SuppressWarnings("Convert2Lambda")
    public static class BountyTypeSettings {
        private boolean enabled;
        private Grant grant;
        /**
         * Keyed by BountyFeature.name(), which getFeature uses for lookup.
         */
        private Map<String, BountyFeatureInfo> features;

        @Exclude
        public BountyFeatureInfo getFeature(BountyFeature bountyFeature) {
            // A null feature or a missing features map yields null, as does a feature without an
            // entry.
            if (bountyFeature == null || features == null)
                return null;
            return features.get(bountyFeature.name());
        }

        @IgnoreExtraProperties
        @Data
        public static class BountyFeatureInfo {
            /**
             * Primitive, so a configured feature with no enabled property reads as false.
             */
            boolean enabled;

            public static final class Fields {
                public static final String enabled = "enabled";
            }
        }

        public static final class Fields {
            public static final String enabled = "enabled";
            public static final String grant = "grant";
            public static final String features = "features";
        }
    }

    public enum BountyFeature {
        NONE,
        ATTACHMENTS,
        REWARD,
        EXPIRY_DATE,
        REQUEST_OFFICIAL_RESPONSE,
        CONTROL_ANONYMITY,
        CONTROL_RESPONSES_PRIVACY,
        DISPLAY_IN,
        UNKNOWN;

        /**
         * Case-sensitive: empty gives NONE, while unknown or wrongly cased names give UNKNOWN.
         */
        public static BountyFeature asEnum(String s) {
            if (StringUtils.isEmpty(s)) {
                return NONE;
            }
            try {
                return valueOf(s);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    @IgnoreExtraProperties
    @SuppressWarnings("WeakerAccess")
    @Data
    public static class DefaultRoleDef implements RoleDef {
        /**
         * Keyed by the Op's toString() form, the key getRoleAuth uses for lookup.
         */
        private Map<String, RoleAuth> ops;

        public static final class Fields {
            public static final String ops = "ops";

        }

        @Data
        @IgnoreExtraProperties
        @SuppressWarnings({"unused", "UnusedReturnValue"})
        public static class RoleAuth {
            // Boxed, so each flag is true, false or absent; allow and forbid are independent and
            // may both be true for one op.
            private Boolean allow;
            private Boolean forbid;

            public static final class Fields {
                public static final String allow = "allow";
                public static final String forbid = "forbid";
            }
        }


        /**
         * Always false for this type.
         */
        @Override
        @Exclude
        public boolean isDefault() {
            return false;
        }

        @Override
        @Exclude
        public List<Op> getAllowedOps() {
            // Collects ops whose allow is exactly true, treating null as false; order follows the
            // map's iteration and each key goes through Op.asEnum.
            if (ops == null || ops.isEmpty())
                return Collections.emptyList();
            final ArrayList<Op> allowedOpList = new ArrayList<>();
            for (String op : ops.keySet()) {
                RoleAuth roleAuth = ops.get(op);
                if (roleAuth != null && roleAuth.getAllow() != null && roleAuth.getAllow())
                    allowedOpList.add(Op.asEnum(op));
            }
            return allowedOpList;
        }

        @Override
        @Exclude
        public List<Op> getForbiddenOps() {
            // Same scan as getAllowedOps, keeping ops whose forbid is exactly true.
            if (ops == null || ops.isEmpty())
                return Collections.emptyList();
            final ArrayList<Op> forbiddenOpList = new ArrayList<>();
            for (String op : ops.keySet()) {
                RoleAuth roleAuth = ops.get(op);
                if (roleAuth != null && roleAuth.getForbid() != null && roleAuth.getForbid())
                    forbiddenOpList.add(Op.asEnum(op));
            }
            return forbiddenOpList;
        }

        @Override
        @Exclude
        public Boolean getExplicitlyAllowed(Op op) {
            // Tri-state: null when op is null, has no entry, or has no allow value; otherwise the
            // stored flag. The ALL entry is not consulted here.
            if (op == null)
                return null;

            final RoleAuth roleAuth = getRoleAuth(op);
            return roleAuth != null ? roleAuth.getAllow() : null;
        }

        @Override
        @Exclude
        public boolean isForbidden(Op op) {
            // A forbid on the ALL entry forbids every op before the op's own entry is checked: ops
            // {ALL: {forbid: true}} makes isForbidden true for any op. Past that check op must be
            // non-null, since getRoleAuth calls toString on it.
            RoleAuth roleAuth = getRoleAuth(Op.ALL);
            if (roleAuth != null && roleAuth.getForbid() != null && roleAuth.getForbid())
                return true;

            roleAuth = getRoleAuth(op);
            return roleAuth != null && roleAuth.getForbid() != null && roleAuth.getForbid();
        }

        @Override
        @Exclude
        public boolean isAllowedUnrestrictedAccess(Bounty.BountyType bountyType) {
            // Always false for this type, whatever the bounty type.
            return false;
        }

        @Exclude
        private RoleAuth getRoleAuth(Op op) {
            // A missing ops map yields null, the same as an op with no entry.
            return ops != null ? ops.get(op.toString()) : null;
        }
    }

}
