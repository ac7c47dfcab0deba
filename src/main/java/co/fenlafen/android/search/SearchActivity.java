/*
 * Hosts a search results fragment under an action-bar SearchView and feeds it the query as it is
 * typed. onCreate puts the fragment in place and keeps a reference to it. onCreateOptionsMenu then
 * sets up the SearchView, expanded and focused, with this activity as its listener. Each text
 * change goes straight to the fragment's performSearch. Submitting only drops focus, because the
 * results already follow every change.
 */
package co.fenlafen.android.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.IconsUtils;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private SearchResultsFragment mSearchResultsFragment;

    private SearchView mSearchView;

    /**
     * Launches the screen with an explicit intent that carries no extras, so every search starts
     * with an empty query.
     */
    public static void startActivity(@NonNull Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initActionBar(true, true);

        setScreenTitle(R.string.lbl_search);

        // The field is set on every onCreate. Using replace leaves one results fragment in the
        // container, and onQueryTextChange always reaches that instance.
        mSearchResultsFragment = SearchResultsFragment.newInstance();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_fragment_containers, mSearchResultsFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setIcon(new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_search)
                .sizePx(getResources().getDimensionPixelSize(R.dimen.menu_icon_size)));

        // Takes the searchable configuration registered for this activity's own component.
        // setIconified(false) opens the view expanded and ready for typing, with no tap needed on
        // the icon.
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setSearchableInfo(searchableInfo);
        mSearchView.setIconified(false);
        mSearchView.requestFocus();

        mSearchView.setOnQueryTextListener(this);
        IconsUtils.tintActionBarViews(mSearchView);

        return true;
    }

    /**
     * Runs on every keystroke. The fragment drops text that matches its current query after
     * trimming, so repeated or padded input sends no new request.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        mSearchResultsFragment.performSearch(newText);
        return true;
    }

    /**
     * Returning true marks the submission as handled, so SearchView does not launch its default
     * search intent. Clearing focus lets the keyboard close.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        mSearchView.clearFocus();
        return true;
    }

    /**
     * Tinting is reapplied here so the SearchView icons follow a refreshed theme.
     */
    @Override protected void refreshLookAndFeel() {
        super.refreshLookAndFeel();
        IconsUtils.tintActionBarViews(mSearchView);
    }
}
