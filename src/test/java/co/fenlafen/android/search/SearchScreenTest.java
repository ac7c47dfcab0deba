/*
 * Drives the search screen from the home screen: the toolbar's search item is expanded, queries
 * are typed into its SearchView, and the visible texts are polled until a hit or the empty state
 * shows. The seed holds two "keepy" records in different buckets and two "trophy" records of
 * different object types, so one test checks the bucket filter and the other checks a hit listed
 * beside a record of another type.
 */
package co.fenlafen.android.search;

import static co.fenlafen.android.JobTestSupport.CLUB;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.find;
import static co.fenlafen.android.JobTestSupport.launch;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import co.fenlafen.android.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Search as the toolbar opens it: typed words show the hits of the user's company bucket, or the
 * empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    /** The company's index, of a release build (SystemService.getSearchIndex), holds the records. */
    @ClassRule
    public static final TestRule DB = seeded(CLUB, """
            {"userData": {"%s": {"searchInfo": {"bucketKey": "c_riverside", "bucketingPolicy": "BY_COMPANY"}}},
             "searchIndexes": {"PROD_c_riverside": {
               "r1": {"objectType": "BOUNTY", "searchBucketKey": "c_riverside", "text": "Keepy-uppy challenge for the under 18s"},
               "r2": {"objectType": "BOUNTY", "searchBucketKey": "c_northside", "text": "Keepy-uppy record at Northside"},
               "r3": {"objectType": "TROPHY", "searchBucketKey": "c_riverside", "text": "Trophy cabinet of the club"},
               "r4": {"objectType": "BOUNTY", "searchBucketKey": "c_riverside", "text": "Who polishes the trophy this week?"}}}}
            """.formatted(UID));

    @Test
    public void typedWordsShowTheHitsOfTheCompanyOrNone() throws Exception {
        // The search screen is started from a launched activity, and next(main) picks up the
        // activity that this start produced.
        final Activity main = launch("/home");
        SearchActivity.startActivity(main);
        final SearchActivity search = next(main);
        // The search icon of the toolbar opens the field.
        final MenuItem icon = find(search.getWindow().getDecorView(), Toolbar.class).get(0).getMenu().findItem(R.id.search);
        // expandActionView returns false when the item cannot expand, so the test stops here
        // before it looks for a SearchView.
        assertTrue(icon.expandActionView());
        final SearchView field = (SearchView) icon.getActionView();

        // Passing false sets the text without submitting it, so the hits must come from the screen
        // reacting to typed text.
        field.setQuery("keepy", false);
        runUntil(() -> texts(search).contains("Keepy-uppy challenge for the under 18s"));
        // The condition is checked again after the wait, with the visible texts as the message, so
        // a wait that ends without the hit fails and shows what was on screen.
        assertTrue(texts(search).toString(), texts(search).contains("Keepy-uppy challenge for the under 18s"));
        // r2 also contains "keepy", but its searchBucketKey is c_northside and not the user's
        // c_riverside, so it must not be listed.
        assertFalse(texts(search).contains("Keepy-uppy record at Northside"));

        field.setQuery("goalkeeper", false);
        // No seeded text contains "goalkeeper", so the wait is for the empty-state title instead
        // of a hit.
        runUntil(() -> texts(search).contains(search.getString(R.string.empty_state_search_title)));
        // The earlier hit must be gone, so the new query replaces the list rather than adding to
        // it.
        assertFalse(texts(search).contains("Keepy-uppy challenge for the under 18s"));
        assertTrue(texts(search).toString(), texts(search).contains(search.getString(R.string.empty_state_search_title)));
    }

    /** A hit of a type that the app does not know is left out, and the known hit beside it is listed. */
    @Test
    public void aHitOfAnUnknownTypeLeavesTheOtherHitsListed() throws Exception {
        final Activity main = launch("/home");
        SearchActivity.startActivity(main);
        final SearchActivity search = next(main);
        final MenuItem icon = find(search.getWindow().getDecorView(), Toolbar.class).get(0).getMenu().findItem(R.id.search);
        assertTrue(icon.expandActionView());

        ((SearchView) icon.getActionView()).setQuery("trophy", false);
        // "trophy" matches r3, of type TROPHY, and r4, of type BOUNTY; only r4 is waited for and
        // asserted.
        runUntil(() -> texts(search).contains("Who polishes the trophy this week?"));
        assertTrue(texts(search).toString(), texts(search).contains("Who polishes the trophy this week?"));
    }
}
