/*
 * Shows a row of banner cards in a ViewPager that auto-advances and loops. Cards arrive as
 * arguments at creation or later through updateContent, and both paths end in refresh. refresh
 * appends a copy of the first card, wires the indicator, the timer runnable and a page listener,
 * then hands the list to the adapter. A main-thread Handler drives the timer and is emptied on
 * updates and when the view is destroyed. refresh needs the pager, adapter and view, so updates
 * made before the view exists only store the list.
 */
package co.fenlafen.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.Updatable;
import co.fenlafen.android.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * A fragment for displaying banners.
 */
public class BannersFragment extends Fragment implements Updatable<List<Card>> {

    private static final String EXTRA_BANNERS = "EXTRA_BANNERS";
    /**
     * Milliseconds a banner stays on screen before the pager moves on.
     */
    private static final long AUTO_SWITCH_INTERVAL = 5000L;

    @NonNull
    public static BannersFragment newInstance(@NonNull final List<Card> cards) {
        BannersFragment frag = new BannersFragment();
        Bundle args = new Bundle();
        // Cards are stored as strings through BundleUtil and decoded back in onCreate.
        args.putCharSequenceArrayList(EXTRA_BANNERS, BundleUtil.toStringArray(cards));
        frag.setArguments(args);
        return frag;
    }

    private final List<Card> mBannersList = new ArrayList<>();
    final Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewPager mViewPager;
    private CircleIndicator mCircleIndicator;
    private Runnable mSwitchRunnable;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    BannersPagerAdapter mAdapter;

    /**
     * Rebuilds the looping setup from mBannersList; it returns early until the view exists, and
     * onViewCreated then picks up the stored list.
     */
    private void refresh() {
        if (mViewPager == null || mAdapter == null || getView() == null) {
            return;
        }
        if (mPageChangeListener != null) {
            // Removes the previous listener so that a repeated refresh does not leave one bound to
            // an old size.
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        final int size = mBannersList.size();
        final List<Card> pages = new ArrayList<>(mBannersList);
        // With one banner or none there is no timer and no loop, only the adapter update.
        if (size > 1) {
            // add the first item to the end, so we can loop
            pages.add(pages.get(0));
            // The indicator counts real banners only, so the appended copy adds no dot.
            mCircleIndicator.createIndicators(size, mViewPager.getCurrentItem());
            mSwitchRunnable = () -> {
                final ViewPager pager = mViewPager;
                if (pager == null) {
                    return;
                }
                int currentIndex = pager.getCurrentItem();
                // Wraps over size + 1 pages: with 3 banners the pages are 0..3, and index 2
                // advances to 3, the copy of the first.
                mViewPager.setCurrentItem((currentIndex + 1) % (size + 1), true);
            };
            mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {
                    // Landing on the copy, for example position 3 with 3 banners, jumps to page 0
                    // without animation after 400 ms, so the loop looks seamless; the indicator is
                    // not moved for that page.
                    if (position >= size) {
                        mHandler.postDelayed(() -> mViewPager.setCurrentItem(0, false), 400L);
                    } else {
                        mCircleIndicator.animatePageSelected(position);
                    }
                    // Any selection, manual or automatic, restarts the full interval.
                    mHandler.removeCallbacks(mSwitchRunnable);
                    mHandler.postDelayed(mSwitchRunnable, AUTO_SWITCH_INTERVAL);
                }
            };
            mViewPager.addOnPageChangeListener(mPageChangeListener);
            mHandler.postDelayed(mSwitchRunnable, AUTO_SWITCH_INTERVAL);
            // Clears all pending posts when the view is destroyed, so no runnable reaches a dead
            // pager.
            getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                private void onDestroy() {
                    mHandler.removeCallbacksAndMessages(null);
                }
            });
        }
        // Runs for every size, so a single banner is still shown.
        mAdapter.updateContent(pages);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first keeps the list from doubling if onCreate runs again on the same instance.
        mBannersList.clear();
        mBannersList.addAll(BundleUtil.fromStringArray(getArguments().getCharSequenceArrayList(EXTRA_BANNERS), Card.class));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_banners_layout, container, false);
        mViewPager = rootView.findViewById(R.id.banners_view_pager);
        mCircleIndicator = rootView.findViewById(R.id.banners_circle_indicator);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new BannersPagerAdapter(requireActivity(), LayoutInflater.from(requireContext()), mCircleIndicator);
        mViewPager.setAdapter(mAdapter);
        ViewUtils.updateViewPagerScrollDuration(mViewPager, 800);
        refresh();
    }

    @Override
    public void updateContent(@NonNull final List<Card> update) {
        // An empty update is ignored, and the current banners stay.
        if (update.isEmpty()) {
            return;
        }
        // Stops the running timer and any pending jump before the list changes.
        mHandler.removeCallbacksAndMessages(null);
        mBannersList.clear();
        mBannersList.addAll(update);
        refresh();
    }

    /**
     * Holds the pages that refresh supplies, including the looping copy, and builds one image view
     * per page.
     */
    public static class BannersPagerAdapter extends PagerAdapter {

        private final List<Card> mBannersList = new ArrayList<>();
        private final FragmentActivity mActivity;
        private final LayoutInflater mLayoutInflater;
        private final CircleIndicator mCircleIndicator;

        public BannersPagerAdapter(final FragmentActivity activity, final LayoutInflater layoutInflater, final CircleIndicator circleIndicator) {
            mActivity = activity;
            mLayoutInflater = layoutInflater;
            mCircleIndicator = circleIndicator;
        }

        @Override
        public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mBannersList.size();
        }

        @Override
        public int getItemPosition(@NonNull final Object object) {
            // Views are matched back to their card through the tag set in instantiateItem. A view
            // whose card is gone returns POSITION_NONE, so notifyDataSetChanged rebuilds it; a
            // kept card reports its new index.
            if (!(object instanceof View)) {
                return POSITION_NONE;
            }
            final Object tag = ((View) object).getTag();
            if (!(tag instanceof Card)) {
                return POSITION_NONE;
            }
            final int position = mBannersList.indexOf(tag);
            return position < 0 ? POSITION_NONE : position;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            final RoundedImageView imageView = (RoundedImageView) mLayoutInflater.inflate(R.layout.banners_list_item, container, false);
            final Card card = mBannersList.get(position);
            final Bounty bounty = card.getBounty();
            ViewUtils.displayAttachmentsPreview(imageView, bounty);
            imageView.setOnClickListener(view -> BountyUtils.handleBountyTap(mActivity, bounty));
            imageView.setTag(card);
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
            return view == object;
        }

        public void updateContent(@NonNull final List<Card> update) {
            mBannersList.clear();
            mBannersList.addAll(update);
            // The indicator shows only with more than one page; one banner yields one page and
            // hides it.
            mCircleIndicator.setVisibility(mBannersList.size() > 1 ? View.VISIBLE : View.GONE);
            notifyDataSetChanged();
        }
    }
}
