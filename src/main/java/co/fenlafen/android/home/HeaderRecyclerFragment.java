/*
 * Base for list screens that show a RecyclerView under an optional header with a title and a sort
 * spinner. Subclasses supply a source and build an adapter from it. refreshAdapter shows the
 * progress bar, fetches a fresh source, passes it to the enqueueSource hook, and installs a new
 * adapter. Spinner picks reach refreshContent, which rebuilds only when the sort index changes.
 * Nothing is set up and no event subscription happens unless a user is logged in.
 */
package co.fenlafen.android.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.SortOrder;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.PagedFragment;
import co.fenlafen.android.util.RoundedVerticalEdgesDecoration;
import co.fenlafen.android.util.ViewUtils;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A is the adapter type and S is the source type that flows from getSource through enqueueSource
 * into createAdapter.
 */
public abstract class HeaderRecyclerFragment<A extends RecyclerView.Adapter<?>, S> extends
    Fragment implements PagedFragment {

  /**
   * Holds the sort index last applied; it starts at 0, so selecting the first option leaves the
   * content unchanged.
   */
  protected int mCurrentSortIndex;

  protected LinearLayout mFiltersContainer;
  protected View mFiltersCancelBtn;
  protected View mFiltersHeaderLayout;
  protected View mHeaderLayout;
  protected EmptyLayout mEmptyLayout;
  protected RecyclerView mRecyclerView;

  /**
   * A new instance replaces this on every refreshAdapter call, so a reference taken from
   * getAdapter goes stale after a sort change.
   */
  protected A mAdapter;

  private View mProgressBar;
  private Spinner mSortSpinner;
  private TextView mHeaderTitle;

  /**
   * This is set in onAttach only when the host implements the interface, and stays null otherwise.
   */
  public RecyclerFragment.OnRecyclerFragmentActionListener mOnRecyclerFragmentActionListener;

  protected abstract A createAdapter(S source);

  /**
   * It receives the same source object that is passed to createAdapter right afterwards.
   */
  protected void enqueueSource(S source) {
    // Hook for subclasses; does nothing by default
  }

  public A getAdapter() {
    return mAdapter;
  }

  /**
   * The default null is passed straight to ViewUtils.setupSpinnerContent.
   */
  protected Integer getDefaultSortOption() {
    return null;
  }

  /**
   * The default is a single decoration that rounds the list's top and bottom edges using the
   * default padding; it is added once each time the view is created.
   */
  protected List<RecyclerView.ItemDecoration> getItemDecorations() {
    return Collections.singletonList(new RoundedVerticalEdgesDecoration(
        ContextCompat.getDrawable(requireContext(), R.drawable.rounded_top),
        ContextCompat.getDrawable(requireContext(), R.drawable.rounded_bottom),
        getResources().getDimensionPixelSize(R.dimen.default_padding)
    ));
  }

  protected RecyclerView.LayoutManager getLayoutManager() {
    return new LinearLayoutManager(getContext());
  }

  protected int getPageLeftMargin() {
    return 0;
  }

  protected int getPageRightMargin() {
    return 0;
  }

  protected List<String> getSortOptions() {
    return SortOrder.getSortOptions(getResources());
  }

  @NonNull
  protected abstract S getSource();

  @Override
  public abstract String getTitle();

  /**
   * When this returns false, the header keeps its inflated visibility and the spinner never gets a
   * listener, so no sort change can come from it.
   */
  protected boolean hasHeader() {
    return true;
  }

  /**
   * Because the event is sticky, the last settings event is delivered as soon as onPostViewCreated
   * subscribes; only company and system settings reasons restyle the header.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void on(SettingsChangeEvent settingsChangeEvent) {
    AppUtil.executeIfMemberOf(this::onSettingsChanged, settingsChangeEvent.getReason(),
        new SettingsChangeEvent.Reason[]{SettingsChangeEvent.Reason.COMPANY_SETTINGS,
            SettingsChangeEvent.Reason.SYSTEM_SETTINGS});
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof RecyclerFragment.OnRecyclerFragmentActionListener) {
      mOnRecyclerFragmentActionListener = ((RecyclerFragment.OnRecyclerFragmentActionListener) context);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.header_recycler_view_fragment, container, false);
    mHeaderLayout = view.findViewById(R.id.fragment_header_layout);
    mFiltersHeaderLayout = view.findViewById(R.id.fragment_current_filter_header);
    mHeaderTitle = view.findViewById(R.id.fragment_header_title);
    mSortSpinner = view.findViewById(R.id.fragment_header_sort_spinner);
    mEmptyLayout = view.findViewById(R.id.fragment_header_empty_layout);
    mProgressBar = view.findViewById(R.id.fragment_header_progress_bar);
    mRecyclerView = view.findViewById(R.id.fragment_header_recycler_view);
    mFiltersCancelBtn = view.findViewById(R.id.fragment_current_filters_clear_btn);
    mFiltersContainer = view.findViewById(R.id.fragment_current_filters_container);
    // Only horizontal padding comes from the margin hooks; top and bottom are always zero.
    view.setPadding(getPageLeftMargin(), 0, getPageRightMargin(), 0);
    return view;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The spinner position is used directly as the sort index.
    refreshContent(position);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  /**
   * Subclasses overriding this should call super, or the fragment never receives settings events.
   */
  protected void onPostViewCreated() {
    AppUtil.subscribeToEventBus(this);
  }

  protected void onSettingsChanged() {
    IconsUtils.applyCustomLookAndFeel(getActivity(), true, new View[]{mHeaderTitle, mSortSpinner});
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // When no user is logged in, the view gets no layout manager, adapter or event subscription.
    if (!OpManager.isLoggedIn()) {
      return;
    }

    mRecyclerView.setLayoutManager(getLayoutManager());
    for (RecyclerView.ItemDecoration decoration : getItemDecorations()) {
      mRecyclerView.addItemDecoration(decoration);
    }

    if (hasHeader()) {
      mHeaderLayout.setVisibility(View.VISIBLE);
      mHeaderTitle.setText(getTitle());
      if (!isSortable()) {
        mSortSpinner.setVisibility(View.GONE);
      } else {
        // The fragment itself is the listener, so spinner picks go to onItemSelected and then to
        // refreshContent.
        ViewUtils.setupSpinnerContent(mSortSpinner, getSortOptions(), getDefaultSortOption());
        mSortSpinner.setOnItemSelectedListener(this);
      }
    }

    // Tapping the progress bar only shows an informational message; it does not cancel anything.
    mProgressBar.setOnClickListener(view1 ->
        Salute.info(view1.getContext(), R.string.general_progress).show());

    // The first adapter is built before subscribing, so a sticky settings event finds the header
    // already filled.
    refreshAdapter();
    onPostViewCreated();
  }

  protected abstract void populateEmptyListLayout();

  protected void refreshAdapter() {
    if (!OpManager.isLoggedIn() || getActivity() == null) {
      return;
    }

    // Nothing in this class hides the progress bar again; showProgress is left protected for
    // subclasses.
    showProgress(true);

    S source = getSource();
    enqueueSource(source);
    mAdapter = createAdapter(source);
    mRecyclerView.setAdapter(mAdapter);
  }

  @Override
  public void refreshContent(int selectedSortIndex) {
    // For example, with the index at 0, picking 2 rebuilds the list, and picking 2 again does
    // nothing.
    if (selectedSortIndex != mCurrentSortIndex) {
      mCurrentSortIndex = selectedSortIndex;
      refreshAdapter();
    }
  }

  /**
   * Showing the empty state is left entirely to populateEmptyListLayout; hiding it just sets the
   * empty layout to GONE.
   */
  protected void showEmptyHome(boolean show) {
    if (show) {
      populateEmptyListLayout();
    } else {
      mEmptyLayout.setVisibility(View.GONE);
    }
  }

  protected void showProgress(boolean show) {
    mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
  }
}
