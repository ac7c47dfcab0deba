/*
 * Exercises the signed-in club user's own lists, opened through launch with an app link or from
 * the home screen. The seed has one question in the user's stream and one in a custom kit list. It
 * also has one sent post in userSents, one notification whose sentAt equals
 * lastNotificationSentAt, and HUB as a nav item. The tests cover several flows. My posts shows
 * only the sent post. Bookmarking adds a favorites entry and removing it deletes the entry. The
 * hub tab loads its bell animation. A notification row opens its link and records a user action.
 * The delete action clears the user's notifications. The drawer's kit entry opens its list.
 */
package co.fenlafen.android.home;

import static co.fenlafen.android.JobTestSupport.CLUB;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.find;
import static co.fenlafen.android.JobTestSupport.launch;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.openDrawer;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.settings.SettingsActivity;
import co.fenlafen.android.util.SingleFragActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user's own lists as reached from app links and the home card: my posts, bookmarks added
 * and removed, notifications opened and deleted, and My hub's bell while one is unread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MyListsTest {

    /**
     * One question card, seeded into the user's stream; its text is what bookmarks must list and
     * what my posts must not.
     */
    private static final String QUESTION = """
            {"id": "b_q", "type": "QUESTION", "state": "ACTIVE", "title": "Man of the match",
             "description": {"text": "Who was our best player on Saturday?"},
             "creator": {"id": "u_coach", "name": "Sam Carter"}, "postedAt": 1734050000000,
             "streamCreatedAtSortKey": "STREAM-GG-NN-7FFFFE6C4290D37F-A"}""";

    /**
     * Formatted with UID as %1$s and QUESTION as %2$s, so the stream, sents and notification paths
     * all belong to the signed-in user.
     */
    @ClassRule
    public static final TestRule DB = seeded(CLUB, """
            {"companies": {"c_riverside": {"settings": {"capInfos": {"SEE_FAVORITES": {"allowMode": "SHOULD"}},
              "navItemDefs": {"HUB": {"id": "HUB", "order": 30}},
              "drawerItemDefs": {"kit": {"id": "kit", "label": "Kit room", "action": "listdef:kit"}},
              "customLists": {"lists": {"STREAM": {"id": "STREAM"}, "kit": {"id": "kit", "name": "Kit room", "shownIn": "EXPLICIT"}}}}}},
             "userActivity": {"%1$s": {"lastNotificationSentAt": 1734060000000}},
             "userStreams": {"%1$s": {"b_q": {"bounty": %2$s},
               "b_kit": {"bounty": {"id": "b_kit", "type": "QUESTION", "state": "ACTIVE", "listId": "kit",
                 "description": {"text": "Who has spare shin pads?"}, "creator": {"id": "u_coach", "name": "Sam Carter"},
                 "postedAt": 1734030000000,
                 "streamCreatedAtSortKey": "STREAM-GG-NN-7FFFFE6C42A0D37F-A", "listCreatedAtSortKey": "kit-gg-nn-7ffffe6c42a0d37f-a"}}}},
             "userSents": {"%1$s": {"b_mine": {".priority": "NN-GG-NN-7FFFFE6C4290D37F-A", "bounty": {
               "id": "b_mine", "type": "QUESTION", "state": "ACTIVE", "title": "Lift to the away game",
               "description": {"text": "Who can give two players a lift on Sunday?"},
               "creator": {"id": "%1$s", "name": "Alex Martin"}, "postedAt": 1734040000000}}}},
             "userNotifications": {"%1$s": {"n_1": {"alertId": "a_1", "body": "Please check your settings.",
               "link": "fenlafen://fenlafen.co/my/settings", "sentAt": 1734060000000}}}}
            """.formatted(UID, QUESTION));

    @Test
    public void myPostsListsWhatISent() throws Exception {
        final Activity main = launch("/my/bounties");
        assertTrue(texts(main).toString(), texts(main).contains("Who can give two players a lift on Sunday?"));
        // The stream question must stay absent, as this list shows the user's sent posts only.
        assertFalse(texts(main).contains("Who was our best player on Saturday?"));
    }

    /** The bookmark action of the card, found by its icon. */
    private static View bookmarkAction(Activity activity) {
        // Scans every ImageView for the one drawing the outlined bookmark icon and returns its
        // parent as the clickable action; failing that, the error lists the screen's texts.
        for (ImageView icon : find(activity.getWindow().getDecorView(), ImageView.class)) {
            if (icon.getDrawable() instanceof IconicsDrawable
                    && ((IconicsDrawable) icon.getDrawable()).getIcon() == GoogleMaterial.Icon.gmd_bookmark_border) {
                return (View) icon.getParent();
            }
        }
        throw new AssertionError("No bookmark action on " + texts(activity));
    }

    @Test
    public void aBookmarkedCardIsListedInBookmarksUntilRemoved() throws Exception {
        final Activity main = launch("/home");
        bookmarkAction(main).performClick();
        settle();
        assertEquals("b_q", requests("favorite_add").get(0).get("bountyId"));
        // The favourite is stored under the company id, then the user id, then the bounty id.
        final String favorites = "userLists/c_riverside/" + UID + "/favorites/b_q";
        assertNotNull(db(favorites));

        // Bookmarks opens as a SingleFragActivity started from main, which next then returns.
        SingleFragActivity.startWithContent(main, SingleFragActivity.Content.BOOKMARKS);
        final Activity bookmarks = next(main);
        assertTrue(texts(bookmarks).toString(), texts(bookmarks).contains("Who was our best player on Saturday?"));

        // On the bookmarks screen the same action removes the bookmark: the request is sent, the
        // database entry goes and the card leaves the list.
        bookmarkAction(bookmarks).performClick();
        settle();
        assertEquals("b_q", requests("favorite_remove").get(0).get("bountyId"));
        assertNull(db(favorites));
        assertFalse(texts(bookmarks).contains("Who was our best player on Saturday?"));
    }

    @Test
    public void myHubShowsTheBellAnimationForAnUnreadNotification() throws Exception {
        final Activity main = launch("/home");
        // Position 1 selects the hub tab, the one nav item this seed adds.
        find(main.getWindow().getDecorView(), AHBottomNavigation.class).get(0).setCurrentItem(1, true);
        settle();
        assertTrue(texts(main).toString(), texts(main).contains(main.getString(R.string.lbl_my_hub)));
        // A loaded composition on the bell view is the sign that the animation was set for the
        // unread notification.
        assertNotNull(((LottieAnimationView) main.findViewById(R.id.my_hub_notifications_icon)).getComposition());
    }

    @Test
    public void aNotificationOpensItsLinkAndNotificationsCanBeDeleted() throws Exception {
        final Activity main = launch("/my/notifications");
        final List<RecyclerView> lists = find(main.getWindow().getDecorView(), RecyclerView.class);
        // The notifications list is the RecyclerView whose texts include the seeded body, and its
        // child 0 is the row; if none matches, the error lists the screen's texts.
        final View row = lists.stream().filter(l -> texts(l).contains("Please check your settings."))
                .findFirst().orElseThrow(() -> new AssertionError(texts(main))).getChildAt(0);
        row.performClick();
        settle();
        // The notification's link points at the settings path, so SettingsActivity is the next
        // activity started.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening records a user_action with objectType PUSH_NOTIFICATION whose objectId is the
        // alertId a_1, not the notification key n_1.
        assertEquals("a_1", requests("user_action").stream().filter(a -> "PUSH_NOTIFICATION".equals(a.opt("objectType")))
                .findFirst().orElseThrow().get("objectId"));

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_delete_notification));
        settle();
        // The delete action leaves no notifications node for the user at all.
        assertNull(db("userNotifications/" + UID));
        assertFalse(texts(main).contains("Please check your settings."));
    }

    /** A custom list opened from its drawer item lists a card whose sort key sorts above a backslash. */
    @Test
    public void aCustomListShowsACardWithALowerCaseSortKey() throws Exception {
        final Activity main = launch("/home");
        openDrawer(main);
        tap(main, "Kit room");
        final Activity list = next(main);
        assertTrue(texts(list).toString(), texts(list).contains("Who has spare shin pads?"));
    }
}
