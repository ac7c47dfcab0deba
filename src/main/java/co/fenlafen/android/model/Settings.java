/*
 * Resolves app settings by layering five optional settings sources (user, company, org type,
 * system, default) over fixed product defaults, alongside the user's data, app version and system
 * info. Almost every getter passes a Fetcher lambda to a search helper (findFirst,
 * findFirstMapValue, findAll, mapAll, mergeAll or findIfTrue), and these all go through
 * forEachSetting, so they see the layers in one priority order. When no layer supplies a value,
 * many getters fall back to ProductDefaults or to an EMPTY or DEFAULT constant. Setters may
 * replace layers and user state at any time, and nothing is cached, so each call reads whatever
 * was last set.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.VersionNumber;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function2;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Combines user, company, org type, system and default settings.
 * <p>
 * Lookups walk the layers in that order, so the first layer holding a value wins.
 */
public class Settings
{
    /**
     * Lowest-priority layer, visited last by forEachSetting, which skips any layer that is null.
     */
    private CompanySettings defaultSettings;
    /**
     * System layer; besides the shared lookups it is the only source of the platform root group
     * and the first of the two layers merged in getLookAndFeel.
     */
    private CompanySettings systemSettings;
    /**
     * Org-type layer, ranked between company and system; apart from its accessor, it is read only
     * through forEachSetting.
     */
    private CompanySettings orgTypeSettings;
    /**
     * Company layer; also the only source of the company root group and the second, later merge in
     * getLookAndFeel.
     */
    private CompanySettings companySettings;
    /**
     * Highest-priority layer; also the only source of getMyAddress and the personal root group.
     */
    private UserSettings userSettings;
    /**
     * Running app version; when it is null, isForceAgreement returns false and the upgrade checks
     * receive null.
     */
    private VersionNumber appVersion;

    /**
     * Not one of the layers walked by forEachSetting; among the lookups only getDefaultPromotionId
     * reads it.
     */
    private SystemInfo systemInfo;
    /**
     * Supplies roles for permission checks, the country code for the currency fallback, company
     * membership and legal agreement state; null means default user roles, not part of a company
     * and no forced agreement.
     */
    private UserData userData;

    /**
     * Fallback for roles, role definitions, bounty types, identity mode, marketplace mode and
     * allow modes when no layer sets them.
     */
    private final ProductDefaults productDefaults;

    public Settings(ProductDefaults productDefaults)
    {
        this.productDefaults = productDefaults;
    }

    /**
     * Capability info for an op, keyed by op.toString() and merged across every layer that has an
     * entry; null when no layer does.
     */
    private BaseSettings.CapInfo getCapInfo(Op op)
    {
        return mergeAll(BaseSettings::getCapInfos, op.toString(), BaseSettings.CapInfo::merge);
    }

    /**
     * Returns the list definition from the highest layer whose custom list map contains the id. An
     * empty or null id returns null without searching, and a layer with a null custom-lists object
     * or null map yields null, so the search moves to the next layer.
     */
    @Exclude
    private Lists.ListDef getCustomList(String listId)
    {
        if (StringUtils.isEmpty(listId))
        {
            return null;
        }
        return findFirst(settings -> {
            if (settings.getCustomLists() != null && settings.getCustomLists().getLists() != null)
            {
                return settings.getCustomLists().getLists().get(listId);
            }
            return null;
        });
    }

    /**
     * List overrides for one id, merged across layers the same way as getCapInfo;
     * getEffectiveCustomList applies them.
     */
    private BaseSettings.ListInfo getListInfo(String listId)
    {
        return mergeAll(BaseSettings::getListInfos, listId, BaseSettings.ListInfo::merge);
    }

