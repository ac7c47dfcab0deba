/*
 * Turns action strings, app-link URIs, push-notification data and Branch deep-link info into Route
 * objects. getRoute tries an app link first, then a list definition, then a web view.
 * getRouteByAppLink first matches the whole path against the Route constants, then parses path
 * segments for orders, chats, bounties, responses, promotions and profiles, and uses the URI
 * fragment to pick a screen part. Optional FcmData can change the bounty type or send profile
 * links to the identity or company screens. Any input that matches nothing yields null, and the
 * bulletin reaches a connection-types route only if setBulletin was called first.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.account.AccountFragment;
import co.fenlafen.android.model.AlertType;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Bulletin;
import co.fenlafen.android.model.FcmData;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.payment.PaymentActivity;
import co.fenlafen.android.profile.FriendProfileActivity;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BranchUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ObjectUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class Router {
    
    @NonNull
    private final Context context;
    /**
     * Mutable and null until setBulletin is called; it is read only when a "/my/connection_types"
     * link is routed.
     */
    private Bulletin bulletin;
    
    public Router(@NonNull Context context) {
        Objects.requireNonNull(context, "context is marked non-null but is null");
        this.context = context;
    }
    
    /**
     * The ten match alert types map to MATCH; null data and every other alert type map to NONE.
     */
    private Bounty.BountyType identifyBountyType(FcmData fcmData) {
        if(fcmData == null) return Bounty.BountyType.NONE;
        switch(fcmData.getAlertTypeAsEnum()) {
            case MATCH_FINISHED:
            case MATCH_HALF_TIME_BREAK:
            case MATCH_MY_TEAM_GOAL:
            case MATCH_MY_TEAM_OWN_GOAL:
            case MATCH_OTHER_TEAM_GOAL:
            case MATCH_OTHER_TEAM_OWN_GOAL:
            case MATCH_PENALTY:
            case MATCH_RED_CARD:
            case MATCH_SECOND_HALF_STARTED:
            case MATCH_STARTED:
                return Bounty.BountyType.MATCH;
            default:
                return Bounty.BountyType.NONE;
        }
    }
    
    /**
     * The scheme must equal the app_link_scheme string resource or the literal "app",
     * case-sensitively; a URI without a scheme gives false.
     */
    public static boolean isAppLink(Context context, Uri uri) {
        if(uri == null) {
            return false;
        } else {
            String scheme = uri.getScheme();
            return StringUtils.equalsAny(scheme, context.getString(R.string.app_link_scheme), "app");
        }
    }
    
    public Bulletin getBulletin() {
        return this.bulletin;
    }
    
    @NonNull
    public Context getContext() {
        return this.context;
    }
    
    @NonNull
    public Route getDefaultRoute() {
        return new StreamRoute(this.context);
    }
    
    @Nullable
    public Route getRoute(@Nullable String action) {
        if(StringUtils.isEmpty(action)) return null;
        Uri uri = Uri.parse(action);
        if(Router.isAppLink(this.context, uri)) return this.getRouteByAppLink(uri, null);
        final Lists.ListDef listDef = ListManager.getListDefFromAction(this.getContext(), action);
        if(listDef != null) return new ListDefRoute(this.getContext(), listDef);
        if(AppUtil.canOpenInWebView(action)) return new WebviewRoute(this.getContext(), uri);
        return null;
    }
    
    @Nullable
    public Route getRouteByAppLink(@NonNull Uri uri, @Nullable FcmData fcmData) {
        // Missing segments become "", so the checks below can compare strings without size or null
        // checks.
        final List<String> paths = ObjectUtil.firstNonNull(uri.getPathSegments(), Collections.emptyList());
        final String parentPath = paths.size() > 0 ? paths.get(0) : "";
        final String childPath = paths.size() > 1 ? paths.get(1) : "";
        final String grandchildPath = paths.size() > 2 ? paths.get(2) : "";
        final String greatGrandchildPath = paths.size() > 3 ? paths.get(3) : "";
        // Example: "/my/account/" becomes "/my/account" and matches the constant; a URI with no
        // path becomes "".
        final String path = StringUtils.removeEnd(StringUtils.defaultString(uri.getPath(), ""), "/");
        final String hash = StringUtils.defaultString(uri.getFragment(), "");
        // Cases that return finish routing here; a break, including an unknown hash on the account
        // or payment links, falls through to the segment parsing below.
        switch(path) {
            case Route.HOME:
                return this.getDefaultRoute();
            case Route.SUPPORT_CHAT:
                return new SupportRoute(this.context, null);
            case Route.INVITE:
                return new InviteRoute(this.context);
            case Route.TEAM_SENT:
            case Route.MY_BOUNTIES:
            case Route.MY_SENT:
                return new SentItemsRoute(this.context);
            case Route.TEAM_GROUPS:
                return new GroupsRoute(this.context);
            case Route.TEAM_LEADERBOARD:
                return new LeaderboardRoute(this.context);
            case Route.MY_ACCOUNT:
                // "#cash_out" opens the cash-out part, an empty hash opens the account itself, and
                // any other hash breaks out of the switch.
                switch(hash) {
                    case "":
                        return new AccountRoute(this.context, AccountFragment.Parts.ACCOUNT);
                        
                    case "cash_out":
                        return new AccountRoute(this.context, AccountFragment.Parts.CASH_OUT);
                }
                break;
            case Route.MY_IDENTITY:
                return new IdentityRoute(this.context, AlertType.NONE);
            case Route.MY_NOTIFICATIONS:
                return new NotificationsRoute(this.context);
            case Route.MY_PAYMENT:
                // "#new" opens the new-payment part, an empty hash opens the list, and any other
                // hash breaks out of the switch.
                switch(hash) {
                    case "":
                        return new PaymentRoute(this.context, PaymentActivity.Parts.LIST);
                        
                    case "new":
                        return new PaymentRoute(this.context, PaymentActivity.Parts.NEW);
                }
                break;
            case Route.MY_SETTINGS:
                return new SettingsRoute(this.context);
            case Route.MY_STREAM:
                return new StreamRoute(this.context);
            case Route.TEAM_DEVICES:
                return new DevicesRoute(this.context);
            case Route.MY_WORK_PROFILE:
                return new WorkProfileRoute(this.context);
            case Route.MY_CONNECTION_TYPES:
                return new ConnectionTypesRoute(this.context, this.bulletin);
            case Route.PASSPORT:
                return new PassportRoute(this.context);
            case Route.MY_VALIDATE_PHONE:
                // Only the exact query value "true" turns the intro on; a missing value, "True" or
                // "1" gives false.
                return new PhoneValidationRoute(this.context, "true".equals(uri.getQueryParameter("showIntro")));
            case Route.LEGAL_LICENCES:
                return new LegalRoute(this.context, LegalRoute.Part.LICENSES);
            case Route.LEGAL_PRIVACY:
                return new LegalRoute(this.context, LegalRoute.Part.PRIVACY);
            case Route.LEGAL_TERMS:
                return new LegalRoute(this.context, LegalRoute.Part.TERMS);
            case Route.APP_UPDATE:
                return new AppUpdateRoute(this.context);
            default:
                break;
        }
        // Example: "/team/orders/42" gives bounty id "42". Plain "/team/orders" is skipped by the
        // length check so that substring never throws.
        if(path.startsWith(Route.TEAM_ORDERS) && path.length() > Route.TEAM_ORDERS.length() + 1) {
            final String bountyId = path.substring(Route.TEAM_ORDERS.length() + 1);
            return new RxOrderRoute(this.context, bountyId);
        }
        // The room id comes from the second segment or, failing that, from the "roomId" query.
        // Example: "/chats?roomId=7" gives ChatRoute "7", and plain "/chats" gives the chat list.
        if(parentPath.equals("chats")) {
            String id = StringUtils.isEmpty(childPath) ? uri.getQueryParameter("roomId") : childPath;
            return StringUtils.isEmpty(id) ? new ChatsRoute(this.context) : new ChatRoute(this.context, id, null);
        } else if(parentPath.equals("bounties")) {
            if(StringUtils.isNotEmpty(childPath)) {
                // Trimmed so that stray spaces in the link are not kept in the id.
                String bountyId = childPath.trim();
                // Example: "/bounties/b1#edit" opens the edit part, while "#details", an empty
                // hash or any other hash opens details; the bounty type comes from the alert type
                // in fcmData.
                if(StringUtils.isEmpty(grandchildPath)) {
                    switch(hash) {
                        case "edit":
                            return new BountyRoute(this.context, bountyId, this.identifyBountyType(fcmData), BountyRoute.Part.EDIT);
                            
                        case "":
                        case "details":
                        default:
                            return new BountyRoute(this.context, bountyId, this.identifyBountyType(fcmData), BountyRoute.Part.DETAILS);
                    }
                }
                // "/bounties/b1/responses" opens the bounty's details, and
                // "/bounties/b1/responses/r2" opens response "r2" with its bounty id attached,
                // whatever the hash.
                if(StringUtils.equals(grandchildPath, "responses")) {
                    if(StringUtils.isEmpty(greatGrandchildPath)) {
                        return new BountyRoute(this.context, bountyId, this.identifyBountyType(fcmData), BountyRoute.Part.DETAILS);
                    }
                    String remindableResponseId = greatGrandchildPath.trim();
                    return new ResponseRoute(
                            this.context,
                            bountyId,
                            remindableResponseId,
                            ResponseRoute.Part.DETAILS
                    );
                }
                // For any other third segment, the fourth segment is handed to
                // Bounty.BountyType.asEnum to choose the type, and the third segment itself is
                // ignored.
                return new BountyRoute(this.context, bountyId, Bounty.BountyType.asEnum(greatGrandchildPath), BountyRoute.Part.DETAILS);
            }
            // With no bounty id, an empty hash opens sent items, "#new" opens a new bounty, and
            // any other hash reaches the final null.
            switch(hash) {
                case "":
                    return new SentItemsRoute(this.context);
                    
                case "new":
                    return new NewBountyRoute(this.context, null);
            }
        } else if(parentPath.equals("responses")) {
            // Without a response id only an empty hash routes, to sent items. With an id, "#edit"
            // opens the edit part, an empty hash or "#details" opens details, and any other hash
            // gives null. The route gets no bounty id on this path.
            if(StringUtils.isEmpty(childPath)) {
                if(hash.equals("")) return new SentItemsRoute(this.context);
            } else {
                String responseId = childPath.trim();
                switch(hash) {
                    case "":
                    case "details":
                        return new ResponseRoute(this.context, null, responseId, ResponseRoute.Part.DETAILS);
                        
                    case "edit":
                        return new ResponseRoute(this.context, null, responseId, ResponseRoute.Part.EDIT);
                }
            }
        } else if("promotions".equals(parentPath)) return new PromotionRoute(this.context, childPath);
        else if(parentPath.equals("profiles") && StringUtils.isNotEmpty(childPath)) {
            if(childPath.equals("group")) {
                // The group or company id is the third segment and may be "" if it is absent.
                return new GroupProfileRoute(this.context, grandchildPath, GroupProfileRoute.Part.GROUP);
            } else if(childPath.equals("company")) {
                // A NO_ADDRESS alert opens the company profile in its no-address part; any other
                // or absent data opens the plain company part.
                return fcmData != null && fcmData.getAlertTypeAsEnum() == AlertType.NO_ADDRESS ? new GroupProfileRoute(
                        this.context,
                        grandchildPath,
                        GroupProfileRoute.Part.COMPANY_NO_ADDRESS
                ) : new GroupProfileRoute(
                        this.context,
                        grandchildPath,
                        GroupProfileRoute.Part.COMPANY
                );
            } else {
                // Show the identity activity for KYC alert types.
                if(fcmData != null) {
                    final AlertType type = fcmData.getAlertTypeAsEnum();
                    // The two KYC alert types take priority over the profile id in the link.
                    switch(type) {
                        case KYC_PENDING_DOCUMENTS:
                        case KYC_DOCUMENTS_REQUIRED:
                            return new IdentityRoute(this.context, type);
                    }
                }
                // Otherwise show passed profile or my profile.
                final String targetProfileId = StringUtils.equals(childPath, "me")
                        ? "" : childPath;
                // The user service is asked only when the id is non-empty, and a link to the
                // user's own id opens MyProfileRoute whatever the hash.
                if(StringUtils.isEmpty(targetProfileId) || Services.get()
                                                                   .getUserService()
                                                                   .isMe(targetProfileId)) {
                    return new MyProfileRoute(this.context);
                } else {
                    // The hash picks both the friend-profile part and a fixed notification id; an
                    // unknown or empty hash opens the main profile with PROFILE_MAIN.
                    switch(hash) {
                        case "block":
                            return new FriendProfileRoute(
                                    this.context,
                                    targetProfileId,
                                    FriendProfileActivity.Parts.BLOCK,
                                    NotificationIds.PROFILE_BLOCK.getId()
                            );
                            
                        case "endorse":
                            return new FriendProfileRoute(
                                    this.context,
                                    targetProfileId,
                                    FriendProfileActivity.Parts.ENDORSE,
                                    NotificationIds.PROFILE_ENDORSE.getId()
                            );
                            
                        case "report":
                            return new FriendProfileRoute(
                                    this.context,
                                    targetProfileId,
                                    FriendProfileActivity.Parts.REPORT,
                                    NotificationIds.PROFILE_REPORT.getId()
                            );
                            
                        case "send_bounty":
                            return new FriendProfileRoute(
                                    this.context,
                                    targetProfileId,
                                    FriendProfileActivity.Parts.SEND_BOUNTY,
                                    NotificationIds.PROFILE_SEND.getId()
                            );
                            
                        default:
                            return new FriendProfileRoute(
                                    this.context,
                                    targetProfileId,
                                    FriendProfileActivity.Parts.NONE,
                                    NotificationIds.PROFILE_MAIN.getId()
                            );
                    }
                }
            }
        }
        // Reached by unmatched paths and by the branches above that fall out without returning.
        return null;
    }
    
    @Nullable
    public Route getRouteByAppLink(@Nullable String url, @Nullable FcmData fcmData) {
        // A null URL gives the default stream route, while a non-null URL whose scheme is not an
        // app link gives null.
        if(url == null) return this.getDefaultRoute();
        Uri uri = Uri.parse(url);
        return Router.isAppLink(this.context, uri) ? this.getRouteByAppLink(uri, fcmData) : null;
    }
    
    @Nullable
    public Route getRouteByDeeplink(@NonNull BranchUtil.BranchInfo branchInfo) {
        String feature = branchInfo.getFeature();
        boolean animate = branchInfo.isFirstInstall();
        String message = branchInfo.getMessage();
        String inviterId = branchInfo.getSharerId();
        Bounty bounty = branchInfo.getBounty();
        if(TextUtils.isEmpty(feature))
            if(bounty != null) {
                switch(bounty.getTypeAsEnum()) {
                    case TALENT_RECOMMENDATION:
                        feature = "recommendation";
                        break;
                        
                    default:
                        feature = "share";
                        break;
                }
            } else if(!TextUtils.isEmpty(inviterId)) {
                feature = "invite";
            }
        if(!TextUtils.isEmpty(feature)) {
            switch(feature) {
                case "share":
                    return new ShareeRoute(this.context, inviterId, bounty, animate, message);
                    
                case "invite":
                    return new InviteeRoute(this.context, inviterId, animate);
                    
                case "recommendation":
                    return new RecommendationRoute(this.context, inviterId, bounty, animate, message);
                    
                case "promotion":
                    // Returns null, without trying the link below, when the user service says the
                    // promotion should not be shown.
                    String promoId = branchInfo.getPromotionId();
                    return Services.get()
                                   .getUserService()
                                   .shouldShowPromotion(promoId, true)
                            ? new PromotionRoute(this.context, promoId)
                            : null;
            }
        }
        // Reached when no feature is known or matched; the Branch params are converted into
        // FcmData so that alert-type rules in getRouteByAppLink still apply.
        final String link = branchInfo.getLink();
        if(!TextUtils.isEmpty(link))
            return this.getRouteByAppLink(
                    link, BundleUtil.mapToObject(
                            branchInfo.getParams(),
                            FcmData.class
                    )
            );
        return null;
    }
    
    @Nullable
    public Route getRouteByType(@NonNull String type, @Nullable FcmData fcmData) {
        return null;
    }
    
    @Nullable
    public Route getRouteByTypeOrAppLink(@Nullable String type, @Nullable String link, @Nullable FcmData fcmData) {
        Route route = null;
        if(!TextUtils.isEmpty(type)) route = this.getRouteByType(type, fcmData);
        if(route != null) return route;
        if(!TextUtils.isEmpty(link)) route = this.getRouteByAppLink(link, fcmData);
        return route;
    }
    
    @NonNull
    public Route getStartupRoute() {
        return new StartupRoute(this.context);
    }
    
    /**
     * Set this before routing "/my/connection_types" links, since ConnectionTypesRoute receives
     * whatever value is stored at that time.
     */
    public void setBulletin(Bulletin bulletin) {
        this.bulletin = bulletin;
    }
    
}
