/*
 * Checks how Router maps app-link URIs to typed routes. route prefixes each path with the app's
 * scheme and a host, and as asserts the exact route class before casting. A null route fails as
 * unless null was expected, and those cases use assertNull instead. alert builds notification data
 * that carries only an alert type name; it is passed where the route depends on the notification
 * that opened the link. The tests cover chats, bounties, responses, promotions, profiles and fixed
 * screens, as well as links that must give null.
 */
package co.fenlafen.android.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import co.fenlafen.android.R;
import co.fenlafen.android.account.AccountFragment;
import co.fenlafen.android.model.AlertType;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.FcmData;
import co.fenlafen.android.profile.FriendProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * App-link parsing of {@link Router}. The "/profiles/{id}" case asks the user service whether the id
 * is the signed-in user's, so the app's own test application (empty database, nobody signed in)
 * runs here.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /**
     * Rebuilt before each test from the Robolectric application, so no router state carries over
     * between tests.
     */
    private Context context;
    private Router router;
    private String scheme;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        router = new Router(context);
        // The scheme is read from resources, so these links follow the scheme that the app is
        // configured to accept.
        scheme = context.getString(R.string.app_link_scheme);
    }

    private Route route(String pathAndHash, FcmData fcmData) {
        // The host is fixed and never varied; only the path, query and hash after it change the
        // route.
        return router.getRouteByAppLink(Uri.parse(scheme + "://host" + pathAndHash), fcmData);
    }

    private static <T> T as(Class<T> type, Route route) {
        // assertSame on the classes demands the exact class, so a subclass of the expected route
        // fails; a null route compares null with the class and fails as well.
        assertSame(type, route == null ? null : route.getClass());
        return type.cast(route);
    }

    private static FcmData alert(AlertType type) {
        // Only the alert type is set, as its enum name, which is all these tests vary.
        FcmData data = new FcmData();
        data.setAlertType(type.name());
        return data;
    }

    @Test
    public void isAppLinkAcceptsOnlyTheAppSchemeAndApp() {
        // Both the configured scheme and app are accepted, while an https link, a relative path
        // and null are not.
        assertTrue(Router.isAppLink(context, Uri.parse(scheme + "://host/chats")));
        assertTrue(Router.isAppLink(context, Uri.parse("app://host/chats")));
        assertFalse(Router.isAppLink(context, Uri.parse("https://host/chats")));
        assertFalse(Router.isAppLink(context, Uri.parse("/chats")));
        assertFalse(Router.isAppLink(context, null));
        // The string form parses only app links; null gives the default route.
        assertNull(router.getRouteByAppLink("https://host/chats", null));
        as(StreamRoute.class, router.getRouteByAppLink((String) null, null));
    }

    @Test
    public void chatLinks() {
        as(ChatsRoute.class, route("/chats", null));
        as(ChatsRoute.class, route("/chats/", null));
        // The segment after chats is the room id, and a trailing slash alone still gives the chat
        // list.
        assertEquals("42", as(ChatRoute.class, route("/chats/42", null)).getRoomId());
        // A roomId opens that chat; a chat id in the path wins over it.
        assertEquals("r7", as(ChatRoute.class, route("/chats?roomId=r7", null)).getRoomId());
        assertEquals("42", as(ChatRoute.class, route("/chats/42?roomId=r7", null)).getRoomId());
    }

    @Test
    public void bountyLinks() {
        // A bare bounty link opens the details, with no bounty type known.
        BountyRoute details = as(BountyRoute.class, route("/bounties/b1", null));
        assertEquals("b1", details.getBountyId());
        assertEquals(BountyRoute.Part.DETAILS, details.getPart());
        assertEquals(Bounty.BountyType.NONE, details.getBountyType());

        BountyRoute edit = as(BountyRoute.class, route("/bounties/b1#edit", null));
        assertEquals("b1", edit.getBountyId());
        assertEquals(BountyRoute.Part.EDIT, edit.getPart());
        // An unknown hash falls back to the details here rather than giving null, unlike the
        // response links below.
        assertEquals(BountyRoute.Part.DETAILS, as(BountyRoute.class, route("/bounties/b1#other", null)).getPart());
        // Match alerts make a MATCH bounty, other alerts NONE.
        assertEquals(Bounty.BountyType.MATCH,
                as(BountyRoute.class, route("/bounties/b1", alert(AlertType.MATCH_STARTED))).getBountyType());
        assertEquals(Bounty.BountyType.NONE,
                as(BountyRoute.class, route("/bounties/b1", alert(AlertType.NO_ADDRESS))).getBountyType());

        // responses as the third segment plus a fourth gives a response route with both ids;
        // without the fourth it stays a bounty details route.
        ResponseRoute nested = as(ResponseRoute.class, route("/bounties/b1/responses/r1", null));
        assertEquals("b1", nested.getBountyId());
        assertEquals("r1", nested.getResponseId());
        assertEquals(BountyRoute.Part.DETAILS, as(BountyRoute.class, route("/bounties/b1/responses", null)).getPart());
        // Another third segment: the fourth names the bounty type.
        assertEquals(Bounty.BountyType.QUESTION,
                as(BountyRoute.class, route("/bounties/b1/x/question", null)).getBountyType());

        // Without an id, the bounties path gives the sent items, #new gives the new-bounty screen,
        // and an unknown hash gives null.
        as(SentItemsRoute.class, route("/bounties", null));
        as(NewBountyRoute.class, route("/bounties#new", null));
        assertNull(route("/bounties#other", null));
    }

    @Test
    public void responseAndPromotionLinks() {
        ResponseRoute details = as(ResponseRoute.class, route("/responses/r1", null));
        // A response reached by its own path carries no bounty id.
        assertNull(details.getBountyId());
        assertEquals("r1", details.getResponseId());
        assertEquals(ResponseRoute.Part.DETAILS, details.getPart());
        assertEquals(ResponseRoute.Part.EDIT, as(ResponseRoute.class, route("/responses/r1#edit", null)).getPart());
        assertNull(route("/responses/r1#other", null));
        as(SentItemsRoute.class, route("/responses", null));

        assertEquals("p1", as(PromotionRoute.class, route("/promotions/p1", null)).getPromotionId());
    }

    @Test
    public void profileLinks() {
        // me opens the user's own profile rather than a friend's profile with that id.
        as(MyProfileRoute.class, route("/profiles/me", null));

        // The second segment picks the part: group gives GROUP, company gives COMPANY, and a
        // NO_ADDRESS alert turns a company link into COMPANY_NO_ADDRESS.
        GroupProfileRoute group = as(GroupProfileRoute.class, route("/profiles/group/g1", null));
        assertEquals("g1", group.getGroupId());
        assertEquals(GroupProfileRoute.Part.GROUP, group.getPart());
        assertEquals(GroupProfileRoute.Part.COMPANY,
                as(GroupProfileRoute.class, route("/profiles/company/c1", null)).getPart());
        assertEquals(GroupProfileRoute.Part.COMPANY_NO_ADDRESS,
                as(GroupProfileRoute.class, route("/profiles/company/c1", alert(AlertType.NO_ADDRESS))).getPart());

        // KYC alerts open the identity screen whatever the profile id.
        assertEquals(AlertType.KYC_PENDING_DOCUMENTS,
                as(IdentityRoute.class, route("/profiles/u1", alert(AlertType.KYC_PENDING_DOCUMENTS))).getAlertType());

        // With no alert, the id opens a friend's profile; the #block hash changes both the part
        // and the notification id.
        FriendProfileRoute friend = as(FriendProfileRoute.class, route("/profiles/u1", null));
        assertEquals("u1", friend.getUserId());
        assertEquals(FriendProfileActivity.Parts.NONE, friend.getPart());
        assertEquals(NotificationIds.PROFILE_MAIN.getId(), friend.getNotificationId());
        FriendProfileRoute block = as(FriendProfileRoute.class, route("/profiles/u1#block", null));
        assertEquals(FriendProfileActivity.Parts.BLOCK, block.getPart());
        assertEquals(NotificationIds.PROFILE_BLOCK.getId(), block.getNotificationId());

        // "/profiles" alone matches nothing.
        assertNull(route("/profiles", null));
    }

    @Test
    public void fixedPathsAndUnknownPaths() {
        // A trailing slash after home still gives the stream.
        as(StreamRoute.class, route("/home/", null));
        as(SupportRoute.class, route("/support/chat", null));
        // The last segment of the orders path is read as the bounty id.
        assertEquals("42", as(RxOrderRoute.class, route("/team/orders/42", null)).getBountyId());
        assertEquals(AccountFragment.Parts.ACCOUNT, as(AccountRoute.class, route("/my/account", null)).getPart());
        assertEquals(AccountFragment.Parts.CASH_OUT,
                as(AccountRoute.class, route("/my/account#cash_out", null)).getPart());
        as(PaymentRoute.class, route("/my/payment#new", null));
        // A "my" path with an unknown hash falls through and gives null.
        assertNull(route("/my/account#other", null));
        // Both an unknown path and an empty path must give null.
        assertNull(route("/nowhere/at/all", null));
        assertNull(route("", null));
    }

    /** The orders link without an order id gives no route, instead of crashing the routing. */
    @Test
    public void theOrdersLinkWithoutAnIdGivesNoRoute() {
        assertNull(route("/team/orders", null));
    }
}