    /**
     * Lets a subclass refuse equality with a plain Settings: equals asks the other object's
     * canEqual, so each side must accept the other.
     */
    protected boolean canEqual(Object o)
    {
        return o instanceof Settings;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof Settings))
        {
            return false;
        }
        Settings other = (Settings) o;
        if (!other.canEqual(this))
        {
            return false;
        }
        // Fields are compared one by one, where null equals only null; the first mismatch returns
        // false.
        ProductDefaults thisProductDefaults = getProductDefaults();
        ProductDefaults otherProductDefaults = other.getProductDefaults();
        if (thisProductDefaults == null ? otherProductDefaults != null : !thisProductDefaults.equals(otherProductDefaults))
        {
            return false;
        }
        VersionNumber thisAppVersion = getAppVersion();
        VersionNumber otherAppVersion = other.getAppVersion();
        if (thisAppVersion == null ? otherAppVersion != null : !thisAppVersion.equals(otherAppVersion))
        {
            return false;
        }
        SystemInfo thisSystemInfo = getSystemInfo();
        SystemInfo otherSystemInfo = other.getSystemInfo();
        if (thisSystemInfo == null ? otherSystemInfo != null : !thisSystemInfo.equals(otherSystemInfo))
        {
            return false;
        }
        CompanySettings thisDefaultSettings = getDefaultSettings();
        CompanySettings otherDefaultSettings = other.getDefaultSettings();
        if (thisDefaultSettings == null ? otherDefaultSettings != null : !thisDefaultSettings.equals(otherDefaultSettings))
        {
            return false;
        }
        CompanySettings thisSystemSettings = getSystemSettings();
        CompanySettings otherSystemSettings = other.getSystemSettings();
        if (thisSystemSettings == null ? otherSystemSettings != null : !thisSystemSettings.equals(otherSystemSettings))
        {
            return false;
        }
        CompanySettings thisOrgTypeSettings = getOrgTypeSettings();
        CompanySettings otherOrgTypeSettings = other.getOrgTypeSettings();
        if (thisOrgTypeSettings == null ? otherOrgTypeSettings != null : !thisOrgTypeSettings.equals(otherOrgTypeSettings))
        {
            return false;
        }
        CompanySettings thisCompanySettings = getCompanySettings();
        CompanySettings otherCompanySettings = other.getCompanySettings();
        if (thisCompanySettings == null ? otherCompanySettings != null : !thisCompanySettings.equals(otherCompanySettings))
        {
            return false;
        }
        UserSettings thisUserSettings = getUserSettings();
        UserSettings otherUserSettings = other.getUserSettings();
        if (thisUserSettings == null ? otherUserSettings != null : !thisUserSettings.equals(otherUserSettings))
        {
            return false;
        }
        UserData thisUserData = getUserData();
        UserData otherUserData = other.getUserData();
        if (thisUserData == null ? otherUserData != null : !thisUserData.equals(otherUserData))
        {
            return false;
        }
        return true;
    }

    /**
     * Collects items from each layer's collection into a new list in priority order, skipping
     * nulls and values already present.
     */
    protected <T> List<T> findAll(Fetcher<Collection<T>> fetcher)
    {
        return findAll(new ArrayList<>(), fetcher);
    }

    /**
     * Gathers the value for the key from each layer's map, highest priority first; mergeAll builds
     * on this.
     */
    protected <K, V> List<V> findAll(Fetcher<Map<K, V>> fetcher, K key)
    {
        return findAll(new ArrayList<>(), fetcher, key);
    }

    protected <T> List<T> findAll(List<T> list, Fetcher<Collection<T>> fetcher)
    {
        forEachSetting(settings -> {
            // Deduplication uses list.contains, meaning equals, so the copy from the higher layer
            // keeps its position. Example: user [a, b] and default [b, c] give [a, b, c]. Entries
            // already in a pre-filled list, as in getAvailableRoles, are also honoured.
            for (T item : fetcher.get(settings))
            {
                if (item == null || list.contains(item))
                {
                    continue;
                }
                list.add(item);
            }
        });
        return list;
    }

    /**
     * Unlike the collection form, duplicates are kept: each layer that maps the key to a non-null
     * value adds one entry, even when it equals another. A layer with no map or no entry adds
     * nothing.
     */
    protected <K, V> List<V> findAll(List<V> list, Fetcher<Map<K, V>> fetcher, K key)
    {
        forEachSetting(settings -> {
            Map<K, V> map = fetcher.get(settings);
            if (map != null)
            {
                V value = map.get(key);
                if (value != null)
                {
                    list.add(value);
                }
            }
        });
        return list;
    }

    /**
     * Returns the first non-null value a layer yields, in forEachSetting order, or null. After a
     * value is found the walk still visits lower layers but no longer calls the fetcher.
     */
    protected <T> T findFirst(Fetcher<T> fetcher)
    {
        MutableObject<T> result = new MutableObject<>();
        forEachSetting(settings -> {
            if (result.getValue() == null)
            {
                result.setValue(fetcher.get(settings));
            }
        });
        return result.getValue();
    }

    /**
     * The enum's toString() is used as the map key.
     */
    protected <T, E extends Enum<?>> T findFirstMapValue(Fetcher<Map<String, T>> fetcher, E key)
    {
        return findFirstMapValue(fetcher, key.toString());
    }

    /**
     * A layer whose map is null or lacks the key does not end the search; the next layer is tried.
     * Example: a user map {} and a company map {k: v} return v. A key mapped to null counts the
     * same as a missing key.
     */
    protected <T> T findFirstMapValue(Fetcher<Map<String, T>> fetcher, String key)
    {
        MutableObject<T> result = new MutableObject<>();
        forEachSetting(settings -> {
            if (result.getValue() == null)
            {
                Map<String, T> map = fetcher.get(settings);
                if (map != null)
                {
                    result.setValue(map.get(key));
                }
            }
        });
        return result.getValue();
    }

    /**
     * True if any layer reports TRUE, otherwise false. FALSE and null both become null before
     * findFirst sees them, so a FALSE in a higher layer does not hide a TRUE below it: user FALSE
     * and default TRUE give true.
     */
    protected boolean findIfTrue(BooleanFetcher fetcher)
    {
        return ObjectUtils.firstNonNull(findFirst(settings -> Boolean.TRUE.equals(fetcher.isTrue(settings)) ? Boolean.TRUE : null),
                Boolean.FALSE);
    }

    /**
     * Visits the layers from highest to lowest priority: user, company, org type, system, default.
     */
    protected void forEachSetting(BaseService.Consumer<BaseSettings> consumer)
    {
        // Each field is read once into a local, so the null check and the call use the same
        // reference even if a setter replaces the field in between.
        UserSettings userSettings = this.userSettings;
        if (userSettings != null)
        {
            consumer.accept(userSettings);
        }
        CompanySettings companySettings = this.companySettings;
        if (companySettings != null)
        {
            consumer.accept(companySettings);
        }
        CompanySettings orgTypeSettings = this.orgTypeSettings;
        if (orgTypeSettings != null)
        {
            consumer.accept(orgTypeSettings);
        }
        CompanySettings systemSettings = this.systemSettings;
        if (systemSettings != null)
        {
            consumer.accept(systemSettings);
        }
        CompanySettings defaultSettings = this.defaultSettings;
        if (defaultSettings != null)
        {
            consumer.accept(defaultSettings);
        }
    }

    @Nullable
    public BaseSettings.CustomActionBar getActionBar()
    {
        return findFirst(BaseSettings::getActionBar);
    }

    /**
     * Maps each recognised org type to whether the role may use it. Within a layer, a type is
     * enabled outright if its info says so, and otherwise only when its grant covers the role;
     * entries whose key resolves to UNKNOWN are dropped. mapAll keeps the answer from the highest
     * layer that lists a type, so a user-layer false overrides a default-layer true. The result
     * may be empty but is never null.
     */
    @NonNull
    public Map<BaseSettings.OrganizationType, Boolean> getAllowedOrgTypes(String role)
    {
        return mapAll(settings -> {
            if (settings.getAllowedOrgTypes() == null)
            {
                return null;
            }
            Map<BaseSettings.OrganizationType, Boolean> map = new HashMap<>();
            for (Map.Entry<String, BaseSettings.OrganizationTypeInfo> entry : settings.getAllowedOrgTypes().entrySet())
            {
                BaseSettings.OrganizationType type = BaseSettings.OrganizationType.asEnum(entry.getKey());
                BaseSettings.OrganizationTypeInfo value = entry.getValue();
                boolean enabled = value.isEnabled();
                if (!enabled)
                {
                    enabled = Grant.isGranted(value.getGrant(), Collections.singletonList(role));
                }
                if (type != BaseSettings.OrganizationType.UNKNOWN)
                {
                    map.put(type, enabled);
                }
            }
            return map;
        });
    }

    /**
     * The Android app entry of system info from the highest layer that has one, else
     * AppInfo.EMPTY, so callers never get null.
     */
    @NonNull
    public SystemInfo.AppInfo getAppInfo()
    {
        return ObjectUtils.firstNonNull(findFirst(settings -> settings.getSysInfo() != null ? settings.getSysInfo().getAndroid() : null),
                SystemInfo.AppInfo.EMPTY);
    }

    public VersionNumber getAppVersion()
    {
        return appVersion;
    }

    /**
     * Combines bounty types over all the user's roles. An entry is overwritten only while the
     * stored value is false or absent, so once any role grants a type it stays granted. Example:
     * role A maps a type to false and role B maps it to true, giving true; the reverse order also
     * gives true. Only types that end up true are returned, in HashMap iteration order.
     */
    @NonNull
    public List<Bounty.BountyType> getAvailableBountyTypes()
    {
        Map<Bounty.BountyType, Boolean> map = new HashMap<>();
        for (String role : getMyRoles())
        {
            // A role with no definition gets an empty map from getBountyTypes and adds nothing.
            for (Map.Entry<Bounty.BountyType, Boolean> entry : getBountyTypes(role, getRoleDef(role)).entrySet())
            {
                if (!ObjectUtils.firstNonNull(map.get(entry.getKey()), Boolean.FALSE))
                {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }
        List<Bounty.BountyType> list = new ArrayList<>(map.size());
        for (Map.Entry<Bounty.BountyType, Boolean> entry : map.entrySet())
        {
            if (entry.getValue() != null && entry.getValue())
            {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /**
     * Starts from a copy of the product's roles and appends each layer role not already in the
     * list, user layer first; the product roles are copied in as they are, duplicates included.
     */
    public List<String> getAvailableRoles()
    {
        return findAll(new ArrayList<>(productDefaults.getAvailableRoles()), BaseSettings::getAvailableRoles);
    }

    /**
     * Feature info from the highest layer that returns non-null for this type and feature.
     */
    public BaseSettings.BountyTypeSettings.BountyFeatureInfo getBountyFeature(Bounty.BountyType type,
            BaseSettings.BountyFeature feature)
    {
        return findFirst(settings -> settings.getBountyFeature(type, feature));
    }

    /**
     * Without a role definition the result is an empty, immutable map. Otherwise each layer's
     * bounty types are evaluated for the role and mapAll keeps the highest layer's answer for each
     * type. NONE and UNKNOWN are never included.
     */
    @NonNull
    public Map<Bounty.BountyType, Boolean> getBountyTypes(String role, RoleDef roleDef)
    {
        if (roleDef == null)
        {
            return Collections.emptyMap();
        }
        Map<Bounty.BountyType, Boolean> map = mapAll(settings -> {
            if (settings.getBountyTypes() == null)
            {
                return null;
            }
            Map<Bounty.BountyType, Boolean> result = new HashMap<>();
            for (Map.Entry<String, BaseSettings.BountyTypeSettings> entry : settings.getBountyTypes().entrySet())
            {
                BaseSettings.BountyTypeSettings value = entry.getValue();
                Bounty.BountyType type = Bounty.BountyType.asEnum(entry.getKey());
                boolean allowed;
                // A type is allowed outright only when the layer enables it and the role has
                // unrestricted access to it; otherwise only the grant can allow it. Example: a
                // type that is enabled but restricted for the role, with a grant naming the role,
                // gives true.
                if (value.isEnabled() && roleDef.isAllowedUnrestrictedAccess(type))
                {
                    allowed = true;
                }
                else
                {
                    allowed = false;
                }
                if (!allowed)
                {
                    allowed = Grant.isGranted(value.getGrant(), Collections.singletonList(role));
                }
                if (type != Bounty.BountyType.NONE && type != Bounty.BountyType.UNKNOWN)
                {
                    result.put(type, allowed);
                }
            }
            return result;
        });
        // Product bounty types that no layer mentions default to the role's unrestricted access.
        // The map comes from mapAll, which builds a HashMap, so these additions are accepted.
        for (Bounty.BountyType type : productDefaults.getProductConfig().getBountyTypes())
        {
            if (!map.containsKey(type))
            {
                map.put(type, roleDef.isAllowedUnrestrictedAccess(type));
            }
        }
        return map;
    }

    /**
     * Only the company layer is consulted; other layers are never used as a fallback.
     */
    public User getCompanyRootGroup()
    {
        BaseSettings companySettings = this.companySettings;
        if (companySettings != null && companySettings.getGroups() != null)
        {
            return this.companySettings.getGroups();
        }
        return null;
    }

    public CompanySettings getCompanySettings()
    {
        return companySettings;
    }

    /**
     * Converts the raw value from the highest layer that sets one; when no layer sets it, asEnum
     * receives null.
     */
    public BaseSettings.CompanyVisibility getCompanyVisibilityAsEnum()
    {
        return BaseSettings.CompanyVisibility.asEnum(findFirst(BaseSettings::getCompanyVisibility));
    }

    /**
     * Union of the custom list definitions from every layer. The set removes duplicates by ListDef
     * equality, not by id.
     */
    public Collection<Lists.ListDef> getCustomLists()
    {
        Set<Lists.ListDef> set = new HashSet<>();
        forEachSetting(settings -> {
            if (settings.getCustomLists() != null && settings.getCustomLists().getLists() != null)
            {
                set.addAll(settings.getCustomLists().getLists().values());
            }
        });
        return set;
    }

    /**
     * Comes straight from systemInfo rather than from the layers; null when systemInfo is unset.
     */
    public String getDefaultPromotionId()
    {
        SystemInfo systemInfo = this.systemInfo;
        return systemInfo != null ? systemInfo.getDefaultPromotionId() : null;
    }

    public CompanySettings getDefaultSettings()
    {
        return defaultSettings;
    }

    public BaseSettings.DrawerItemDef getDrawerItemDef(String key)
    {
        return findFirstMapValue(BaseSettings::getDrawerItemDefs, key);
    }

    /**
     * Merges drawer items across layers by key, with the highest layer winning, then sorts them by
     * order.
     */
    public List<BaseSettings.DrawerItemDef> getDrawerItemDefs()
    {
        Map<String, BaseSettings.DrawerItemDef> map = mapAll(BaseSettings::getDrawerItemDefs);
        // Collections.sort is stable, so items with equal order, including all unordered ones,
        // keep the map's iteration order. Example: orders 2.0, null and 1.0 sort to 1.0, 2.0,
        // null.
        ArrayList<BaseSettings.DrawerItemDef> list = new ArrayList<>(map.values());
        // Items without an order go last
        Collections.sort(list, (first, second) -> Double.compare(
                ObjectUtils.firstNonNull(first.getOrder(), Double.MAX_VALUE),
                ObjectUtils.firstNonNull(second.getOrder(), Double.MAX_VALUE)));
        return list;
    }

    /**
     * Null when no layer defines the list. When no layer has overrides for it, the definition is
     * returned as found. Otherwise the overrides are applied to the object returned by
     * ObjectUtil.clone.
     */
    @Exclude
    public Lists.ListDef getEffectiveCustomList(String listId)
    {
        Lists.ListDef customList = getCustomList(listId);
        if (customList == null)
        {
            return null;
        }
        BaseSettings.ListInfo listInfo = getListInfo(listId);
        if (listInfo == null)
        {
            return customList;
        }
        Lists.ListDef listDef = ObjectUtil.clone(customList, Lists.ListDef.class);
        // When overrides are present, a USER visibility type becomes VISIBLE, and a missing
        // visibility info is created first.
        if (listDef.getVisibilityTypeAsEnum() == Lists.VisibilityType.USER)
        {
            if (listDef.getVisibilityInfo() == null)
            {
                listDef.setVisibilityInfo(new Lists.VisibilityInfo());
            }
            listDef.getVisibilityInfo().setVisibilityType(Lists.VisibilityType.VISIBLE.toString());
        }
        // A null rank or an empty permission type leaves the list's own value in place.
        Integer rank = listInfo.getRank();
        if (rank != null)
        {
            listDef.setRank(rank);
        }
        String permissionType = listInfo.getPermissionType();
        if (!StringUtils.isEmpty(permissionType))
        {
            listDef.setPermissionType(permissionType);
        }
        return listDef;
    }

    /**
     * Each list is looked up again by id, so an id defined in several layers is built from the
     * highest layer's definition each time, and equal results collapse in the set.
     */
    public Collection<Lists.ListDef> getEffectiveCustomLists()
    {
        Set<Lists.ListDef> set = new HashSet<>();
        for (Lists.ListDef listDef : getCustomLists())
        {
            Lists.ListDef effectiveCustomList = getEffectiveCustomList(listDef.getId());
            if (effectiveCustomList != null)
            {
                set.add(effectiveCustomList);
            }
        }
        return set;
    }

    /**
     * The highest layer's identity mode, else the product config's.
     */
    public IdentityMode getIdentityMode()
    {
        return ObjectUtils.firstNonNull(findFirst(BaseSettings::getIdentityMode),
                getProductDefaults().getProductConfig().getIdentityMode());
    }

    public String getLeaderboardReportCron()
    {
        return findFirst(BaseSettings::getLeaderboardReportCron);
    }

    @NonNull
    public SystemInfo.LegalInfo getLegalInfo()
    {
        return ObjectUtils.firstNonNull(findFirst(settings -> settings.getSysInfo() != null ? settings.getSysInfo().getLegal() : null),
                SystemInfo.LegalInfo.EMPTY);
    }

    /**
     * Only the system and company layers take part: system is merged first, then company, into a
     * fresh LookAndFeelDef. The user, org type and default layers are ignored.
     */
    public LookAndFeelDef getLookAndFeel()
    {
        LookAndFeelDef lookAndFeel = new LookAndFeelDef();
        BaseSettings systemSettings = this.systemSettings;
        if (systemSettings != null)
        {
            lookAndFeel.merge(systemSettings.getLookAndFeel());
        }
        BaseSettings companySettings = this.companySettings;
        if (companySettings != null)
        {
            lookAndFeel.merge(companySettings.getLookAndFeel());
        }
        // A mode that both merges leave null is set to DEFAULT, so callers always get a mode.
        if (lookAndFeel.getMode() == null)
        {
            lookAndFeel.setMode(LookAndFeelDef.LookAndFeelMode.DEFAULT.toString());
        }
        return lookAndFeel;
    }

    /**
     * When asEnum yields null or DEFAULT for the layers' value, the product config decides.
     */
    public BaseSettings.MarketplaceMode getMarketplaceModeAsEnum()
    {
        BaseSettings.MarketplaceMode mode = BaseSettings.MarketplaceMode.asEnum(findFirst(BaseSettings::getMarketplaceMode));
        return mode == null || mode == BaseSettings.MarketplaceMode.DEFAULT
                ? productDefaults.getProductConfig().getMarketplaceMode() : mode;
    }

    public Integer getMaxFundraisingAmount()
    {
        return findFirst(BaseSettings::getMaxFundraisingAmount);
    }

    public Integer getMaxMoneyAmount()
    {
        return findFirst(BaseSettings::getMaxMoneyAmount);
    }

    public Integer getMaxNotificationPriority()
    {
        return findFirst(BaseSettings::getMaxNotificationPriority);
    }

    public Map<String, UserData.Address> getMyAddress()
    {
        BaseSettings userSettings = this.userSettings;
        return userSettings != null ? userSettings.getAddresses() : null;
    }

    /**
     * Checked in this order: the highest layer's currency if it is valid; then, for a user outside
     * any company who has a country code, the currency for that country; otherwise USD. A company
     * member with no valid layer currency therefore always gets USD.
     */
    public Currency getMyCurrency()
    {
        Currency currency = Currency.asEnum(findFirst(BaseSettings::getCurrency));
        if (currency.isValid())
        {
            return currency;
        }
        if (!isPartOfCompany())
        {
            UserData userData = this.userData;
            if (userData != null && userData.getCountryCode() != null)
            {
                return Currency.getCurrencyByCountry(this.userData.getCountryCode());
            }
        }
        return Currency.USD;
    }

    /**
     * Null or empty roles fall back to RoleDef.DEFAULT_USER_ROLES.
     */
    public List<String> getMyRoles()
    {
        UserData userData = this.userData;
        List<String> roles = CollectionUtil.emptyIfNull(userData != null ? userData.getRoles() : null);
        return roles.isEmpty() ? RoleDef.DEFAULT_USER_ROLES : roles;
    }

    public BaseSettings.NavItemDef getNavItemDef(String key)
    {
        return findFirstMapValue(BaseSettings::getNavItemDefs, key);
    }

    public List<BaseSettings.NavItemDef> getNavItemDefs()
    {
        Map<String, BaseSettings.NavItemDef> map = mapAll(BaseSettings::getNavItemDefs);
        ArrayList<BaseSettings.NavItemDef> list = new ArrayList<>(map.values());
        // Items without an order go last
        Collections.sort(list, (first, second) -> Double.compare(
                ObjectUtils.firstNonNull(first.getOrder(), Double.MAX_VALUE),
                ObjectUtils.firstNonNull(second.getOrder(), Double.MAX_VALUE)));
        return list;
    }

    /**
     * When no layer sets nav mode info, the result is whatever NavMode.asEnum returns for null.
     */
    public BaseSettings.NavModeInfo.NavMode getNavModeAsEnum()
    {
        BaseSettings.NavModeInfo info = findFirst(BaseSettings::getNavModeInfo);
        return info != null ? info.getNavModeAsEnum() : BaseSettings.NavModeInfo.NavMode.asEnum(null);
    }

    public BaseSettings.NotificationInfo getNotificationInfo(@lombok.NonNull BaseSettings.NotificationType type)
    {
        return findFirstMapValue(BaseSettings::getNotificationInfos, type.toString());
    }

    public CompanySettings getOrgTypeSettings()
    {
        return orgTypeSettings;
    }

    public BaseSettings.OrganizationType getOrganizationType()
    {
        return BaseSettings.OrganizationType.asEnum(findFirst(BaseSettings::getOrganizationType));
    }

    /**
     * Options come from the highest layer that has any payment options. If that layer lacks this
     * type the result is null; lower layers are not searched for it.
     */
    public BaseSettings.PaymentOptions.PaymentOption getPaymentOption(@lombok.NonNull BaseSettings.PaymentOptions.PaymentType type)
    {
        BaseSettings.PaymentOptions paymentOptions = getPaymentOptions();
        if (paymentOptions != null && paymentOptions.getOptions() != null && !paymentOptions.getOptions().isEmpty())
        {
            return paymentOptions.getOptions().get(type.toString());
        }
        return null;
    }

    public BaseSettings.PaymentOptions getPaymentOptions()
    {
        return findFirst(BaseSettings::getPaymentOptions);
    }

    public User getPersonalRootGroup()
    {
        BaseSettings userSettings = this.userSettings;
        if (userSettings != null && userSettings.getGroups() != null)
        {
            return this.userSettings.getGroups();
        }
        return null;
    }

    public User getPlatformRootGroup()
    {
        BaseSettings systemSettings = this.systemSettings;
        if (systemSettings != null && systemSettings.getGroups() != null)
        {
            return this.systemSettings.getGroups();
        }
        return null;
    }

    public ProductDefaults getProductDefaults()
    {
        return productDefaults;
    }

    public BaseSettings.ReputationDef getReputationDef(String key)
    {
        return findFirstMapValue(BaseSettings::getReputationDefs, key);
    }

    /**
     * The highest layer's definition for the role, else the product defaults' definition, else
     * null.
     */
    public RoleDef getRoleDef(String role)
    {
        RoleDef roleDef = findFirst(settings -> settings.getRoleDef(role));
        if (roleDef == null)
        {
            ProductDefaults productDefaults = this.productDefaults;
            if (productDefaults != null)
            {
                roleDef = productDefaults.getRoleDef(role);
            }
        }
        return roleDef;
    }

    public SearchInfo getSearchInfo()
    {
        return findFirst(BaseSettings::getSearchInfo);
    }

    /**
     * The first entry, taken by ObjectUtil.getFirst, of the sport info collection from the highest
     * layer that has one; entries in lower layers are never considered.
     */
    public BaseSettings.SportInfo getSportInfo()
    {
        return ObjectUtil.getFirst(findFirst(BaseSettings::getSportInfos));
    }

    public BaseSettings.SportTeamReplacement getSportTeamReplacement()
    {
        return ObjectUtil.getFirst(findFirst(BaseSettings::getSportTeamReplacements));
    }

    public SystemInfo getSystemInfo()
    {
        return systemInfo;
    }

    public CompanySettings getSystemSettings()
    {
        return systemSettings;
    }

    /**
     * Null when no layer sets it, so the caller chooses the default.
     */
    public Boolean getUsePaymentsSandbox()
    {
        return findFirst(BaseSettings::getUsePaymentsSandbox);
    }

    public UserData getUserData()
    {
        return userData;
    }

    public UserSettings getUserSettings()
    {
        return userSettings;
    }

    @Override
    public int hashCode()
    {
        // Mixes the fields equals compares, in the same order, using multiplier 59 and 43 for a
        // null field. Example: with every field null, the first step gives 1 * 59 + 43 = 102.
        final int PRIME = 59;
        int result = 1;
        ProductDefaults productDefaults = getProductDefaults();
        result = result * PRIME + (productDefaults == null ? 43 : productDefaults.hashCode());
        VersionNumber appVersion = getAppVersion();
        result = result * PRIME + (appVersion == null ? 43 : appVersion.hashCode());
        SystemInfo systemInfo = getSystemInfo();
        result = result * PRIME + (systemInfo == null ? 43 : systemInfo.hashCode());
        CompanySettings defaultSettings = getDefaultSettings();
        result = result * PRIME + (defaultSettings == null ? 43 : defaultSettings.hashCode());
        CompanySettings systemSettings = getSystemSettings();
        result = result * PRIME + (systemSettings == null ? 43 : systemSettings.hashCode());
        CompanySettings orgTypeSettings = getOrgTypeSettings();
        result = result * PRIME + (orgTypeSettings == null ? 43 : orgTypeSettings.hashCode());
        CompanySettings companySettings = getCompanySettings();
        result = result * PRIME + (companySettings == null ? 43 : companySettings.hashCode());
        UserSettings userSettings = getUserSettings();
        result = result * PRIME + (userSettings == null ? 43 : userSettings.hashCode());
        UserData userData = getUserData();
        result = result * PRIME + (userData == null ? 43 : userData.hashCode());
        return result;
    }

    /**
     * The allow mode comes from the capability info merged across layers or, when there is none,
     * from the product config; a supreme mode decides alone. Otherwise roles are checked in
     * getMyRoles order: the first role with an explicit answer for op decides, then any role that
     * forbids op denies, then the first role with an explicit answer for Op.ALL decides.
     */
    public boolean isAllowed(@NonNull Op op)
    {
        BaseSettings.CapInfo capInfo = getCapInfo(op);
        ProductDefaults.AllowMode allowMode;
        if (capInfo != null)
        {
            allowMode = capInfo.getAllowModeAsEnum();
        }
        else
        {
            allowMode = productDefaults.getProductConfig().getAllowed(op);
        }
        if (allowMode.isSupreme())
        {
            return allowMode.isAllowed();
        }
        List<String> myRoles = getMyRoles();
        // An explicit grant or denial for this op wins
        for (String role : myRoles)
        {
            RoleDef roleDef = getRoleDef(role);
            if (roleDef != null)
            {
                Boolean explicitlyAllowed = roleDef.getExplicitlyAllowed(op);
                if (explicitlyAllowed != null)
                {
                    return explicitlyAllowed;
                }
            }
        }
        // Runs after every role's explicit answer for op, so an explicit grant in one role beats a
        // forbid in another, while a forbid beats an Op.ALL grant.
        for (String role : myRoles)
        {
            RoleDef roleDef = getRoleDef(role);
            if (roleDef != null && roleDef.isForbidden(op))
            {
                return false;
            }
        }
        // Then an explicit grant or denial for all ops
        for (String role : myRoles)
        {
            RoleDef roleDef = getRoleDef(role);
            if (roleDef != null)
            {
                Boolean explicitlyAllowed = roleDef.getExplicitlyAllowed(Op.ALL);
                if (explicitlyAllowed != null)
                {
                    return explicitlyAllowed;
                }
            }
        }
        // When no role answers, a non-DEFAULT mode gives its own allowed value and DEFAULT denies.
        // Example: mode DEFAULT with all roles silent returns false.
        if (allowMode != ProductDefaults.AllowMode.DEFAULT)
        {
            return allowMode.isAllowed();
        }
        return false;
    }

    /**
     * False without an app version or user data. A user with a non-zero agreement time is forced
     * only when their agreed version parses and the legal info says that version needs agreement
     * again; a version that cannot be parsed gives false.
     */
    public boolean isForceAgreement()
    {
        SystemInfo.LegalInfo legalInfo = getLegalInfo();
        VersionNumber appVersion = this.appVersion;
        if (appVersion != null)
        {
            UserData userData = this.userData;
            if (userData != null)
            {
                UserData.Legal legal = userData.getLegal();
                // A null or zero agreedAt counts as never agreed.
                if (legal != null && legal.getAgreedAt() != null && legal.getAgreedAt().longValue() != 0L)
                {
                    VersionNumber agreedVersion = VersionNumber.optValueOf(legal.getAgreedToVersion());
                    return agreedVersion != null && legalInfo.isForceAgreement(agreedVersion);
                }
                // Never agreed
                return true;
            }
        }
        return false;
    }

    /**
     * Both upgrade checks pass appVersion, which may be null, to the app info from the layers or
     * to AppInfo.EMPTY.
     */
    public boolean isForceUpgrade()
    {
        return getAppInfo().isForceUpgrade(appVersion);
    }

    public boolean isNotifyUpgrade()
    {
        return getAppInfo().isNotifyUpgrade(appVersion);
    }

    public boolean isPartOfCompany()
    {
        UserData userData = this.userData;
        return userData != null && userData.getCompany() != null;
    }

    /**
     * The highest layer that sets the flag decides; when no layer does, vouchers count as enabled.
     */
    public boolean isVouchersEnabled()
    {
        Boolean enabled = findFirst(BaseSettings::getVouchersEnabled);
        return enabled == null || enabled;
    }

    protected <K, V> Map<K, V> mapAll(Fetcher<Map<K, V>> fetcher)
    {
        return mapAll(new HashMap<>(), fetcher);
    }

    /**
     * Adds each layer's entries only for keys not yet present, so the highest layer with a key
     * wins. Because containsKey is used, a null value from a higher layer is kept and blocks lower
     * ones. Example: user {a: 1} and default {a: 2, b: 3} give {a: 1, b: 3}.
     */
    protected <K, V> Map<K, V> mapAll(Map<K, V> map, Fetcher<Map<K, V>> fetcher)
    {
        forEachSetting(settings -> {
            Map<K, V> layerMap = fetcher.get(settings);
            if (layerMap == null)
            {
                return;
            }
            for (Map.Entry<K, V> entry : layerMap.entrySet())
            {
                if (!map.containsKey(entry.getKey()))
                {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        });
        return map;
    }

    /**
     * Merges the values found for the key, starting from the lowest-priority layer.
     */
    protected <K, V> V mergeAll(Fetcher<Map<K, V>> fetcher, K key, Function2<V, V, V> function)
    {
        // Example: user U, company C and default D give [U, C, D], which is reversed to [D, C, U]
        // and merged as f(f(D, C), U), so the function's second argument is always the
        // higher-priority value. A single value is returned without calling the function, and no
        // values give null.
        List<V> list = findAll(fetcher, key);
        if (list != null && !list.isEmpty())
        {
            int size = list.size();
            int i = 1;
            if (size == 1)
            {
                return list.get(0);
            }
            Collections.reverse(list);
            V merged = list.get(0);
            for (; i < list.size(); i++)
            {
                merged = function.invoke(merged, list.get(i));
            }
            return merged;
        }
        return null;
    }

    public void setAppVersion(VersionNumber appVersion)
    {
        this.appVersion = appVersion;
    }

    /**
     * Setters only replace the reference: the next lookup sees the new layer, and null removes it
     * from the walk.
     */
    public void setCompanySettings(CompanySettings companySettings)
    {
        this.companySettings = companySettings;
    }

    public void setDefaultSettings(CompanySettings defaultSettings)
    {
        this.defaultSettings = defaultSettings;
    }

    public void setOrgTypeSettings(CompanySettings orgTypeSettings)
    {
        this.orgTypeSettings = orgTypeSettings;
    }

    public void setSystemInfo(SystemInfo systemInfo)
    {
        this.systemInfo = systemInfo;
    }

    public void setSystemSettings(CompanySettings systemSettings)
    {
        this.systemSettings = systemSettings;
    }

    public void setUserData(UserData userData)
    {
        this.userData = userData;
    }

    public void setUserSettings(UserSettings userSettings)
    {
        this.userSettings = userSettings;
    }

    @Override
    public String toString()
    {
        return "Settings(productDefaults=" + getProductDefaults() + ", appVersion=" + getAppVersion() + ", systemInfo="
                + getSystemInfo() + ", defaultSettings=" + getDefaultSettings() + ", systemSettings="
                + getSystemSettings() + ", orgTypeSettings=" + getOrgTypeSettings() + ", companySettings="
                + getCompanySettings() + ", userSettings=" + getUserSettings() + ", userData=" + getUserData() + ")";
    }

    /**
     * Pulls one value out of a single layer. Helpers call it at most once per non-null layer,
     * highest first, and most of them treat a null result as nothing found.
     */
    public interface Fetcher<T>
    {
        T get(BaseSettings settings);
    }

    /**
     * Used by findIfTrue, where only Boolean.TRUE counts and FALSE is treated the same as null.
     */
    public interface BooleanFetcher
    {
        Boolean isTrue(BaseSettings settings);
    }

    /**
     * Fetcher variant that also receives the lookup key.
     */
    public interface MapValueFetcher<T>
    {
        T get(BaseSettings settings, String key);
    }
}
