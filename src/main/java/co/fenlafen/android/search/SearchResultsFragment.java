/*
 * Queries an Algolia index and shows the hits as a paged list. performSearch starts a new search
 * at page 0 and tags it with a rising sequence number. loadMoreItems asks for the following pages
 * when the list is scrolled to its end. Both send responses to updateSearchResults, which parses
 * them with Gson, replaces or extends the shared result list, and hands it to the adapter. The
 * sequence numbers let late answers to older searches be dropped. onViewCreated must finish its
 * setup of the index and query before any search can run.
 */
package co.fenlafen.android.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Search;
import co.fenlafen.android.model.SearchHits;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.ui.EndlessRecyclerOnScrollListener;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.Tools;

import com.algolia.search.saas.Client;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * 显示搜索结果的 Fragment
 */

public class SearchResultsFragment extends Fragment {

  private RecyclerView mRecyclerView;
  private ProgressBar mProgressBar;
  private EmptyLayout mEmptyLayout;

  /**
   * Accumulates hits across pages. It is cleared only by a non-append update, meaning a new
   * search.
   */
  private final List<Search.Base> mSearchResults = new ArrayList<>();
  private SearchListAdapter mAdapter;

  /**
   * Stays null when no index name is configured, because setup stops before this field is
   * assigned.
   */
  private Index mSearchIndex;

  /** reflect one query */
  private Query mQuery;
  /** last requested page to server */
  private int mLastRequestedPage;
  /** Flag to hold if last page is fetched */
  private boolean mIsLastPage = false;
  /** Sequential number of the last sent request to search index */
  private int mLastSearchedSeqNo;
  /** Sequential number of the last displayed search result */
  private int mLastDisplayedSeqNo;

  private static final int HITS_PER_PAGE = 20;

  /**
   * Works on a copy of the current query, so mQuery keeps no page value. The page counter is
   * incremented before sending, so the first call asks for page 1; page 0 came from performSearch.
   * The captured seqNo ties the page to the search that was current when it left. For example, if
   * search 3 is displayed and search 4 is displayed before the page arrives, 3 no longer matches
   * and the page is dropped.
   */
  private void loadMoreItems() {

    final Query nextPageQuery = new Query(mQuery);
    nextPageQuery.setPage(++mLastRequestedPage);
    final int seqNo = mLastSearchedSeqNo;
    mSearchIndex.searchAsync(nextPageQuery, (jsonObject, e) -> {
      if (e != null) {
        // On failure whatever content came back, possibly none, is appended to the list if its
        // search is still shown.
        if (mLastDisplayedSeqNo == seqNo) {
          updateSearchResults(jsonObject, true, seqNo);
        }
        Timber.i(e, "SEARCH loadMoreItems error");

        Salute.warn(getActivity(), "Load more error: " + e, Toast.LENGTH_SHORT).show();
        return;
      }

      if (mLastDisplayedSeqNo != seqNo) {
        return;
      }
      updateSearchResults(jsonObject, true, seqNo);
    });
  }

  /**
   * Creates the fragment with no arguments. All configuration happens in onViewCreated.
   */
  public static SearchResultsFragment newInstance() {
    SearchResultsFragment fragment = new SearchResultsFragment();
    return fragment;
  }

  /**
   * @param append true when it's loading next pages
   * @param seqNo the sequence number of the update, to avoid displaying
   *              a newer answer before an older one.
   */
  private void updateSearchResults(JSONObject jsonObject, boolean append, int seqNo) {
    // Only a fresh search moves the displayed sequence number. Appended pages keep the number of
    // the search they belong to.
    if (!append) {
      mLastDisplayedSeqNo = seqNo;
    }

    if (!append) {
      mSearchResults.clear();
    }

    SearchHits searchHits = null;

    if (jsonObject != null) {
      try {
        // Gson fills SearchHits by field name. For example, the empty JSONObject sent for a blank
        // query parses to a SearchHits with null hits, which ends the paging and leaves the list
        // empty.
        Gson gson = new GsonBuilder().create();
        searchHits = gson.fromJson(jsonObject.toString(), SearchHits.class);
        Timber.d("SEARCH updateSearchResults content [%s]", jsonObject.toString());
      } catch (JsonSyntaxException e) {
        Timber.i(e, "SEARCH updateSearchResults");
      }
    } else {
      Timber.d("SEARCH updateSearchResults [%s]", "Empty content");
    }

    boolean noMoreDataOnServer = true;
    if (searchHits != null && searchHits.hits != null) {
      Timber.d("SEARCH updateSearchResults searchHits [%s]", searchHits);
      mSearchResults.addAll(searchHits.hits);
      noMoreDataOnServer = searchHits.nbHits == 0;
    }

    if (noMoreDataOnServer) {
      // Reached last page of data
      mIsLastPage = true;
    }

    // The adapter copies the list, so its rows stay as they are until the next swap.
    mAdapter.swapContent(mSearchResults);
    showProgress(false);

    showEmptyHome(mSearchResults.isEmpty());
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.search_fragment, container, false);
    Timber.d("SEARCH SearchResultsFragment onCreateView");
    mRecyclerView = rootView.findViewById(R.id.recycler_view);
    mProgressBar = rootView.findViewById(R.id.progress_bar);
    mEmptyLayout = rootView.findViewById(R.id.empty_layout);
    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Timber.d("SEARCH SearchResultsFragment onViewCreated");
    // With no index configured, the user is warned and the host activity is closed. Setup stops
    // here, so neither the query nor the adapter is created.
    String indexName = Services.get().getSystemService().getSearchIndex();
    if (indexName == null) {
      Salute.warn(getActivity(), getString(R.string.search_not_available),
          Toast.LENGTH_SHORT).show();
      Tools.finishActivity(getActivity());
      return;
    }
    Client client = new Client(getString(R.string.algolia_app_id), getString(R.string.algolia_api_key));
    mSearchIndex = client.getIndex(indexName);
    Timber.d("SEARCH SearchResultsFragment onViewCreated index [%s]", indexName);

