package co.fenlafen.android.search;

import static co.fenlafen.android.ScreenTestSupport.find;
import static co.fenlafen.android.ScreenTestSupport.settle;
import static co.fenlafen.android.ScreenTestSupport.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import co.fenlafen.android.R;
import co.fenlafen.android.ScreenTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Search as the toolbar opens it: typed words show the hits of the user's company bucket, or the
 * empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    /** The company's index, of a release build (SystemService.getSearchIndex), holds the records. */
    @BeforeClass
    public static void seed() throws Exception {
        ScreenTestSupport.seed("""
                {"userData": {"%s": {"searchInfo": {"bucketKey": "c_riverside", "bucketingPolicy": "BY_COMPANY"}}},
                 "searchIndexes": {"PROD_c_riverside": {
                   "r1": {"objectType": "BOUNTY", "searchBucketKey": "c_riverside", "text": "Keepy-uppy challenge for the under 18s"},
                   "r2": {"objectType": "BOUNTY", "searchBucketKey": "c_northside", "text": "Keepy-uppy record at Northside"}}}}
                """.formatted(ScreenTestSupport.UID));
    }

    @AfterClass
    public static void clear() {
        ScreenTestSupport.clear();
    }

    @Test
    public void typedWordsShowTheHitsOfTheCompanyOrNone() throws Exception {
        final Activity main = ScreenTestSupport.launch("/home");
        SearchActivity.startActivity(main);
        final SearchActivity search = ScreenTestSupport.start(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        // The search icon of the toolbar opens the field.
        final MenuItem icon = find(search.getWindow().getDecorView(), Toolbar.class).get(0).getMenu().findItem(R.id.search);
        assertTrue(icon.expandActionView());
        final SearchView field = (SearchView) icon.getActionView();

        field.setQuery("keepy", false);
        settle();
        assertTrue(texts(search).toString(), texts(search).contains("Keepy-uppy challenge for the under 18s"));
        assertFalse(texts(search).contains("Keepy-uppy record at Northside"));

        field.setQuery("goalkeeper", false);
        settle();
        assertFalse(texts(search).contains("Keepy-uppy challenge for the under 18s"));
        assertTrue(texts(search).toString(), texts(search).contains(search.getString(R.string.empty_state_search_title)));
    }
}
