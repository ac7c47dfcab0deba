/*
 * Defines what every navigation target must provide: an app path, an intent, a fragment, a pending
 * intent, notification id and icons, and ways to start its screen. The string constants are the
 * app-link paths that Router compares against the path of an incoming URI.
 */
package co.fenlafen.android.routing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.home.MainPart;

public interface Route {
    
    /**
     * Router compares the whole link path with these constants exactly and case-sensitively, after
     * it strips one trailing slash.
     */
    String HOME = "/home";
    String MY_ACCOUNT = "/my/account";
    String MY_BOUNTIES = "/my/bounties";
    String MY_CONNECTION_TYPES = "/my/connection_types";
    String MY_IDENTITY = "/my/identity";
    String MY_NOTIFICATIONS = "/my/notifications";
    String MY_PAYMENT = "/my/payment";
    String MY_SENT = "/my/sent";
    String MY_SETTINGS = "/my/settings";
    String MY_STREAM = "/my/stream";
    String MY_VALIDATE_PHONE = "/my/validate_phone";
    String MY_WORK_PROFILE = "/my/work_profile";
    String CHATS = "/chats";
    String EMPLOYEES = "/employees";
    String MARKET_GLOBAL = "/market/global";
    String PASSPORT = "/passport";
    String SUPPORT_CHAT = "/support/chat";
    String INVITE = "/invite";
    String PROFILES = "/profiles";
    String TEAM_DEVICES = "/team/devices";
    String TEAM_GROUPS = "/team/groups";
    String TEAM_LEADERBOARD = "/team/leaderboard";
    /**
     * Unlike the other constants, this one is matched as a prefix, followed by "/" and a bounty
     * id.
     */
    String TEAM_ORDERS = "/team/orders";
    String TEAM_SENT = "/team/sent";
    /**
     * The constant's name is spelled "LICENCES", but matching uses only the "/legal/licenses"
     * value.
     */
    String LEGAL_LICENCES = "/legal/licenses";
    String LEGAL_PRIVACY = "/legal/privacy";
    String LEGAL_TERMS = "/legal/terms";
    String APP_UPDATE = "/app/update";
    
    Uri getActionUri(Context context);
    
    String getAppPath();
    
    Context getContext();
    
    Fragment getFragment();
    
    Intent getIntent();
    
    /**
     * Null means the route has no large icon.
     */
    @Nullable
    String getLargeIconUrl();
    
    MainPart getMainPart();
    
    int getNotificationId();
    
    PendingIntent getPendingIntent(String action);
    
    /**
     * Null means the route has no small icon resource.
     */
    @Nullable
    Integer getSmallIconRes();
    
    void startActivity();
    
    void startActivity(Runnable runnable);
    
    void startActivity(boolean standalone);
    
    void startStandalone();
    
}
