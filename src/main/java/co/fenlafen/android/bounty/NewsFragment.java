/*
 * Shows a horizontally paged carousel of cards. Each page shows the card's bounty description in
 * at most two lines and an attachment preview, and a tap opens the bounty. The cards travel
 * through the fragment arguments as a string array and are decoded in onCreate into mNewsList.
 * That same list object is handed to the adapter, so the fragment and adapter share one list. A
 * circle indicator tracks the pager and is hidden when there are fewer than two cards, and
 * updateContent replaces the list and asks the adapter to refresh once the view exists.
 */
package co.fenlafen.android.bounty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.ui.EllipsizingTextView;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.Updatable;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class NewsFragment extends Fragment implements Updatable<List<Card>> {

  private static final String EXTRA_NEWS = "EXTRA_NEWS";
  private final List<Card> mNewsList = new ArrayList<>();
  private ViewPager mViewPager;
  private NewsPagerAdapter mAdapter;

  /**
   * Cards are serialized with BundleUtil.toStringArray to fit in the arguments bundle, and
   * onCreate reverses this with fromStringArray, so the two calls must use the same format.
   */
  public static NewsFragment newInstance(@NonNull List<Card> news) {
    final NewsFragment fragment = new NewsFragment();
    final Bundle args = new Bundle();
    args.putCharSequenceArrayList(NewsFragment.EXTRA_NEWS,
        BundleUtil.toStringArray(news));
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //noinspection ConstantConditions
    mNewsList.clear();
    // getArguments() is dereferenced without a check, so the fragment has to be created through
    // newInstance. Clearing first means the list holds only the decoded cards.
    mNewsList.addAll(BundleUtil.fromStringArray(
        getArguments().getCharSequenceArrayList(NewsFragment.EXTRA_NEWS),
        Card.class
    ));
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fragment_news_layout, container, false);
    mViewPager = rootView.findViewById(R.id.news_view_pager);

    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final CircleIndicator circleIndicator = view.findViewById(R.id.news_circle_indicator);
    // The adapter receives mNewsList itself, so changes made to the list through either object are
    // seen by both.
    mAdapter = new NewsPagerAdapter(requireActivity(),
        LayoutInflater.from(requireContext()),
        circleIndicator,
        mNewsList);
    mViewPager.setAdapter(mAdapter);
    circleIndicator.setViewPager(mViewPager);
    // Registering the indicator's observer lets it redraw its dots whenever notifyDataSetChanged
    // fires after an update.
    mAdapter.registerDataSetObserver(circleIndicator.getDataSetObserver());
    // For example, one card gives GONE and three cards give VISIBLE; the adapter applies the same
    // rule after each update.
    circleIndicator.setVisibility((mNewsList.size() > 1) ? View.VISIBLE : View.GONE);
  }

  @Override
  public void updateContent(@NonNull List<Card> entity) {
    // An empty update is ignored, so the carousel keeps its last cards instead of going blank.
    if (entity.isEmpty()) {
      return;
    }

    mNewsList.clear();
    mNewsList.addAll(entity);
    // Before onViewCreated there is no adapter, but the list is still replaced, so onViewCreated
    // later builds its pages from the new cards.
    if (mViewPager != null && mAdapter != null) {
      mAdapter.updateContent(entity);
    }
  }

  /**
   * Each page is a plain inflated view that serves as its own key and is tagged with its Card, so
   * pages can be matched to cards after the list changes.
   */
  public static class NewsPagerAdapter extends PagerAdapter {

    private final FragmentActivity mActivity;
    private final LayoutInflater mLayoutInflater;
    private final CircleIndicator mCircleIndicator;
    private final List<Card> mNewsList;

    public NewsPagerAdapter(FragmentActivity activity, LayoutInflater layoutInflater, CircleIndicator circleIndicator,
                            @NonNull List<Card> newsList) {
      mActivity = activity;
      mLayoutInflater = layoutInflater;
      mCircleIndicator = circleIndicator;
      mNewsList = newsList;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
      return view == o;
    }

    /**
     * A null list leaves the shared list empty, which hides the indicator. notifyDataSetChanged
     * makes the pager re-ask getItemPosition for every live page.
     */
    public void updateContent(@Nullable List<Card> newsList) {
      mNewsList.clear();
      if (newsList != null) {
        mNewsList.addAll(newsList);
      }
      mCircleIndicator.setVisibility((mNewsList.size() > 1) ? View.VISIBLE : View.GONE);
      notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
      // POSITION_NONE makes the pager destroy and rebuild that page. For example, if a page's card
      // is no longer in the list, indexOf gives -1 and the page is rebuilt; a card that is still
      // present keeps its view at its new index. The matching relies on Card.equals.
      if (!(object instanceof View)) return PagerAdapter.POSITION_NONE;
      final Object tag = ((View) object).getTag();

      if (!(tag instanceof Card)) return PagerAdapter.POSITION_NONE;
      final int itemIndex = mNewsList.indexOf((Card) tag);
      return itemIndex >= 0 ? itemIndex : PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
      return mNewsList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      // attachToRoot is false because the view is added to the container explicitly below.
      final View newsLayout = mLayoutInflater.inflate(R.layout.news_list_item,
          container,
          false);

      final ImageView newsHeader = newsLayout.findViewById(R.id.news_list_item_header);
      final EllipsizingTextView newsTitle = newsLayout.findViewById(R.id.news_list_item_title);
      newsTitle.setMaxLines(2);

      final Card newsCard = mNewsList.get(position);
      final Bounty newsBounty = newsCard.getBounty();
      newsTitle.setText(newsBounty.getDescriptionText());

      ViewUtils.displayAttachmentsPreview(newsHeader, newsBounty);

      newsLayout.setOnClickListener(view -> BountyUtils.handleBountyTap(mActivity, newsBounty));
      // getItemPosition reads this tag to find the page's card in the updated list.
      newsLayout.setTag(newsCard);
      container.addView(newsLayout, 0);
      return newsLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      container.removeView((View) object);
    }
  }
}