    mQuery = new Query();
    // Only the text attribute is highlighted. This is the value the adapter reads first when it
    // builds each row.
    mQuery.setAttributesToHighlight("text");

    String filters = Services.get().getSystemService().getDefaultFilters();
    Timber.d("SEARCH SearchResultsFragment onViewCreated filters [%s]", filters);
    mQuery.setFilters(filters);
    mQuery.setHitsPerPage(HITS_PER_PAGE);

    mAdapter = new SearchListAdapter((BaseActivity) getActivity());
    mRecyclerView.setAdapter(mAdapter);

    final LinearLayoutManager layoutManager;
    layoutManager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(layoutManager);
    // The listener's page number is only logged. Paging follows mLastRequestedPage, and more is
    // loaded only when there are results and the last page has not been reached.
    mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
      @Override
      public boolean canLoadMore() {
        return true;
      }

      @Override
      public void onLoadMore(int page) {
        Timber.d("SEARCH onLoadMore [%d]", page);

        if (!mSearchResults.isEmpty() && !mIsLastPage) {
          loadMoreItems();
        }
      }
    });

    // The query starts out null, and null doesn't equal "", so this first call goes through. It
    // takes sequence number 1 and shows the empty state without any network request.
    performSearch("");
  }

  /**
   * A response counts as latest when it is newer than what is displayed. For example, if searches
   * 5 and 6 are both in flight and 6 answers first, the displayed number becomes 6 and the later
   * answer to 5 is dropped.
   */
  private boolean isTheLatestSearch(int seqNo) {
    return seqNo > mLastDisplayedSeqNo;
  }

  /**
   * Trimming makes "cat " match a current query of "cat", so no request is sent. TextUtils.equals
   * also treats two nulls as equal.
   */
  public void performSearch(String searchViewValue) {
    if (searchViewValue != null) {
      searchViewValue = searchViewValue.trim();
    }

    String q = mQuery.getQuery();
    if (TextUtils.equals(q, searchViewValue)) {
      return;
    }

    Timber.d("SEARCH performSearch [%s]", searchViewValue);
    // The sequence number is taken before sending, and paging restarts from page 0 for the new
    // query.
    final int seqNo = ++mLastSearchedSeqNo;

    mQuery.setQuery(searchViewValue);
    mLastRequestedPage = 0;
    mIsLastPage = false;
    // A blank query never reaches the server. It clears the list and marks it as the last page, so
    // scrolling loads nothing.
    if (TextUtils.isEmpty(searchViewValue)) {
      mIsLastPage = true;
      updateSearchResults(new JSONObject(), false, seqNo);
      return;
    }

    mSearchIndex.searchAsync(mQuery, (content, error) -> {
      if (error != null) {
        // Errors are shown even when stale, but only the latest search replaces the list with
        // whatever content came back.
        if (isTheLatestSearch(seqNo)) {
          updateSearchResults(content, false, seqNo);
        }
        Timber.i(error, "SEARCH performSearch error");

        Salute.error(getActivity(), "Search error: " + error, Toast.LENGTH_SHORT).show();
        return;
      }

      if (!isTheLatestSearch(seqNo)) {
        return;
      }
      updateSearchResults(content, false, seqNo);
    });
  }

  protected void showEmptyHome(boolean show) {
    if (show) {
      mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), R.string.empty_state_search_title, R.string.empty_state_search_subtitle, false);
    } else {
      mEmptyLayout.setVisibility(View.GONE);
    }
  }

  protected void showProgress(boolean show) {
    mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
  }
}
