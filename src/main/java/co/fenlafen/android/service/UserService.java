/*
 * Keeps the signed-in user's state in step with the Firebase Realtime Database and sends user
 * actions out in three ways: direct writes to database nodes, entries on a server action queue,
 * and calls to the edge API. Six ValueMonitor fields watch the user's data, activity, account and
 * profile, plus company settings and organization-type settings. Their callbacks cache values,
 * post sticky EventBus events and fold changes into one shared Settings object through
 * updateSettings. A user-data update starts the company-settings monitor, and a company-settings
 * update starts the org-type monitor, so settings arrive in that chain. onSuccessfulLogin preloads
 * account, user data and company settings before calling back, and signOut tears the monitors down
 * and clears the cached fields.
 */
package co.fenlafen.android.service;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Account;
import co.fenlafen.android.model.Application;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Bulletin;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.ClientInfo;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.CompanySettings;
import co.fenlafen.android.model.ConnOff;
import co.fenlafen.android.model.ConnOn;
import co.fenlafen.android.model.Currency;
import co.fenlafen.android.model.Device;
import co.fenlafen.android.model.Dismissible;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.EntityType;
import co.fenlafen.android.model.LookupType;
import co.fenlafen.android.model.Money;
import co.fenlafen.android.model.NewCardInfo;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.model.PreferredSupplier;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.model.Rating;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.SearchBountyResults;
import co.fenlafen.android.model.SearchResults;
import co.fenlafen.android.model.SearchUserResults;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.model.SocialNetwork;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserActionType;
import co.fenlafen.android.model.UserActivity;
import co.fenlafen.android.model.UserBlock;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserInvite;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.model.UserSettings;
import co.fenlafen.android.model.UserSocial;
import co.fenlafen.android.model.RoleStringUtils;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.JsonUtils;
import co.fenlafen.android.util.KeyUtils;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.OnDoneListener;
import co.fenlafen.android.util.PointsUtils;
import co.fenlafen.android.util.VersionNumber;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.CancellableTask;
import com.google.gson.Gson;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * This service provides functions to check if user is logged in or not,
 * get/update user data, and sign out user
 */
public class UserService extends BaseService {

    /**
     * Shared, mutable Settings handed out by getSettings. It starts from the flavour's product
     * defaults, and the constructor adds the app version and built-in defaults. Later changes made
     * in this class go through updateSettings, so each one refreshes the look and feel and posts a
     * settings-change event.
     */
    private final Settings settings
            = new Settings(AppUtil.getProductFlavour().getProductDefaults());
    /**
     * The reference supplier reads the organization type from settings when monitor() is called,
     * not at construction. The monitor therefore has to be restarted after company settings are
     * applied, which onCompanySettings does.
     */
    private final ValueMonitor<CompanySettings> orgTypeMonitor
            = new ValueMonitor<>(CompanySettings.class,
            () -> getOrgTypeSettingsRef(settings.getOrganizationType()),
            this::onOrgTypeSettings);
    /**
     * The reference is chosen lazily from the current company ID, so this monitor is started from
     * onUserData only after myUserData is set. Without a company it watches the shared individuals
     * settings path.
     */
    private final ValueMonitor<CompanySettings> companySettingsMonitor
            = new ValueMonitor<>(CompanySettings.class,
            () -> getCompanySettingsRef(),
            this::onCompanySettings);
    /**
     * Head of the monitor chain: each non-null value goes through onUserData, which caches it,
     * starts company-settings monitoring and updates settings.
     */
    private final ValueMonitor<UserData> myUserDataMonitor
            = new ValueMonitor<>(UserData.class,
            this::getMyUserDataRef,
            this::onUserData);
    /**
     * Feeds onUserActivity, which caches the value for hasUnreadNotifications and posts it as a
     * sticky event.
     */
    private final ValueMonitor<UserActivity> myUserActivityMonitor
            = new ValueMonitor<>(UserActivity.class,
            this::getMyUserActivityRef,
            this::onUserActivity);
    /**
     * Read through getMyAccount. onSuccessfulLogin also sets its value directly from a one-time
     * read.
     */
    private final ValueMonitor<Account> myAccountMonitor
            = new ValueMonitor<>(Account.class,
            this::getMyAccountRef,
            this::onUserAccount);
    /**
     * Its callback only logs. The value is read on demand by isWorkProfileCompleted.
     */
    private final ValueMonitor<UserProfile> myUserProfileMonitor
            = new ValueMonitor<>(UserProfile.class,
            this::getMyProfileRef,
            userProfile -> Timber.i("myUserProfileMonitor=%s", userProfile));
    /**
     * Cached user data. It is null until the first non-null snapshot arrives and again after
     * signOut, and most getters below fall back to null or defaults while it is null.
     */
    private UserData myUserData;
    /**
     * Cached activity. It is null until the monitor delivers a value, but markLastNotificationRead
     * may create it locally first.
     */
    private UserActivity myUserActivity;
    /**
     * Read once at construction. setupPresence uses it as this device's key under the user's
     * connections node.
     */
    private final String myDeviceId;

    /**
     * Locales this instance has already written through setMyLocale, so each locale is written at
     * most once per instance. Without it, two devices on different locales would keep rewriting
     * the field, because each write fires onUserData on the other device, which sees a mismatch
     * and writes back.
     */
    private final Set<String> mCachedLocales;

    /**
     * Package-private, so instances are created by Services. The base class receives the Services
     * container before anything here calls getContext.
     */
    UserService(Services services) {
        super(services);
        this.myDeviceId = AppUtil.getDeviceId(getContext());
        this.mCachedLocales = new HashSet<>();

        // A missing versionName becomes "0.0.0" before the version is parsed, so the app version
        // is set even when package info has no name.
        settings.setAppVersion(VersionNumber.optValueOf(StringUtils
                .defaultString(AppUtil.getPackageInfo(getContext()).versionName, "0.0.0")));

        try {
            Resources resources = services.getContext().getResources();
            // Reads the raw default_settings resource as a whole string and parses it into
            // CompanySettings, which become the lowest-priority settings layer.
            InputStream is = resources.openRawResource(R.raw.default_settings);
            String json = IOUtils.toString(is);
            // Content of five characters or fewer counts as no defaults. For example, an empty
            // object "{}" (two characters) is skipped and not parsed.
            if (json.length() > 5) {
                CompanySettings defaultSettings = JsonUtils.fromJson(json, CompanySettings.class);
                settings.setDefaultSettings(defaultSettings);
            } else {
                Timber.i("No built-in default settings");
            }
        } catch (IOException e) {
            // On a read failure the error is only logged, and settings keep the flavour defaults
            // without built-in company defaults.
            Timber.e(e, "Cannot read default settings: %s", e.getMessage());
        }
    }

    /**
     * Writes or clears this user's social state toward another user. A null state removes the
     * node, so an absent node means the action is off, which is what checkSocialActionState
     * reports as null.
     */
    private void changeSocialActionState(@NonNull User user, UserSocial.SocialActionType actionType,
            UserSocial state) {
        DatabaseReference socialActionStateRef = getSocialActionStateRef(user, actionType);
        if (state != null) {
            socialActionStateRef.setValue(state);
        } else {
            socialActionStateRef.removeValue();
        }
    }

    /**
     * Guard for methods that must not write without a user ID. It throws
     * NotAuthenticatedException, a ValidationException, so callers handle it like other validation
     * failures.
     */
    private void ensureAuthenticatedUser() throws ValidationException {
        if (!isLoggedIn()) {
            throw new NotAuthenticatedException();
        }
    }

    private DatabaseReference getClientInfoRef(@NonNull String clientId) {
        return getDBRef("clients").child(clientId);
    }

    /**
     * With a company, this returns companies/<companyId>/settings. Without one (no cached user
     * data, no company, or a company without an ID) it returns the shared
     * /system/individuals/settings node.
     */
    private DatabaseReference getCompanySettingsRef() {
        String myCompanyId = getMyCompanyId();
        if (myCompanyId != null) {
            return getCompanyRef(myCompanyId).child("settings");
        } else {
            return getDBRef("/system/individuals/settings");
        }
    }

    private DatabaseReference getMyProfileRef() {
        return getUserProfileRef(getMyUserId());
    }

    /**
     * Returns null when no organization type is known yet, so org-type settings resolve to nothing
     * until a type is set.
     */
    private DatabaseReference getOrgTypeSettingsRef(BaseSettings.OrganizationType orgType) {
        if (orgType == null) {
            return null;
        }
        return getDBRef("/system/orgTypes").child(orgType.toString())
                .child("settings");
    }

    /**
     * Path relative to the account node. A currency whose string form is X gives
     * "points/X/amount".
     */
    private String getRelAvailablePointsPath(PointCurrency currency) {
        return "points/" + currency + "/amount";
    }

    private DatabaseReference getSocialActionStateRef(@NonNull User user,
            UserSocial.SocialActionType actionType) {
        return getSocialActionsRef(user).child(actionType.getActionName());
    }

