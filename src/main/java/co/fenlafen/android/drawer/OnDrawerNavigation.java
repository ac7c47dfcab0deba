/*
 * Builds the navigation drawer's handler for one activity. onItemSelected maps each drawer item to
 * a single action: starting a screen or route, showing a dialog, asking for a permission, opening
 * a web page, or signing out. onCustomSelected turns a path into a Route through a Router. It
 * shows an error toast when no route matches. An optional helper supplies the view used for the
 * profile transition and may take over a route before it starts standalone.
 */
package co.fenlafen.android.drawer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.analytics.AnalyticsActivity;
import co.fenlafen.android.bounty.BaseCreateActivity;
import co.fenlafen.android.groups.GroupsActivity;
import co.fenlafen.android.groups.TeamActivity;
import co.fenlafen.android.jobs.ApplicantsActivity;
import co.fenlafen.android.leaderboard.LeaderboardActivity;
import co.fenlafen.android.model.User;
import co.fenlafen.android.payment.PaymentActivity;
import co.fenlafen.android.profile.GroupProfileActivity;
import co.fenlafen.android.profile.MyProfileActivity;
import co.fenlafen.android.routing.LegalRoute;
import co.fenlafen.android.routing.PaymentRoute;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.routing.SettingsRoute;
import co.fenlafen.android.search.SearchActivity;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.GlobalMarketplaceActivity;
import co.fenlafen.android.shop.OrdersListActivity;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.SingleFragActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import timber.log.Timber;

/**
 * The two callbacks the drawer fires: one for its fixed items and one for free-form paths.
 */
public interface OnDrawerNavigation {
    void onItemSelected(AppDrawer.DrawerItem item);

    void onCustomSelected(String path);

    /**
     * Lets the host screen take part in navigation; create accepts null for it.
     */
    interface DrawerInteractionHelper {
        /**
         * Returning true means the host has handled the route itself, and the route is then not
         * started standalone.
         */
        boolean canHandleRoute(Route route);

        /**
         * May return null. The result goes straight to MyProfileActivity.startActivity.
         */
        @Nullable
        View getProfileAnimationView();
    }

