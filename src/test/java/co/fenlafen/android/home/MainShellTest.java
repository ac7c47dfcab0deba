/*
 * Launches the main screen as the club user, with company settings seeded to shape it, and checks
 * what those settings produce. navItemDefs add a Teams tab backed by the teams list definition and
 * give the market tab an order. drawerItemDefs add a Fixtures entry, and customLists define a
 * MULTI list whose two sublists become pages of that tab. Stream data supplies a news item, a
 * bulletin with an action and one question per sublist. Seeded backend answers give the market
 * list and its two filter definitions. Several tests reach the market tab through the
 * marketFilters helper.
 */
package co.fenlafen.android.home;

import static co.fenlafen.android.JobTestSupport.CLUB;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.allTexts;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.find;
import static co.fenlafen.android.JobTestSupport.launch;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main screen as a signed-in user reaches it from the launcher, with company settings that
 * add a tab, a drawer item and list definitions: the tabs and drawer, a list-definition tab, the
 * home stream with its news and a bulletin, and the filter drawer of the market tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainShellTest {

    /**
     * Formatting with UID puts the bulletin and questions in the signed-in user's own stream.
     * Teams (order 30) and MARKET (order 35) follow Home, which the tests read at tab positions 1
     * and 2. The sublist orders 1 and 2 put Under 18 before Under 16, and each question's listId
     * ties it to one sublist.
     */
    @ClassRule
    public static final TestRule DB = seeded(CLUB, """
            {"companies": {"c_riverside": {"settings": {
              "capInfos": {"SEE_BULLETINS": {"allowMode": "SHOULD"}, "SEE_MARKET": {"allowMode": "SHOULD"},
                           "SEE_FAVORITES": {"allowMode": "SHOULD"}},
              "navItemDefs": {"HOME": {"id": "HOME", "icon": "gmd-home"}, "MARKET": {"id": "MARKET", "order": 35},
                              "teams": {"id": "teams", "label": "Teams", "action": "listdef:teams", "order": 30}},
              "drawerItemDefs": {"fixtures": {"id": "fixtures", "label": "Fixtures", "action": "listdef:teams"}},
              "customLists": {"lists": {"STREAM": {"id": "STREAM"},
                "teams": {"id": "teams", "kind": "MULTI", "name": "Teams", "sublists": {"u18": {"order": 1}, "u16": {"order": 2}}},
                "u18": {"id": "u18", "name": "Under 18", "shownIn": "EXPLICIT"},
                "u16": {"id": "u16", "name": "Under 16", "shownIn": "EXPLICIT"}}}}}},
             "companySpecials": {"c_riverside": {"news": {"n_kit": {"bounty": {"id": "n_kit", "type": "NEWS",
               "state": "ACTIVE", "description": {"text": "The new home kit is in the club shop."},
               "creator": {"id": "c_riverside", "name": "Riverside FC"}}}}}},
             "userStreams": {"%1$s": {
               "bl_1": {"bulletin": {"type": "WELCOME_COMPANY_USER", "message": {"text": "Welcome to Riverside FC!"},
                        "cta": {"text": "Count me in", "type": "EMPLOYEE_COUNT_ME_IN"}, "postedAt": 1734070000000}},
               "b_u18": {"bounty": {"id": "b_u18", "type": "QUESTION", "state": "ACTIVE", "listId": "u18",
                         "title": "Kit sizes", "description": {"text": "Which shirt size do you take?"},
                         "creator": {"id": "u_coach", "name": "Sam Carter"}, "postedAt": 1734050000000,
                         "listCreatedAtSortKey": "u18-7FFFFE6C4290D37F"}},
               "q_u16": {"bounty": {"id": "q_u16", "type": "QUESTION", "state": "ACTIVE", "listId": "u16",
                         "title": "Lift", "description": {"text": "Who needs a lift to the cup game?"},
                         "creator": {"id": "u_coach", "name": "Sam Carter"}, "postedAt": 1734040000000,
                         "listCreatedAtSortKey": "u16-7FFFFE6C432969FF"}}}},
             "standin": {"responses": {"list_get": {"list": [{"id": "p_scarf", "type": "PRODUCT", "state": "ACTIVE",
               "title": "Club scarf", "creator": {"id": "c_riverside", "name": "Riverside FC"},
               "product": {"name": "Club scarf", "merchantId": "c_riverside"}}], "totalCount": 1}},
               "api": {"api": {"v1": {"filters": {"MARKET": {"filterDefs": [
               {"id": "size", "name": "Size", "type": "SELECT", "options": [{"code": "S", "name": "Small"}]},
               {"id": "signed", "name": "Signed by the team", "type": "CHECK"}]}}}}}}}
            """.formatted(UID));

    /**
     * Takes the first AHBottomNavigation found under the decor view, which the tests use as the
     * tab bar.
     */
    private static AHBottomNavigation tabs(MainActivity main) {
        return find(main.getWindow().getDecorView(), AHBottomNavigation.class).get(0);
    }

    @Test
    public void tabsAndDrawerItemsComeFromTheCompanySettings() throws Exception {
        // HOME is listed without a label: the title falls back to the built-in one.
        final MainActivity main = launch("/home");
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());
        // The bottom navigation's texts must be exactly Teams, so no other tab adds a text to it.
        assertEquals(List.of("Teams"), texts(tabs(main)));
        // The favourites list is named as such among the home lists.
        assertTrue(texts(main).toString(), texts(main).contains("Bookmarks"));
        // The seed defines no HUB nav item, and no My hub text may show.
        assertFalse(texts(main).contains("My hub"));

        // The app drawer lies inside the filter drawer; Robolectric draws no frames, so it is
        // opened without its slide.
        final List<DrawerLayout> drawers = find(main.getWindow().getDecorView(), DrawerLayout.class);
        // Index 1 is used for the app drawer, while marketFilters opens index 0 on its END side
        // for the filters.
        drawers.get(1).openDrawer(GravityCompat.START, false);
        settle();
        assertTrue(texts(main).toString(), texts(main).contains("Fixtures"));
    }

    @Test
    public void aListDefTabShowsItsSublistsAsPages() throws Exception {
        final MainActivity main = launch("/home");
        // The sublist names are not on screen before the tab is switched, so the later assert
        // proves the switch brought them.
        assertFalse(texts(main).contains("Under 18"));
        // Position 1 is the Teams tab, which follows Home at position 0.
        tabs(main).setCurrentItem(1, true);
        settle();
        final List<String> texts = texts(main);
        // Only the Under 18 question is expected among the visible texts, since that sublist is
        // ordered first.
        assertTrue(texts.toString(), texts.containsAll(List.of("Under 18", "Under 16", "Which shirt size do you take?")));
    }

    @Test
    public void theSecondUnrankedPageShowsItsOwnList() throws Exception {
        final MainActivity main = launch("/home");
        tabs(main).setCurrentItem(1, true);
        settle();
        // Tapping the Under 16 header moves the pager to the second sublist.
        tap(main, "Under 16");
        // Robolectric draws no frames, so the pager's slide does not end: its pages are read off screen.
        final List<String> pages = allTexts(main.findViewById(R.id.headered_view_pager));
        // The pages are read including those off screen, so both sublists' questions must be found
        // there.
        assertTrue(pages.toString(), pages.containsAll(List.of("Which shirt size do you take?", "Who needs a lift to the cup game?")));
    }

    @Test
    public void homeShowsTheNewsAndABulletinWhoseActionIsSent() throws Exception {
        final MainActivity main = launch("/home");
        final List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("The new home kit is in the club shop.", "Welcome to Riverside FC!")));

        // The action button is found by its seeded text among all buttons; orElseThrow fails the
        // test if it is missing.
        find(main.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> "Count me in".contentEquals(b.getText())).findFirst().orElseThrow().performClick();
        settle();
        final List<JSONObject> actions = requests("bulletin_action");
        assertEquals(1, actions.size());
        assertEquals("bl_1", actions.get(0).get("bulletinId"));
        assertEquals("EMPLOYEE_COUNT_ME_IN", actions.get(0).get("bulletinAction"));
        // One action also brings one bulletin_dismiss request and removes the bulletin from the
        // user's stream in the database.
        assertEquals(1, requests("bulletin_dismiss").size());
        assertNull(db("userStreams/" + UID + "/bl_1"));
    }

    /** The rows of the market tab's filter drawer, opened from its toolbar icon. */
    private static RecyclerView marketFilters(MainActivity main) {
        // Position 2 is the market tab.
        tabs(main).setCurrentItem(2, true);
        settle();
        // clickMenuItem reports whether the item click was handled, so the assert fails when the
        // toolbar's filter icon is absent.
        assertTrue(shadowOf(main).clickMenuItem(R.id.config_icon));
        settle();
        final RecyclerView filters = main.findViewById(R.id.filter_recycler_view);
        // The slide of the drawer, which needs frames, is ended at once.
        find(main.getWindow().getDecorView(), DrawerLayout.class).get(0).openDrawer(GravityCompat.END, false);
        // Rows bind only after the filter definitions load, so the helper waits for a first child
        // before handing back the list.
        runUntil(() -> filters.getChildCount() > 0);
        return filters;
    }

    @Test
    public void theMarketFilterDrawerNamesItsSelectAndCheckRows() throws Exception {
        final RecyclerView filters = marketFilters(launch("/home"));
        // Both the SELECT row and the CHECK row must show their names.
        assertTrue(texts(filters).toString(), texts(filters).containsAll(List.of("Size", "Signed by the team")));
    }

    @Test
    public void theMarketFilterDrawerOpensASelectRowToItsOptions() throws Exception {
        final RecyclerView filters = marketFilters(launch("/home"));
        // Child 0 is the Size row, the first filter definition; clicking it should list its option
        // names, here Small.
        filters.getChildAt(0).performClick();
        runUntil(() -> texts(filters).contains("Small"));
        assertTrue(texts(filters).toString(), texts(filters).contains("Small"));
    }
}