    /**
     * Keyed first by the signed-in user's ID and then by the other user's ID, so the stored state
     * is this user's view of that user, not the reverse.
     */
    private DatabaseReference getSocialActionsRef(@NonNull User user) {
        return getDBRef("userSocials").child(getMyUserId()).child(user.getId());
    }

    /**
     * Applies the company layer, then restarts org-type monitoring so its reference is resolved
     * against the settings just applied.
     */
    private void onCompanySettings(CompanySettings val) {
        updateSettings(SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                s -> s.setCompanySettings(val));
        orgTypeMonitor.monitor();
    }

    /**
     * Uses the same COMPANY_SETTINGS reason as company settings, so listeners cannot tell the two
     * layers apart by reason.
     */
    private void onOrgTypeSettings(CompanySettings val) {
        updateSettings(SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                s -> s.setOrgTypeSettings(val));
    }

    /**
     * Null snapshots are ignored, so the last sticky Account stays posted when the node is empty
     * or removed.
     */
    private void onUserAccount(Account val) {
        if (val == null) {
            return;
        }
        Timber.i("account=%s", val);
        EventBus.getDefault().postSticky(val);
    }

    /**
     * Null snapshots are ignored and the previous cached activity is kept. A non-null value
     * replaces the cache before it is posted.
     */
    private void onUserActivity(UserActivity val) {
        if (val == null) {
            return;
        }
        Timber.i("userActivity=%s", val);
        myUserActivity = val;
        EventBus.getDefault().postSticky(val);
    }

    /**
     * Order matters here. The cache is set first so that getMyCompanyId, used by the
     * company-settings reference, sees the new company. Then the locale is synced, settings are
     * updated, and the sticky event is posted last.
     */
    private void onUserData(UserData val) {
        if (val == null) {
            return;
        }
        myUserData = val;
        try {
            // A failure to start company monitoring is reported as non-fatal so the locale sync
            // and settings update below still run.
            companySettingsMonitor.monitor();
        } catch (Exception e) {
            AppUtil.handleNonFatalException(getContext(), "Cannot monitor company settings", e);
        }

        // Compares the stored locale with the device's language tag. For example, stored "en-US"
        // on a device set to "fr-FR" leads to setMyLocale("fr-FR"). A null stored locale is also
        // overwritten.
        String locale = AppUtil.toLanguageTag(Locale.getDefault());
        if (myUserData.getLocale() == null || !myUserData.getLocale().equals(locale)) {
            setMyLocale(locale);
        }
        // Copies both the whole user data and its nested user settings into the shared Settings
        // under the USER_DATA reason.
        updateSettings(SettingsChangeEvent.Reason.USER_DATA, s -> {
            s.setUserData(myUserData);
            if (myUserData != null) {
                s.setUserSettings(myUserData.getSettings());
            }
        });
        // Posted after settings are updated, so sticky subscribers receiving UserData already see
        // the matching settings.
        EventBus.getDefault().postSticky(val);
    }

    /**
     * Partial update of user data from the auth profile. Only non-empty email and photo URL are
     * written, and nothing is sent when both are empty, so existing values are never cleared here.
     */
    private void updateMyData(@NonNull FirebaseUser userAccount) {
        Timber.i("user=%s", userAccount);
        Map<String, Object> updates = new HashMap<>();
        String email = userAccount.getEmail();
        if (StringUtils.isNotEmpty(email)) {
            updates.put("email", email);
        }

        // A null photo URI becomes a null string, which the emptiness check below then skips.
        String photoUrl = userAccount.getPhotoUrl() == null ? null : userAccount.getPhotoUrl()
                .toString();
        if (StringUtils.isNotEmpty(photoUrl)) {
            updates.put("myself/avatar", photoUrl);
        }
        if (!updates.isEmpty()) {
            getMyUserDataRef().updateChildren(updates);
        }
    }

    /**
     * Sends the auth profile to the server as an UPDATE_USER queue action together with device and
     * client identifiers.
     */
    private void updateMyUser(@NonNull FirebaseUser user) {
        String name = user.getDisplayName();
        if (StringUtils.isEmpty(name) && StringUtils.isNotEmpty(user.getEmail())) {
            name = user.getEmail().split("@")[0];
        }
        String avatar = null;
        Uri uri = user.getPhotoUrl();
        if (uri != null) {
            avatar = uri.toString();
        }

        Device device = AppUtil.buildDevice(getContext());

        // The Device is serialized to a JSON string with Gson, so the queue entry carries it as a
        // single string field.
        String deviceJson = new Gson().toJson(device);

        addToQueue(QueueAction.UPDATE_USER,
                "clientId", AppUtil.getClientId(getContext()),
                "deviceJson", deviceJson,
                "providerId", user.getProviderId(),
                "name", name,
                "avatar", avatar,
                "email", user.getEmail());
    }

    /**
     * Records the accepted agreement twice: directly under userData/legal and as a LEGAL queue
     * action. It requires a signed-in user and throws before any write otherwise.
     */
    public void acceptAgreement(VersionNumber version, long acceptedAt)
            throws ValidationException {
        ensureAuthenticatedUser();

        UserData.Legal legal = new UserData.Legal();
        // A null version leaves agreedToVersion unset, but the acceptance time is still stored.
        if (version != null) {
            legal.setAgreedToVersion(version.toString());
        }
        legal.setAgreedAt(acceptedAt);
        getMyUserDataRef().child("legal")
                .setValue(legal);
        addToQueue(QueueAction.LEGAL, "legal", legal);
    }

    /**
     * Only queues the decision. No device node is written locally.
     */
    public void acceptDevice(String deviceId, Device.DeviceOwnership ownership) {
        addToQueue(QueueAction.ACCEPT_DEVICE, "deviceId", deviceId,
                "ownership", ownership);
    }

    /**
     * Writes the attachment at userProfiles/<userId>/attachments/attachments/<attachmentId>, then
     * queues a profile update for the same attachment. A reused attachment ID overwrites the
     * earlier entry.
     */
    public void addAttachment(@NonNull User user, @NonNull Attachments.Attachment attachment) {
        getUserProfileRef(user.getId()).child("attachments").child("attachments")
                .child(attachment.getId()).setValue(attachment);
        addToQueue(QueueAction.UPDATE_USER_PROFILE,
                "userId", user.getId(),
                "attachment", attachment);
    }

    /**
     * Converts deep-link data into a DEEPLINK_IN queue entry tagged via "branch_io". Source keys
     * such as "~id", "~feature" and "+url" are renamed to plain field names, for example "userId"
     * becomes "senderUserId".
     */
    public void addBranchDeepLink(@NonNull JSONObject data) {
        Map<String, Object> deepLink = new HashMap<>();
        deepLink.put("via", "branch_io");

        // optString returns an empty string for a missing key, so the isNotEmpty checks leave
        // absent keys out of the entry instead of storing empty values.
        String val = data.optString("~id");
        if (StringUtils.isNotEmpty(val)) {
            deepLink.put("linkId", val);
        }

        val = data.optString("source");
        if (StringUtils.isNotEmpty(val)) {
            deepLink.put("source", val);
        }

        val = data.optString("~feature");
        if (StringUtils.isNotEmpty(val)) {
            deepLink.put("feature", val);
        }

        val = data.optString("~channel");
        if (StringUtils.isNotEmpty(val)) {
            deepLink.put("channel", val);
        }

        val = data.optString("+url");
        if (StringUtils.isNotEmpty(val)) {
            deepLink.put("url", val);
        }

        val = data.optString("userId");
        if (StringUtils.isNotEmpty(val)) {
            deepLink.put("senderUserId", val);
        }

        val = data.optString("bountyId");
        if (StringUtils.isNotEmpty(val)) {
            deepLink.put("bountyId", val);
        }

        val = data.optString("inviteCode");
        if (StringUtils.isNotEmpty(val)) {
            deepLink.put("inviteCode", val);
        }

        queueActionEntry(QueueAction.DEEPLINK_IN, null, true, deepLink);
    }

    /**
     * Tags the comment as a user comment on the given user, then pushes it. The push key is
     * generated before the write, so the local node and the queued ADD_COMMENT refer to the same
     * comment ID.
     */
    public void addComment(@NonNull User user, @NonNull Comment comment) {
        comment.setCommentType(EntityType.USER.toString());
        comment.setEntityId(user.getId());
        updateIdentity(comment);
        DatabaseReference ref = getUserCommentsRef(user.getId()).push();
        comment.setId(ref.getKey());
        // Stored with a priority from KeyUtils, which is what orderByPriority queries on comment
        // lists sort by.
        ref.setValue(comment, KeyUtils.getPriority(comment));
        addToQueue(QueueAction.ADD_COMMENT, "commentId", comment.getId(), "comment", comment);

        // Commenting on a user also marks an ENDORSE social state with the current time and a null
        // second value.
        changeSocialActionState(user, UserSocial.SocialActionType.ENDORSE,
                new UserSocial(System.currentTimeMillis(), null));
    }