    /**
     * The returned handler keeps both the activity and the helper, so every action starts from
     * that one activity.
     */
    static OnDrawerNavigation create(BaseActivity activity, @Nullable DrawerInteractionHelper helper) {
        return new OnDrawerNavigation() {

            @Override
            public void onItemSelected(AppDrawer.DrawerItem item) {
                // The switch has no default, so any item not listed here does nothing.
                switch (item) {
                    case REFERRAL_CODE:
                        AppUtil.addReferralCode(activity);
                        break;
                    case INVITE_AND_EARN:
                    case INVITE:
                        AppUtil.invite(activity);
                        break;
                    // This item only writes a log line.
                    case INVITE_CONTACTS:
                        Timber.i("invite contacts");
                        break;
                    case FIND_FRIENDS:
                        // If the contacts permission is already granted, nothing else happens
                        // here.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            // When the system says a rationale should be shown, a dialog explains
                            // the request first and asks for the permission only after OK is
                            // pressed. Otherwise the request goes out at once.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                                new MaterialDialog.Builder(activity)
                                        .content(R.string.permission_contacts_rationale)
                                        .positiveText(android.R.string.ok)
                                        .onPositive((dialog, which) ->
                                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 20))
                                        .show();
                            } else {
                                // Both paths use request code 20, so the activity's permission
                                // result handler sees the same code either way.
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 20);
                            }
                        }
                        break;
                    case FACEBOOK_LIKE: {
                        // Opens the page through an ACTION_VIEW intent, so whichever app handles
                        // the link is chosen by the system.
                        final Intent fbIntent = new Intent(Intent.ACTION_VIEW);
                        fbIntent.setData(Uri.parse("https://www.facebook.com/ExampleApp/"));
                        activity.startActivity(fbIntent);
                        break;
                    }
                    case TWITTER_FOLLOW: {
                        // The braces give each case its own scope, which lets this case declare
                        // fbIntent again.
                        final Intent fbIntent = new Intent(Intent.ACTION_VIEW);
                        fbIntent.setData(Uri.parse("https://twitter.com/ExampleApp"));
                        activity.startActivity(fbIntent);
                        break;
                    }
                    case FEEDBACK:
                        // Opens the support chat with all three extra arguments null.
                        AppUtil.openSupportChatFor(activity, null, null, null);
                        break;
                    case TERMS:
                        new LegalRoute(activity, LegalRoute.Part.TERMS).startActivity();
                        break;
                    case PRIVACY:
                        new LegalRoute(activity, LegalRoute.Part.PRIVACY).startActivity();
                        break;
                    case LICENCES:
                        new LegalRoute(activity, LegalRoute.Part.LICENSES).startActivity();
                        break;
                    case NEW:
                        // The create flow starts with REQ_CODE_CREATE_BOUNTY, so its result comes
                        // back to this activity under that code.
                        BaseCreateActivity.handleCreateClick(activity, null, BaseCreateActivity.REQ_CODE_CREATE_BOUNTY);
                        break;
                    case SENT:
                        SingleFragActivity.startWithContent(activity, SingleFragActivity.Content.SENT);
                        break;
                    case CHATS:
                        SingleFragActivity.startWithContent(activity, SingleFragActivity.Content.CHAT);
                        break;
                    case SIGN_OUT:
                        // finish is passed as the callback, so the activity closes only when
                        // signOut invokes it.
                        AppUtil.signOut(activity, activity::finish);
                        break;
                    case ORDER_HISTORY:
                        // The same list screen opens with true here and with false for
                        // RECEIVED_ORDERS.
                        OrdersListActivity.startActivity(activity, true);
                        break;
                    case APPLICANTS:
                        ApplicantsActivity.startActivity(activity);
                        break;
                    case PAYMENT:
                        new PaymentRoute(activity, PaymentActivity.Parts.LIST).startActivity();
                        break;
                    case MY_PROFILE:
                        // Without a helper, null is passed as the animation view.
                        MyProfileActivity.startActivity(activity, helper != null ? helper.getProfileAnimationView() : null);
                        break;
                    case MY_ACCOUNT:
                        SingleFragActivity.startWithContent(activity, SingleFragActivity.Content.ACCOUNT);
                        break;
                    case COMPANY_PROFILE:
                        // The company from the user service is passed on as it is, without a check
                        // here.
                        GroupProfileActivity.openCompanyProfile(activity, Services.get().getUserService().getMyCompany());
                        break;
                    case DEVICES:
                        SingleFragActivity.startWithContent(activity, SingleFragActivity.Content.DEVICES);
                        break;
                    case SEARCH:
                        SearchActivity.startActivity(activity);
                        break;
                    case GLOBAL_MARKETPLACE:
                        GlobalMarketplaceActivity.startActivity(activity);
                        break;
                    case RECEIVED_ORDERS:
                        OrdersListActivity.startActivity(activity, false);
                        break;
                    case LEADERBOARD:
                        LeaderboardActivity.startActivity(activity);
                        break;
                    case INFLUENCERS: {
                        // A screen opens only when the user data has a non-null influencers value;
                        // otherwise the tap does nothing.
                        User influencers = Services.get().getUserService().getMyUserDataOpt().getInfluencers();
                        if (influencers != null)
                            TeamActivity.startActivity(activity, influencers);
                        break;
                    }
                    case ANALYTICS:
                        AnalyticsActivity.startActivity(activity);
                        break;
                    case DEALS:
                        SingleFragActivity.startWithContent(activity, SingleFragActivity.Content.DEALS);
                        break;
                    case SETTINGS:
                        new SettingsRoute(activity).startActivity();
                        break;
                    case GROUPS:
                        GroupsActivity.startActivity(activity);
                        break;
                }
            }

            @Override
            public void onCustomSelected(String path) {
                // A new Router is built for each path, from this activity.
                final Router router = new Router(activity);
                final Route route = router.getRoute(path);
                // Logs the path and the resolved route, which is null when nothing matched.
                Timber.i("onCustom: %s -> %s", path, route);
                if (route != null) {
                    // the helper gets the first chance to handle the route in place
                    if (helper != null && helper.canHandleRoute(route))
                        return;
                    // Reached only when there is no helper or the helper declined the route.
                    route.startStandalone();
                } else
                    Salute.error(activity, activity.getString(R.string.lbl_failed_to_handle_frm, path), Toast.LENGTH_SHORT).show();
            }
        };
    }

}