    /**
     * Adds a product to the signed-in user's cart with a single read. If a product with the same
     * bounty ID is already there, its quantity goes up by one. Otherwise a new entry is pushed. A
     * cancelled read also falls back to pushing a new entry.
     */
    public void addToMyShoppingCart(@NonNull Bounty bounty, String denomination, Reward reward) {
        ShoppingCart.ProductInfo productInfo
                = ShoppingCart.ProductInfo.valueOf(bounty, denomination, reward);
        getShoppingCartProductsInfo(getMyShoppingCartId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        addToShoppingCart(getMyShoppingCartId(), productInfo);
                    }

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Matching is by bounty ID alone. The denomination and reward of the new
                        // item are not compared with the existing entry.
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            ShoppingCart.ProductInfo pi = DataUtils.getValue(child,
                                    ShoppingCart.ProductInfo.class);
                            if (pi != null && StringUtils.equals(pi.getBountyId(),
                                    productInfo.getBountyId())) {
                                updateProductQuantity(getMyShoppingCartId(), pi,
                                        pi.getQuantity() + 1);
                                // Stops at the first match, so with duplicate entries for one
                                // bounty only the first in priority order is incremented.
                                return;
                            }
                        }
                        addToShoppingCart(getMyShoppingCartId(), productInfo);
                    }
                });
    }

    /**
     * The products query is turned back into its reference so a child can be pushed. The push key
     * becomes the product ID that updateProductQuantity and removeFromShoppingCart later address.
     */
    public void addToShoppingCart(@NonNull String shoppingCartId,
            @NonNull ShoppingCart.ProductInfo productInfo) {
        DatabaseReference ref = getShoppingCartProductsInfo(shoppingCartId).getRef().push();
        productInfo.setId(ref.getKey());
        ref.setValue(productInfo, KeyUtils.getPriority(productInfo));
    }

    /**
     * A null reference makes this a no-op. Otherwise the change's field is written as a child of
     * the reference, and a null value removes that child.
     */
    public void applyFieldChange(@Nullable DatabaseReference ref, Dismissible.FieldChange change) {
        if (ref != null) {
            Timber.d("FieldChange [%s, %s] apply to %s", change.field, change.value, ref);
            ref.child(change.field).setValue(change.value);
        }
    }

    /**
     * Turns the edge API call into a Task and attaches the callback, so callers can use the
     * returned Task, the callback, or both.
     */
    public Task<EdgeApiData.ReferralCodeResult> applyReferralCode(@NonNull String referralCode,
            @NonNull Consumer<Result<EdgeApiData.ReferralCodeResult>> callback) {
        return addConsumer(toTask(getServices().getEdgeAPI().applyReferralCode(referralCode)),
                callback);
    }

    /**
     * Removes the invite node locally and queues CANCEL_INVITE with the same invite ID.
     */
    public void cancelInvite(@NonNull User user, @NonNull UserInvite invite) {
        getGroupInvites(user).child(invite.getId()).removeValue();
        addToQueue(QueueAction.CANCEL_INVITE, "userInviteId", invite.getId());
    }

    /**
     * Reports the stored state, or null when the node is absent or the read is cancelled, so
     * callers cannot tell an error from "not set".
     */
    public void checkSocialActionState(@NonNull User user,
            UserSocial.SocialActionType action, Consumer<UserSocial> onCompletion) {
        getSocialActionStateRef(user, action).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                onCompletion.accept(null);
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                onCompletion.accept(dataSnapshot.getValue(UserSocial.class));
            }
        });
    }

    /**
     * An unsaved card (empty ID) is ignored: nothing is removed, queued or logged.
     */
    public void deleteCreditCard(@NonNull CardInfo cardInfo) {
        if (StringUtils.isEmpty(cardInfo.getId())) {
            return;
        }
        getMyUserPaymentsRef().child(cardInfo.getId()).removeValue();
        addToQueue(QueueAction.RM_CREDIT_CARD, "cardId", cardInfo.getId());
        Analytics.logRmPaymentInfo("creditCard", cardInfo.getCardType());
    }

    public void deleteMyAddress(@NonNull UserData.Address address) {
        getMyUserAddressesRef().child(address.getId()).removeValue();
    }

    public void deleteMyNotifications() {
        getMyNotificationsRef().removeValue();
    }

    /**
     * Deletion goes only through the server queue. No local nodes are removed here.
     */
    public void deleteMyUser() {
        deleteUser(getMyUserId());
    }

    public void deleteUser(@NonNull String userId) {
        addToQueue(QueueAction.DELETE_USER, "deletedUserId", userId);
    }

    /**
     * Removes the bulletin from the stream kept by the bounty service, then queues the dismissal
     * with its type and whether the user dismissed it by hand.
     */
    public void dismissBulletin(@NonNull Bulletin bulletin, boolean manual) {
        String bulletinId = bulletin.getId();
        getServices().getBountyService().getMyStreamRef()
                .child(bulletinId).removeValue();
        addToQueue(QueueAction.DISMISS_BULLETIN, "bulletinId", bulletinId,
                "bulletinType", bulletin.getType(), "manualDismiss", manual);
        Analytics.logDismissBulletin(bulletin.getType());
    }

    public Task<EdgeApiData.DownloadReportResult> downloadReport(
            @NonNull EdgeApiData.DownloadReportRequest request,
            Consumer<Result<EdgeApiData.DownloadReportResult>> callback) {
        return addConsumer(toTask(getServices().getEdgeAPI().downloadReport(request)), callback);
    }

    /**
     * Server request resolved as a Task<User>. The complete flag is sent as "deanonymize".
     */
    public Task<User> fetchUser(@NonNull String fetchedUserId, boolean complete,
            @NonNull Consumer<Result<User>> callback) {
        return reqTask(User.class, callback, QueueAction.FETCH_USER,
                "userId", fetchedUserId,
                "deanonymize", complete);
    }

    /**
     * Queues the follow change and mirrors it in the social state. Unfollowing removes the node.
     * Following stores the current time, with a null second value when silent and true otherwise.
     */
    public void followUser(@NonNull User user, boolean follow, boolean silent) {
        addToQueue(QueueAction.FOLLOW_USER, "userId", user.getId(), "follow",
                follow);

        changeSocialActionState(user, UserSocial.SocialActionType.FOLLOW,
                follow ? new UserSocial(System.currentTimeMillis(), silent ? null : true) : null);
    }

    /**
     * Only queues the request. Which device is signed out is decided by the server from the user
     * ID and device ID.
     */
    public void forceSignout(@NonNull User user, String deviceId) {
        addToQueue(QueueAction.FORCE_SIGNOUT, "userId", user.getId(), "deviceId", deviceId);
    }

    /**
     * @param clientId - the ID of the client/installation
     * @param callback - the callback to receive result
     */
    public void getClientInfo(@NonNull String clientId, @NonNull Consumer<Result<ClientInfo>> callback) {
        // One-time read of clients/<clientId>. A missing node gives a successful Result holding
        // null, and a cancelled read gives an error Result.
        getClientInfoRef(clientId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                callback.accept(new Result<>(databaseError));
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ClientInfo clientInfo = DataUtils.getValue(dataSnapshot, ClientInfo.class);
                callback.accept(new Result<>(clientInfo));
            }
        });
    }

    public DatabaseReference getCompanyRef(@NonNull String companyId) {
        return getDBRef("companies").child(companyId);
    }

    public DatabaseReference getDevicesRef() {
        return getDBRef("userDevices/{ownerId}");
    }

    public Task<EdgeApiData.FollowResult> getFollowerUsers(@NonNull String userId,
            Consumer<Result<EdgeApiData.FollowResult>> callback) {
        return addConsumer(toTask(getServices().getEdgeAPI().getFollowerUsers(userId)), callback);
    }

    public Task<EdgeApiData.FollowResult> getFollowingUsers(@NonNull String userId,
            Consumer<Result<EdgeApiData.FollowResult>> callback) {
        return addConsumer(toTask(getServices().getEdgeAPI().getFollowingUsers(userId)), callback);
    }

    public DatabaseReference getGroupInvites(@NonNull User user) {
        return getDBRef("groupInvites").child(user.getId());
    }

    public Task<EdgeApiData.LookupResult> getLookups(@NonNull LookupType type,
            Consumer<Result<EdgeApiData.LookupResult>> callback) {
        return addConsumer(toTask(getServices().getEdgeAPI().getLookups(type)), callback);
    }

    /**
     * Latest value seen by the account monitor, or set by onSuccessfulLogin. It is null before
     * either has happened and after signOut cleanup.
     */
    public Account getMyAccount() {
        return myAccountMonitor.getValue();
    }

    public DatabaseReference getMyAccountRef() {
        return getDBRef("userAccounts/{userId}");
    }

    @NonNull
    public Query getMyBadges() {
        return getUserBadgesListsRef(getMyUserId()).orderByPriority();
    }

    public DatabaseReference getMyBlocks() {
        return getDBRef("userBlocks/{userId}");
    }

    /**
     * Company from the cached user data, or null before user data has loaded.
     */
    @Nullable
    public User getMyCompany() {
        return myUserData != null ? myUserData.getCompany() : null;
    }

    /**
     * Null when there is no company or the company has no ID. This null is what routes
     * getCompanySettingsRef to the individuals path.
     */
    public String getMyCompanyId() {
        User company = getMyCompany();
        return company == null || company.getId() == null ? null : company.getId();
    }

    public DatabaseReference getMyCompanySupplierRef(@NonNull String supplierId,
            PreferredSupplier.SupplierType supplierType) {
        // Suppliers are grouped under the supplier type's enum name, then keyed by supplier ID.
        return getMyCompanySuppliersRef().child(supplierType.name()).child(supplierId);
    }

    public DatabaseReference getMyCompanySuppliersRef() {
        return getDBRef("companySuppliers").child(getMyCompanyId());
    }

    /**
     * Tries three sources in order: the country code in user data, then the SIM's ISO country,
     * then the default locale's country. The SIM value is usually lower case and the locale value
     * upper case, so results may differ in case.
     */
    public String getMyCountryCode() {
        if (myUserData != null) {
            String countryCode = myUserData.getCountryCode();
            if (StringUtils.isNotEmpty(countryCode)) {
                return countryCode;
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony service may be absent, for example on devices without telephony, so null
        // is checked before use.
        if (telephonyManager != null) {
            String isoCountryCode = telephonyManager.getSimCountryIso();
            if (StringUtils.isNotEmpty(isoCountryCode)) {
                return isoCountryCode;
            }
        }

        return Locale.getDefault().getCountry();
    }

    public DatabaseReference getMyFavorites() {
        return getMyLists().child("favorites");
    }

    protected DatabaseReference getMyLists() {
        return getDBRef("userLists/{ownerId}/{userId}");
    }

    public DatabaseReference getMyMailingListsRef() {
        return getDBRef("userMailingLists/{ownerId}");
    }

    public Query getMyNotifications() {
        return getMyNotificationsRef().orderByPriority();
    }

    public DatabaseReference getMyNotificationsRef() {
        return getDBRef("userNotifications/{userId}");
    }

    @Nullable
    public User getMyOwner() {
        return myUserData != null ? myUserData.getOwner() : null;
    }

    /**
     * @return - the owner ID only if it's present.
     */
    @Nullable
    String getMyOwnerIdOpt() {
        User user = getMyOwner();
        return user != null ? user.getId() : null;
    }

    /**
     * Returns NONE when signed out, so the rating helper is never called without a user ID.
     */
    public PointCurrency getMyRating(Rating rating) {
        return getMyUserIdOpt() != null ? PointsUtils.getUserRating(rating, getMyUserId())
                : PointCurrency.NONE;
    }

    /**
     * Each user has one cart whose ID is derived from the user ID. For example, user "u1" gives
     * "cart_u1".
     */
    public String getMyShoppingCartId() {
        return "cart_" + getMyUserId();
    }

    /**
     * Wraps the no-argument variant's call in a Task and attaches the callback.
     */
    public Task<EdgeApiData.UserTicketResult> getMyTickets(@NonNull String authToken,
            Consumer<Result<EdgeApiData.UserTicketResult>> callback) {
        return addConsumer(toTask(getMyTickets()), callback);
    }

    public Call<EdgeApiData.UserTicketResult> getMyTickets() {
        return getServices().getEdgeAPI().getUserTickets(getMyUserId());
    }

    @NonNull
    public Query getMyTransactions() {
        return getMyTransactionsRef().orderByPriority();
    }

    public DatabaseReference getMyTransactionsRef() {
        return getDBRef("userTransactions/{userId}");
    }

    /**
     * Merges the cached user record with the auth user. Empty ID, name and avatar are filled from
     * FirebaseUser. It returns null only when there is neither cached data nor a signed-in auth
     * user.
     */
    public User getMyUser() {
        User myself = this.myUserData != null ? this.myUserData.getMyself() : null;
        FirebaseUser firebaseUser = getServices().getCurrentUser();

        if (firebaseUser != null) {
            if (myself == null) {
                myself = new User();
            }
            if (StringUtils.isEmpty(myself.getId())) {
                myself.setId(firebaseUser.getUid());
            }
            if (StringUtils.isEmpty(myself.getName())) {
                myself.setName(firebaseUser.getDisplayName());
            }
            if (StringUtils.isEmpty(myself.getAvatar())) {
                Uri photoUrl = firebaseUser.getPhotoUrl();
                if (photoUrl != null) {
                    myself.setAvatar(photoUrl.toString());
                }
            }
        }
        return myself;
    }

    public DatabaseReference getMyUserActivityRef() {
        return getDBRef("userActivity/{userId}");
    }

    public DatabaseReference getMyUserAddressesRef() {
        return getMyUserDataRef().child("settings").child("addresses");
    }

    /**
     * One-time read of the user-data node. It does not update myUserData or settings; that happens
     * only through the monitor or onSuccessfulLogin.
     */
    public void getMyUserData(Consumer<Result<UserData>> callback) {
        DatabaseReference userDataRef = getMyUserDataRef();
        userDataRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                callback.accept(new Result<>(databaseError));
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                UserData userData = DataUtils.getValue(dataSnapshot, UserData.class);
                callback.accept(new Result<>(userData));
            }
        });
    }

    /**
     * Cached value without any fetch. It is null before the first snapshot and after signOut.
     */
    public UserData getMyUserDataOpt() {
        return myUserData;
    }

    public DatabaseReference getMyUserDataRef() {
        return getDBRef("userData/{userId}");
    }

    public DatabaseReference getMyUserPaymentsRef() {
        return getMyUserDataRef().child("payments");
    }

    @NonNull
    public Query getMyVouchers() {
        return getMyVouchersListsRef().orderByPriority();
    }

    public DatabaseReference getMyVouchersListsRef() {
        return getDBRef("userAccountExtras/{userId}/vouchers");
    }

    /**
     * One-time read of promotionalOffers/<promotionId>. A missing promotion gives a successful
     * Result holding null.
     */
    public void getPromotion(String promotionId, Consumer<Result<Promotion>> callback) {
        getPromotionRef(promotionId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                callback.accept(new Result<>(databaseError));
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Promotion promotion = DataUtils.getValue(dataSnapshot, Promotion.class);
                callback.accept(new Result<>(promotion));
            }
        });
    }

    public DatabaseReference getPromotionRef(String promotionId) {
        return getDBRef("promotionalOffers").child(promotionId);
    }

    public Task<EdgeApiData.ResponseListResult> getResponsesList(@NonNull Bounty.BountyType bountyType,
            @Nullable String bountyId, @Nullable List<Application.ApplicationStatus> filter, @Nullable Integer skip,
            @Nullable Integer limit, Consumer<Result<EdgeApiData.ResponseListResult>> callback) {
        return addConsumer(toTask(getServices().getEdgeAPI().getResponseList(bountyType, bountyId, filter, skip, limit)) , callback);
    }

    /**
     * Role string from cached user data. Null while it is not loaded, which the role checks below
     * receive as is.
     */
    @Nullable
    String getRoles() {
        return myUserData == null ? null : myUserData.getRoles();
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Products live at shoppingCarts/{userId}/<cartId>/products and are ordered by the priority
     * given when they were pushed.
     */
    public Query getShoppingCartProductsInfo(@NonNull String shoppingCartId) {
        return getShoppingCartRef(shoppingCartId).child("products").orderByPriority();
    }

    public DatabaseReference getShoppingCartRef(@NonNull String shoppingCartId) {
        return getUserShoppingCartsRef().child(shoppingCartId);
    }

    @NonNull
    public Query getUserBadges(@NonNull User user) {
        return getUserBadgesListsRef(user.getId()).orderByPriority();
    }

    public DatabaseReference getUserBadgesListsRef(@NonNull String userId) {
        return getDBRef("userAccountExtras").child(userId).child("badges/stash");
    }

    public DatabaseReference getUserCommentsRef(@NonNull String userId) {
        return getCommentsRef().child("users").child(userId);
    }

    public Task<EdgeApiData.UserInfoResult> getUserInfo(Consumer<Result<EdgeApiData.UserInfoResult>> callback) {
        return addConsumer(toTask(getServices().getEdgeAPI().getUserInfo()), callback);
    }

    public DatabaseReference getUserProfileRef(@NonNull String userId) {
        return getDBRef("userProfiles").child(userId);
    }

    public DatabaseReference getUserRef(@NonNull String userId) {
        return getDBRef("users").child(userId);
    }

    public DatabaseReference getUserShoppingCartsRef() {
        return getDBRef("shoppingCarts/{userId}").getRef();
    }

    public Task<EdgeApiData.UserTicketHistoryResult> getUserTicketsHistory(@NonNull String ticketId,
            @NonNull String authToken, Consumer<Result<EdgeApiData.UserTicketHistoryResult>> callback) {
        return addConsumer(
                toTask(getServices().getEdgeAPI().getUserTicketsHistory(ticketId, authToken)),
                callback);
    }

    /**
     * False until activity has been loaded, even if notifications are pending on the server.
     */
    public boolean hasUnreadNotifications() {
        return myUserActivity != null && myUserActivity.isNewNotificationPending();
    }

    /**
     * Covers a user who is already signed in when services start, so the authenticated-user path
     * runs without a fresh login.
     */
    @Override
    void init() {
        FirebaseUser user = getServices().getCurrentUser();
        if (user != null) {
            notifyAuthenticatedUser(user);
        }
    }

    public boolean isAdmin() {
        return RoleStringUtils.isAdmin(getRoles());
    }

    /**
     * False while the account has not been loaded.
     */
    public boolean isHavingVotesLeft() {
        return getMyAccount() != null && getMyAccount().hasStarsLeft();
    }

    public boolean isKycRejected() {
        return RoleStringUtils.isKycRejected(getRoles());
    }

    /**
     * Sign-in state is derived from the presence of a user ID, not from cached user data, so this
     * can be true before myUserData arrives.
     */
    public boolean isLoggedIn() {
        return getMyUserIdOpt() != null;
    }

    public boolean isMe(User user) {
        return user != null && isMe(user.getId());
    }

    public boolean isMe(String id) {
        return id != null && id.equals(getMyUserIdOpt());
    }

    /**
     * Requires both a given company and a known own company. Compare the String overload, which
     * returns true when the argument and the own company ID are both null.
     */
    public boolean isMyCompany(@Nullable User company) {
        return company != null
                && getMyCompany() != null
                && StringUtils.equals(company.getId(), getMyCompanyId());
    }

    /**
     * StringUtils.equals treats two nulls as equal, so a null ID matches a user with no company.
     */
    public boolean isMyCompany(String companyId) {
        return StringUtils.equals(companyId, getMyCompanyId());
    }

    public boolean isMyOwner(String ownerId) {
        return ownerId != null && ownerId.equals(getMyOwnerIdOpt());
    }

    public Task<Void> isUserExist(@NonNull String userId, @NonNull String countryCode, @Nullable Long mobilePhone,
            Consumer<Result<Void>> callback) {
        return addConsumer(
                toTask(getServices().getEdgeAPI().isUserExist(userId, countryCode, mobilePhone)), callback);
    }

    /**
     * False until the profile monitor has delivered a value.
     */
    public boolean isWorkProfileCompleted() {
        UserProfile userProfile = myUserProfileMonitor.getValue();
        return userProfile != null && userProfile.isWorkProfileCompleted();
    }

    /**
     * Turns offline syncing on or off together for seven of the user's nodes: data, activity,
     * profile, notifications, account, transactions and mailing lists.
     */
    void keepSynced(boolean sync) {
        DatabaseReference myUserDataRef = getMyUserDataRef();
        myUserDataRef.keepSynced(sync);

        DatabaseReference myUserActivityRef = getMyUserActivityRef();
        myUserActivityRef.keepSynced(sync);

        DatabaseReference myUserProfileRef = getMyProfileRef();
        myUserProfileRef.keepSynced(sync);

        DatabaseReference myNotificationsRef = getMyNotificationsRef();
        myNotificationsRef.keepSynced(sync);

        DatabaseReference myAccountRef = getMyAccountRef();
        myAccountRef.keepSynced(sync);

        DatabaseReference myTransactionsRef = getMyTransactionsRef();
        myTransactionsRef.keepSynced(sync);

        DatabaseReference myMailingListsRef = getMyMailingListsRef();
        myMailingListsRef.keepSynced(sync);
    }

    /**
     * Completed flows are stored as userData/flows/<flowId> = true. saveBasicInfo,
     * saveTutorialCompleted and saveUserConnectionTypes use it.
     */
    public void markFlowAsDone(String flowId) {
        getMyUserDataRef().child("flows").child(flowId).setValue(true);
    }

    /**
     * Does nothing when signed out. Otherwise the cached activity, created if needed, is updated
     * at once so local readers see the new time before the monitor delivers the written value.
     */
    public void markLastNotificationRead(long lastNotificationReadAt) {
        if (!isLoggedIn()) {
            return;
        }
        if (myUserActivity == null) {
            myUserActivity = new UserActivity();
        }
        myUserActivity.setLastNotificationReadAt(lastNotificationReadAt);
        getMyUserActivityRef().child("lastNotificationReadAt")
                .setValue(lastNotificationReadAt);
    }

    /**
     * Starts the four user-scoped monitors. It is synchronized so concurrent callers cannot
     * interleave monitor starts.
     */
    synchronized void monitorMyUserData() {
        myUserDataMonitor.monitor();
        myUserActivityMonitor.monitor();
        myAccountMonitor.monitor();
        myUserProfileMonitor.monitor();
    }

    /**
     * Runs one-time reads that fill the monitors before onDone, so callers see account, user data
     * and, when there is a company, company settings already cached.
     */
    public void onSuccessfulLogin(OnDoneListener onDone) {
        // Runs after the awaited reads complete, whether they succeeded or not, then retries
        // delayed queue deliveries before signalling the caller.
        OnCompleteListener<Void> postLogin = task -> {
            retryDelayedQueueActionsDelivery();
            onDone.onDone();
        };

        // The account read starts before the user-data read so the two run in parallel. accountTask is kept
        // because postLogin must wait for it as well.
        CancellableTask<Account> accountTask = getAsync(getMyAccountRef(), Account.class);
        // Only a successful read updates the account monitor. A failed read leaves the previous
        // value.
        accountTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                task.getResult();
                myAccountMonitor.setValue(task.getResult());
            }
        });

        // The company ID is known only after user data arrives, so the company-settings read is
        // chained inside this listener rather than started alongside accountTask.
        getAsync(getMyUserDataRef(), UserData.class).addOnCompleteListener(task -> {
            // Stays null when the read fails, which also skips the company-settings read.
            String companyId = null;
            if (task.isSuccessful()) {
                task.getResult();
                // Setting the monitor's value is expected to reach onUserData, which caches the
                // data and updates settings.
                myUserDataMonitor.setValue(task.getResult());
                // task.getResult() can be null if the node is empty. In that case companyId stays
                // null and login completion waits only for the account read.
                companyId = task.getResult() == null || task.getResult().getCompany() == null
                        ? null : task.getResult()
                        .getCompany()
                        .getId();
            }

            Task<Void> whenAllTasks;

            // The company settings read is added only when the fresh user data names a company
            // with a non-empty ID.
            if (StringUtils.isNotEmpty(companyId)) {
                DatabaseReference companySettingsRef = getCompanyRef(companyId).child("settings");
                Task<CompanySettings> companySettingsTask = getAsync(companySettingsRef, CompanySettings.class);
                companySettingsTask.addOnCompleteListener(settingsTask -> {
                    if (settingsTask.isSuccessful()) {
                        settingsTask.getResult();
                        companySettingsMonitor.setValue(settingsTask.getResult());
                    }
                });
                // whenAll fails if either task fails, but postLogin is attached as a completion
                // listener, so it runs in that case too.
                whenAllTasks = Tasks.whenAll(accountTask, companySettingsTask);
            } else {
                // Without a company, completion waits only for the account read, which has been
                // running since before user data was requested.
                whenAllTasks = Tasks.whenAll(accountTask);
            }

            whenAllTasks.addOnCompleteListener(postLogin);
        });
    }

    public void rejectDevice(String deviceId, String reason) {
        addToQueue(QueueAction.REJECT_DEVICE, "deviceId", deviceId, "reason", reason);
    }

    /**
     * Only queues the deletion. The attachment node written by addAttachment is left for the
     * server to remove.
     */
    public void removeAttachment(@NonNull String userId, @NonNull Attachments.Attachment attachment) {
        addToQueue(QueueAction.DELETE_ATTACHMENT, "userId", userId, "attachmentId",
                attachment.getId());
    }

    /**
     * A null product is ignored. Otherwise the product node with its ID is removed from the cart.
     */
    public void removeFromShoppingCart(@NonNull String shoppingCartId,
            @Nullable ShoppingCart.ProductInfo productInfo) {
        if (productInfo == null) {
            return;
        }
        getShoppingCartProductsInfo(shoppingCartId).getRef().child(productInfo.getId()).removeValue();
    }

    /**
     * Requires a signed-in user. Reporting also writes a UserBlock entry under this user's blocks
     * with the reason and current time, then queues REPORT_USER.
     */
    public void reportUser(@NonNull User user, @NonNull String reason)
            throws ValidationException {
        ensureAuthenticatedUser();
        String userId = user.getId();
        UserBlock userBlock = new UserBlock();
        userBlock.setBlockedUserId(userId);
        userBlock.setReason(reason);
        userBlock.setBlockedAt(System.currentTimeMillis());
        getMyBlocks().child(userId).setValue(userBlock);
        addToQueue(QueueAction.REPORT_USER, "reportedUserId", userId, "reason", reason);
    }

    public void requestAccess(UserData.RequestedCap cap) {
        addToQueue(QueueAction.REQUEST_ACCESS, "cap", cap.toString());
    }

    public void requestBio(@NonNull User user) {
        addToQueue(QueueAction.REQUEST_BIO, "userId", user.getId());
    }

    public void requestCashout(@NonNull Money totalAmount, @NonNull Money netAmount) {
        addToQueue(QueueAction.CASHOUT, "total", totalAmount, "net", netAmount);
    }

    public void requestOptOutDLNotifications(String sharerId, @Nullable String email,
            @Nullable String mobile) {
        addToQueue(QueueAction.OPT_OUT, "sharerId", sharerId, "email", email,
                "phoneNumber", mobile);
    }

    /**
     * Updates only lastSentAt on the stored invite, using the value already in the passed invite,
     * then queues RESEND_INVITE.
     */
    public void resendInvite(@NonNull User company, @NonNull UserInvite invite) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("lastSentAt", invite.getLastSentAt());
        getGroupInvites(company).child(invite.getId()).updateChildren(data);
        addToQueue(QueueAction.RESEND_INVITE, "userInviteId", invite.getId());
    }

    /**
     * Writes the given fields to user data and queues them as UPDATE_USER. Null arguments are left
     * out, so existing values are never cleared this way.
     */
    public void saveBasicInfo(@Nullable String dob, @Nullable String ccode, @Nullable String city,
            @Nullable String name, @Nullable String email,
            @Nullable String validatedPhoneNumber, @Nullable String gender) {
        Map<String, Object> data = new HashMap<>();

        if ((dob != null)) {
            data.put("dob", dob);
        }

        if (ccode != null) {
            data.put("countryCode", ccode);
        }

        if (city != null) {
            data.put("city", city);
        }

        if (email != null) {
            data.put("email", email);
        }

        if (validatedPhoneNumber != null) {
            data.put("validatedPhone", validatedPhoneNumber);
        }

        if (gender != null) {
            data.put("gender", gender);
        }

        getMyUserDataRef().updateChildren(data);

        // The name is added after the user-data write, so it reaches only the queue. For example,
        // name "Sam" with city "Oslo" writes city locally and sends both city and name to the
        // server.
        if (name != null) {
            data.put("name", name);
        }

        addToQueueMap(QueueAction.UPDATE_USER, null, data);
        // Saving basic info also marks the "setup" flow done, even when every field was null.
        markFlowAsDone("setup");
    }

    /**
     * The push key becomes the card ID before the write, so later calls such as deleteCreditCard
     * can address the node.
     */
    public void saveCreditCard(@NonNull CardInfo cardInfo) {
        DatabaseReference ref = getMyUserPaymentsRef().push();
        cardInfo.setId(ref.getKey());
        ref.setValue(cardInfo);
        Analytics.logAddPaymentInfo("creditCard", cardInfo.getCardType());
    }

    /**
     * Does nothing when signed out. An address without an ID gets a new push key, which is stored
     * back on the object. An address with an ID replaces the existing node.
     */
    public void saveMyAddress(@NonNull UserData.Address address) {
        if (!isLoggedIn()) {
            return;
        }

        DatabaseReference ref = getMyUserAddressesRef();
        if (StringUtils.isEmpty(address.getId())) {
            ref = ref.push();
            address.setId(ref.getKey());
        } else {
            // update
            ref = ref.child(address.getId());
        }
        ref.setValue(address);
    }

    /**
     * Interests are sent as one comma-joined string. For example, ["art","food"] becomes
     * "art,food".
     */
    public void saveMyInterests(List<String> interests) {
        addToQueue(QueueAction.UPDATE_USER, "interests", MiscStringUtils.join(interests, ","));
    }

    /**
     * Pushes the auth profile to the server queue and user data, then runs the authenticated-user
     * path. The location update is queued later, when the geo-IP lookup answers.
     */
    public void saveMyUser(@NonNull FirebaseUser user) {
        updateMyUser(user);
        updateMyData(user);
        notifyAuthenticatedUser(user);

        getServices().getSystemService().getGeoIPInfo(geoInfo -> addToQueue(QueueAction.UPDATE_USER_LOCATION,
                "ipInfo", geoInfo));
    }

    /**
     * Writes the value as a direct child of the user-data node. A null value removes that child.
     */
    public void savePreference(@NonNull String name, Object value) {
        getMyUserDataRef().child(name).setValue(value);
    }

    /**
     * Cart fields are written directly on the signed-in user's cart. A null coupon removes the
     * node.
     */
    public void saveShoppingCartCoupon(@Nullable String couponCode) {
        getShoppingCartRef(getMyShoppingCartId()).child("coupon").setValue(couponCode);
    }

    public void saveShoppingCartDeliveryAddress(@NonNull UserData.Address deliveryAddress) {
        getShoppingCartRef(getMyShoppingCartId()).child("deliveryAddress").setValue(deliveryAddress);
    }

    public void saveShoppingCartNegotiatedAmount(@Nullable String negotiatedAmount) {
        getShoppingCartRef(getMyShoppingCartId()).child("negotiatedAmount").setValue(negotiatedAmount);
    }

    public void saveShoppingCartPaymentInfo(@NonNull CardInfo paymentInfo) {
        getShoppingCartRef(getMyShoppingCartId()).child("paymentInfo").setValue(paymentInfo);
    }

    /**
     * Stores the enum name. A null type removes the field.
     */
    public void saveShoppingCartPaymentOption(@Nullable BaseSettings.PaymentOptions.PaymentType paymentType) {
        getShoppingCartRef(getMyShoppingCartId()).child("paymentType")
                .setValue(paymentType == null ? null : paymentType.name());
    }

    public void saveSocialNetworksStates(Map<String, UserData.SocialNetworkState> socialNetworks) {
        getMyUserDataRef().child("socialNetworks").setValue(socialNetworks);
    }

    /**
     * Updates the cached social-network state first, creating the map and entry if needed, so
     * readers see the token at once. Then only userId and authToken are written, leaving other
     * fields of that network's node untouched.
     */
    public void saveSocialToken(@NonNull SocialNetwork socialNetwork, String userId, String token) {
        String socialNetworkKey = socialNetwork.name();
        if (myUserData != null) {
            if (myUserData.getSocialNetworks() == null) {
                myUserData.setSocialNetworks(new HashMap<>());
            }
            UserData.SocialNetworkState socialVal = myUserData.getSocialNetworks().get(socialNetworkKey);
            if (socialVal == null) {
                socialVal = new UserData.SocialNetworkState();
                myUserData.getSocialNetworks().put(socialNetworkKey, socialVal);
            }
            socialVal.setUserId(userId);
            socialVal.setAuthToken(token);
        }

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("userId", userId);
        childUpdates.put("authToken", token);
        getMyUserDataRef().child("socialNetworks").child(socialNetworkKey).updateChildren(childUpdates);
    }

    /**
     * Links the stored card ID to the Stripe token ID for the server. saveCreditCard does not
     * queue anything.
     */
    public void saveStripeToken(@NonNull String cardId, @NonNull Token token) {
        addToQueue(QueueAction.NEW_CREDIT_CARD, "cardId", cardId, "stripeTokenId", token.getId());
    }

    /**
     * Skips empty tokens and signed-out states, so a token arriving before sign-in is not sent
     * from here.
     */
    public void saveToken(String token) {
        if (StringUtils.isNotEmpty(token) && isLoggedIn()) {
            addToQueue(QueueAction.IID_TOKEN_UPDATE, "iidToken", token, "deviceId",
                    AppUtil.getDeviceId(getContext()));
        }
    }

    public void saveTutorialCompleted() {
        markFlowAsDone("rebountyIntro");
    }

    /**
     * An empty list becomes null, which removes the node instead of storing an empty string. For
     * example, ["A","B"] is stored as "A,B".
     */
    public void saveUserConnectionTypes(@NonNull List<String> connectionTypes) {
        String types = connectionTypes.isEmpty() ? null : MiscStringUtils.join(connectionTypes, ",");
        getMyUserDataRef().child("connectionTypes").setValue(types);
        markFlowAsDone("connections");
    }

    /**
     * Queues a SEARCH_BOUNTIES request using the query text as "hashtag" and resolves it as a
     * Task.
     */
    public Task<SearchResults> search(@NonNull String query,
            @NonNull Consumer<Result<SearchResults>> callback) {
        return reqTask(SearchResults.class, callback,
                QueueAction.SEARCH_BOUNTIES, "hashtag", query);
    }

    /**
     * Typed request whose result is read from the request's reference as SearchBountyResults. The
     * constructor is private, so instances come from searchBounties.
     */
    public class SearchBountiesRequest extends SyncRequest<SearchBountyResults> {

        private SearchBountiesRequest(@NonNull DatabaseReference requestRef) {
            super(SearchBountyResults.class, requestRef);
        }
    }

    /**
     * Creates the request node through syncReq, then attaches the callback before start(). The
     * returned request stays available to the caller.
     */
    public SearchBountiesRequest searchBounties(@NonNull String search, List<String> tagIds,
            @NonNull Consumer<Result<SearchBountyResults>> callback) {
        DatabaseReference requestRef = syncReq(QueueAction.SEARCH,
                "searchText", search,
                "searchTags", tagIds,
                "type", "BOUNTY");
        SearchBountiesRequest request = new SearchBountiesRequest(requestRef);
        request.setResultCallback(callback);
        request.start();
        return request;
    }

    public class SearchUsersRequest extends SyncRequest<SearchUserResults> {

        private SearchUsersRequest(@NonNull DatabaseReference requestRef) {
            super(SearchUserResults.class, requestRef);
        }
    }

    /**
     * Same flow as searchBounties, with type "USER" and no tags.
     */
    public SearchUsersRequest searchUsers(
            @NonNull String search,
            @NonNull Consumer<Result<SearchUserResults>> callback) {
        DatabaseReference requestRef = syncReq(QueueAction.SEARCH,
                "searchText", search,
                "type", "USER");
        SearchUsersRequest request = new SearchUsersRequest(requestRef);
        request.setResultCallback(callback);
        request.start();
        return request;
    }

    /**
     * The device info map from AppUtil is passed to the queue as the action's payload.
     */
    public void sendActivityUpdate() {
        addToQueue(QueueAction.USER_ACTIVITY, AppUtil.getDeviceInfo(getContext()));
    }

    public void sendBulletinAction(@NonNull Bulletin bulletin, @NonNull Bulletin.BulletinAction action) {
        String bulletinId = bulletin.getId();
        addToQueue(QueueAction.BULLETIN_ACTION, "bulletinId", bulletinId, "bulletinType",
                bulletin.getType(), "bulletinAction", action.toString());
    }

    /**
     * The push key becomes the invite ID, both on the stored node and inside the queued
     * SEND_INVITE, so cancelInvite and resendInvite can address it later.
     */
    public void sendInvite(@NonNull User company, @NonNull UserInvite invite) {
        DatabaseReference inviteRef = getGroupInvites(company).push();
        invite.setId(inviteRef.getKey());
        inviteRef.setValue(invite, KeyUtils.getPriority(invite));
        addToQueue(QueueAction.SEND_INVITE, "groupId", company.getId(), "userInvite",
                invite);
    }

    public void setDefaultCreditCard(@NonNull String cardId) {
        addToQueue(QueueAction.DEFAULT_CREDIT_CARD, "cardId", cardId);
    }

    /**
     * Invalid or null currencies are rejected with a warning. Otherwise the currency is set in the
     * cache, in userData/settings/currency and in the queue. The cached user data must already be
     * loaded.
     */
    public void setMyCurrency(Currency currency) {
        if (currency == null || !currency.isValid()) {
            Timber.w("No currency to set");
            return;
        }
        // Creates the user settings holder when none exists, so the currency has somewhere to go
        // in the cache.
        if (myUserData.getSettings() == null) {
            myUserData.setSettings(new UserSettings());
        }

        myUserData.getSettings().setCurrency(currency.toString());
        getMyUserDataRef().child("settings").child("currency").setValue(currency.toString());
        addToQueue(QueueAction.UPDATE_USER, "currency", currency.toString());
    }

    /**
     * Sets the name in the cache, under userData/myself and in the queue. The cached user data and
     * its myself record must already exist.
     */
    public void setMyLatinizedName(String latinizedName) {
        myUserData.getMyself().setLatinizedName(latinizedName);
        getMyUserDataRef().child("myself").child("latinizedName").setValue(latinizedName);
        addToQueue(QueueAction.UPDATE_USER, "latinizedName", latinizedName);
    }

    /**
     * Called from onUserData when the stored locale differs from the device's. Empty locales and
     * locales already written by this instance are skipped.
     */
    public void setMyLocale(String locale) {
        if (StringUtils.isEmpty(locale)) {
            Timber.w("setMyLocale - no locale to set");
            return;
        }

        if (mCachedLocales.contains(locale)) {
            Timber.w("setMyLocale - %s already updated before, the account is probably in use on multiple devices (cached=[%s])", locale,
                    MiscStringUtils.join(mCachedLocales, ", "));
            return;
        }
        // Recorded before the writes, so a second call with the same locale returns early even if
        // this one fails later.
        mCachedLocales.add(locale);

        Timber.d("setMyLocale - updating to %s, (cached=[%s])", locale, MiscStringUtils.join(mCachedLocales, ", "));
        myUserData.setLocale(locale);
        getMyUserDataRef().child("locale").setValue(locale);
        addToQueue(QueueAction.UPDATE_USER, "locale", locale);
    }

    /**
     * Overwrites the available amount for the points' currency directly on the account node.
     */
    public void setMyPoints(@NonNull Points points) {
        getMyAccountRef().child(getRelAvailablePointsPath(points.getCurrencyAsEnum()))
                .setValue(points.getAmount());
    }

    /**
     * Listens to the database's .info/connected flag for as long as the app runs. Each time it
     * becomes true, this device's connection entry is set and disconnect handlers are
     * re-registered, because the server drops them when the connection is lost.
     */
    public void setupPresence() {
        final DatabaseReference connections = getDBRef("connections/{userId}");
        final DatabaseReference myLastOnlineRef = connections.child("lastOnlineAt");

        DatabaseReference connectedRef = getDBRef(".info/connected");
        connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Timber.e("Listener was cancelled at .info/connected");
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The value is unboxed for the check below, so the snapshot is expected to hold a
                // Boolean.
                Boolean connected = DataUtils.getValue(dataSnapshot, Boolean.class);
                if (connected) {
                    // we're connected (or reconnected): mark this device as online

                    // Add this device to my connections list
                    DatabaseReference myConnectionRef = connections.child(myDeviceId);
                    myConnectionRef.setValue(new ConnOn());
                    // Registered on the server, so the entry disappears even if the app dies
                    // without running any code.
                    myConnectionRef.onDisconnect().removeValue();

                    // When I disconnect, update the last time I was seen online
                    myLastOnlineRef.onDisconnect().setValue(new ConnOff(myDeviceId));
                }
            }
        });
    }

    /**
     * Signed out: any non-blank ID is shown, for example "promo1" gives true and "  " gives false.
     * Signed in: user data must be loaded and decides.
     */
    public boolean shouldShowPromotion(String promotionId, boolean internalLink) {
        if (!isLoggedIn()) {
            return StringUtils.trimToNull(promotionId) != null;
        }
        return myUserData != null && myUserData.shouldShowPromotion(promotionId, internalLink);
    }

    /**
     * Stops every monitor and clears the cached data and activity before telling the server, so no
     * callbacks refill the cache after sign-out. Settings keep their last values.
     */
    void signOut(Consumer<Boolean> onCompletion) {
        orgTypeMonitor.cleanup();
        companySettingsMonitor.cleanup();
        myUserDataMonitor.cleanup();
        this.myUserData = null;
        myUserActivityMonitor.cleanup();
        this.myUserActivity = null;
        myAccountMonitor.cleanup();
        myUserProfileMonitor.cleanup();

        // The messaging token is fetched first and sent with the SIGNOUT event directly through
        // the edge API, not the action queue. onCompletion is reached only from the call's
        // callbacks.
        Services.get().getFirebaseMessaging().getToken().addOnSuccessListener(
                token -> {
                    Call<Void> call = getServices().getEdgeAPI().event(QueueAction.SIGNOUT,
                            "iidToken", token, "deviceId", AppUtil.getDeviceId(getContext()));
                    call.enqueue(new Callback<Void>() {
                        @Override
                        public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                            // False only when the request fails to complete. Any HTTP response,
                            // including an error status, reports true.
                            if (onCompletion != null) {
                                onCompletion.accept(false);
                            }
                        }

                        @Override
                        public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                            if (onCompletion != null){
                                onCompletion.accept(true);
                            }
                        }
                    });
                });
    }

    /**
     * Same UPDATE_USER_FLOW action as the one-argument overload, sent as a request whose result is
     * read as a DealBounty.
     */
    public Task<Promotion.DealBounty> tagPromotion(@NonNull String promotionId,
            @NonNull Consumer<Result<Promotion.DealBounty>> callback) {
        return reqTask(Promotion.DealBounty.class,
                callback,
                QueueAction.UPDATE_USER_FLOW,
                "promotionId", promotionId
        );
    }

    public void tagPromotion(String promotionId) {
        addToQueue(QueueAction.UPDATE_USER_FLOW, "promotionId", promotionId);
    }

    /**
     * Sends the card details to the edge API. The task succeeds with a null result when the body
     * reports success. Otherwise it fails with the body's message or, without one, "Call failed
     * with code: " plus the HTTP status.
     */
    public Task<NewCardInfo> tokenizeCreditCard(String userId, Card card) {
        Call<NewCardInfo> call = getServices().getEdgeAPI().addCard(userId, card.getName(), card.getNumber(), card.getExpMonth(), card.getExpYear(), card.getCvc());
        TaskCompletionSource<Void> taskResult = new TaskCompletionSource<>();
        call.enqueue(new Callback<NewCardInfo>() {
            @Override
            public void onFailure(@NotNull Call<NewCardInfo> call, @NotNull Throwable t) {
                taskResult.setException((Exception) t);
            }

            @Override
            public void onResponse(@NotNull Call<NewCardInfo> call, @NotNull Response<NewCardInfo> response) {
                NewCardInfo info = response.body();
                if (info != null && info.isSuccessful()) {
                    taskResult.setResult(null);
                } else {
                    taskResult.setException(new Exception(info != null && info.getMessage() != null ? info.getMessage() : "Call failed with code: " + response.code()));
                }
            }
        });

        return (Task<NewCardInfo>) (Task) taskResult.getTask();
    }

    /**
     * Empty IDs are ignored. The click is recorded with the current time and a duration field of 1
     * when opened and 2 otherwise.
     */
    public void trackPushNotificationClick(String pushId, boolean opened) {
        if (StringUtils.isNotEmpty(pushId)) {
            trackUserAction(UserActionType.CLICK, EntityType.PUSH_NOTIFICATION, pushId, System.currentTimeMillis(),
                    opened ? 1L : 2L);
        }
    }

    /**
     * Enum names are sent as strings, so renaming a constant changes what the server receives.
     */
    public void trackUserAction(@NonNull UserActionType verb, @NonNull EntityType entityType,
            String entityId, long timestamp, long duration) {
        Timber.d("trackUserAction uat[%s] et[%s] id[%s] aa[%d] d[%d]",
                verb.name(), entityType.name(), entityId, timestamp, duration);
        addToQueue(QueueAction.USER_ACTION, "verb", verb.name(), "objectType", entityType.name(), "objectId", entityId,
                "actedAt", timestamp, "duration", duration);
    }

    /**
     * The earn flag is sent as "set" and the comment as "note".
     */
    public void updateAccount(@NonNull User user, boolean earn, Reward reward,
            String comment) {
        addToQueue(QueueAction.UPDATE_ACCOUNT, "accountId", user.getId(), "set", earn,
                "reward", reward, "note", comment);
    }

    public void updateDevice(String deviceId, Device.DeviceStatus status,
            Device.DeviceOwnership ownership) {
        addToQueue(QueueAction.UPDATE_DEVICE, "deviceId", deviceId, "status",
                status, "ownership", ownership);
    }

    /**
     * Sends Locale.toString(), for example "en_US", while setMyLocale stores language tags such as
     * "en-US", so the two paths use different formats.
     */
    public void updateMyLocale(@NonNull Locale locale) {
        updateUserLocale(getMyUser(), locale);
    }

    /**
     * Changes the auth profile photo. After it succeeds, saveMyUser pushes the new URL to user
     * data and the queue. Failures and a signed-out state do nothing.
     */
    public void updateMyPicture(String pictureUrl) {
        FirebaseUser user = getServices().getCurrentUser();
        if (user == null) {
            return;
        }

        UserProfileChangeRequest request = new UserProfileChangeRequest.Builder()
                .setPhotoUri(Uri.parse(pictureUrl))
                .build();

        user.updateProfile(request).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                FirebaseUser firebaseUser = getServices().getCurrentUser();
                Timber.d("updateMyPicture to [%s], null updated user? %s", pictureUrl,
                        firebaseUser == null);
                if (firebaseUser != null) {
                    Timber.d("updateMyPicture saveMyUser to [%s]", pictureUrl);
                    saveMyUser(firebaseUser);
                }
            }
        });
    }

    /**
     * Uses getMyUser(), which can be null when signed out.
     */
    public void updateMyProfile(@NonNull String myDescription) {
        updateUserProfile(getMyUser(), myDescription);
    }

    /**
     * Returns early when every section is null. Otherwise only the given sections are merged into
     * the profile, so omitted sections keep their stored values.
     */
    public void updateMyWorkProfile(@Nullable UserProfile.BasicInfo basicInfo,
            @Nullable UserProfile.EducationExperience educationExperience,
            @Nullable UserProfile.WorkExperience workExperience,
            @Nullable UserProfile.Identity identity) {
        if (basicInfo == null && educationExperience == null && workExperience == null
                && identity == null) {
            return;
        }

        Map<String, Object> userProfile = new HashMap<>();

        if ((basicInfo != null)) {
            userProfile.put("basicInfo", basicInfo);
        }

        if (educationExperience != null) {
            userProfile.put("educationExperience", educationExperience);
        }

        if (workExperience != null) {
            userProfile.put("workExperience", workExperience);
        }

        if (identity != null) {
            userProfile.put("identity", identity);
        }

        // The same map goes to the profile node and, with null extra fields, to the queue.
        getUserProfileRef(getMyUser().getId()).updateChildren(userProfile);
        addToQueueMap(QueueAction.UPDATE_USER_PROFILE, null, userProfile);
    }

    public Task<Void> updateNotificationState(@NonNull EdgeApiData.UpdateNotificationRequest request,
            Consumer<Result<Void>> callback) {
        return addConsumer(
                toTask(getServices().getEdgeAPI().updateNotificationState(getMyUserId(), request)),
                callback);
    }

    /**
     * Convenience form that only logs the outcome.
     */
    public void updateNotificationState(@NonNull BaseSettings.NotificationType type,
            @NonNull BaseSettings.NotificationState state) {
        EdgeApiData.UpdateNotificationRequest request
                = new EdgeApiData.UpdateNotificationRequest(type.name(), state.name());
        updateNotificationState(request, result -> Timber.i("updateNotificationState result: %s",
                result.isError() ? result.getErrorMessage() : "success"));
    }

    /**
     * A null product is ignored. A quantity of zero removes the product. Any other value, for
     * example 3, updates quantity and updatedAt together in one write.
     */
    public void updateProductQuantity(@NonNull String shoppingCartId,
            @Nullable ShoppingCart.ProductInfo productInfo, int quantity) {
        if (productInfo == null) {
            return;
        }
        if (quantity == 0) {
            removeFromShoppingCart(shoppingCartId, productInfo);
        } else {
            Map<String, Object> updates = new HashMap<>();
            updates.put("updatedAt", System.currentTimeMillis());
            updates.put("quantity", quantity);
            getShoppingCartProductsInfo(shoppingCartId).getRef().child(productInfo.getId())
                    .updateChildren(updates);
        }
    }

    /**
     * Needs cached user data, because the new promotion state is computed from it by
     * markPromotion. The result is then written under promotionInfos/<promotionId>.
     */
    public void updatePromotionState(String promotionId, boolean displayed, boolean cancelled) {
        if (myUserData == null) {
            return;
        }
        UserData.PromotionInfo promotionState = myUserData.markPromotion(promotionId, displayed, cancelled);
        getMyUserDataRef().child("promotionInfos").child(promotionId).setValue(promotionState);
    }

    /**
     * Applies the change to the shared settings first, so the look-and-feel refresh and the change
     * event both see the updated values.
     */
    void updateSettings(SettingsChangeEvent.Reason reason, Consumer<Settings> updater) {
        updater.accept(settings);
        IconsUtils.refreshLookAndFeel(getContext(), reason);
        getServices().postSettingsChangeEvent(reason);
    }

    /**
     * Queues the block change and mirrors it in the BLOCK social state. Unblocking removes the
     * node.
     */
    public void updateUserBlock(@NonNull User user, boolean blocked) {
        addToQueue(QueueAction.BLOCK_USER, "blockedUserId", user.getId(), "block",
                blocked);
        changeSocialActionState(user, UserSocial.SocialActionType.BLOCK,
                blocked ? new UserSocial(System.currentTimeMillis(), true) : null);
    }

    public void updateUserLocale(@NonNull User user, @NonNull Locale locale) {
        addToQueue(QueueAction.UPDATE_USER, "userId", user.getId(), "locale", locale.toString());
    }

    /**
     * Writes the avatar directly only for the signed-in user's own record. For other users the
     * change goes through the queue alone.
     */
    public void updateUserPicture(@NonNull User user, String pictureUrl) {
        if (isMe(user)) {
            getUserRef(user.getId()).child("avatar").setValue(pictureUrl);
        }
        addToQueue(QueueAction.UPDATE_USER, "userId", user.getId(), "avatar", pictureUrl);
    }

    /**
     * Merges the description into the profile node and queues it for the server.
     */
    public void updateUserProfile(@NonNull User user, @NonNull String description) {
        HashMap<String, Object> updateData = new HashMap<>();
        updateData.put("description", description);
        Timber.i("updateUserProfile with: %s", updateData);
        getUserProfileRef(user.getId()).updateChildren(updateData);
        addToQueue(QueueAction.UPDATE_USER, "userId", user.getId(), "description",
                description);
    }

    public Task<Void> useUserTicket(@NonNull String ticketId,
            @NonNull EdgeApiData.UseUserTicketRequest request, Consumer<Result<Void>> callback) {
        return addConsumer(
                toTask(getServices().getEdgeAPI().useUserTicket(ticketId, request)),
                callback);
    }

    public Task<EdgeApiData.ValidateAddressResult> validateAddress(@NonNull UserData.Address address,
            @NonNull Consumer<Result<EdgeApiData.ValidateAddressResult>> callback) {
        return addConsumer(toTask(getServices().getEdgeAPI().validateAddress(address)), callback);
    }

    public Task<Void> validateUserTicket(@NonNull String ticketId,
            @NonNull EdgeApiData.ValidateUserTicketRequest request, Consumer<Result<Void>> callback) {
        return addConsumer(
                toTask(getServices().getEdgeAPI().validateUserTicket(ticketId, request)), callback);
    }

    /**
     * Thrown by ensureAuthenticatedUser. The message "not-logged-in" is its only content.
     */
    public static class NotAuthenticatedException extends ValidationException {

        public NotAuthenticatedException() {
            super("not-logged-in");
        }
    }
}
