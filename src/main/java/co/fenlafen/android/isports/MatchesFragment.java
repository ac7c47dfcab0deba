/*
 * Pages through a list of match cards, one preview per page, with a dot indicator shown only when
 * there is more than one. The cards travel in the arguments as a string list and are decoded in
 * onCreate, unless an update has already filled the list. The fragment and its pager adapter share
 * one list object. On an update the fragment refills that list, then the adapter refills it again
 * and calls notifyDataSetChanged. getItemPosition then looks up each existing page's card in the
 * new list to decide which pages stay.
 */
package co.fenlafen.android.isports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.ui.MatchPreviewLayout;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.Updatable;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class MatchesFragment extends Fragment implements Updatable<List<Card>> {
    private MatchesPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private static final String EXTRA_MATCHES = "EXTRA_MATCHES";
    /**
     * Shared with the adapter once the view exists; both the fragment and the adapter clear and
     * refill this same list.
     */
    private final List<Card> mMatchesList = new ArrayList<>();


    public static MatchesFragment newInstance(@NonNull List<Card> cards) {
        MatchesFragment f = new MatchesFragment();

        Bundle b = new Bundle();
        // Cards are stored as a string list through BundleUtil so they can live in the arguments.
        b.putCharSequenceArrayList(EXTRA_MATCHES, BundleUtil.toStringArray(cards));

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty list means updateContent has already run with newer cards, so the arguments
        // are not read.
        if (mMatchesList.isEmpty()) {
            mMatchesList.addAll(BundleUtil.fromStringArray(getArguments().getCharSequenceArrayList(EXTRA_MATCHES),
                    Card.class));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_matches_layout,
                container, false);
        mViewPager = v.findViewById(R.id.matches_view_pager);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CircleIndicator indicator = view.findViewById(R.id.matches_circle_indicator);
        mAdapter = new MatchesPagerAdapter(indicator, mMatchesList);
        mViewPager.setAdapter(mAdapter);
        indicator.setViewPager(mViewPager);

        // Lets the indicator redraw its dots when the adapter's page count changes.
        mAdapter.registerDataSetObserver(indicator.getDataSetObserver());
        indicator.setVisibility(mMatchesList.size() > 1 ? View.VISIBLE : View.GONE);

        // With several matches, the pager opens on the main one, as found by
        // ISportsUtils.findIndexOfMainMatch.
        if (mMatchesList.size() > 1) {
            mViewPager.setCurrentItem(ISportsUtils.findIndexOfMainMatch(mMatchesList));
        }
    }

    /**
     * Updates the content with new data.
     * @param newContent new content
     */
    @Override
    public void updateContent(@NonNull List<Card> newContent) {
        // An empty list is ignored, so the current matches stay on screen.
        if (newContent.isEmpty()) {
            return;
        }
        mMatchesList.clear();
        mMatchesList.addAll(newContent);

        // Before the view is created, only the list is updated; onViewCreated builds the adapter
        // from it later.
        if (mViewPager != null && mAdapter != null) {
            mAdapter.updateContent(newContent);
        }
    }

    public static class MatchesPagerAdapter extends PagerAdapter {
        private final CircleIndicator mCircleIndicator;
        private final List<Card> mMatchesList;

        public MatchesPagerAdapter(CircleIndicator circleIndicator, List<Card> matches) {
            this.mCircleIndicator = circleIndicator;
            this.mMatchesList = matches;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) {
                View view = (View) object;
                // ViewUtils.cleanupTimer runs on the page before it leaves the container.
                ViewUtils.cleanupTimer(view);
                container.removeView(view);
            }
        }

        @Override
        public int getCount() {
            return mMatchesList.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are matched to cards through the Card stored as the view tag. A card no longer
            // in the list, by equals, gives POSITION_NONE so the pager destroys that page.
            // Otherwise the page moves to the card's new index.
            if (!(object instanceof View)) {
                return POSITION_NONE;
            }
            View view = (View) object;
            Object tag = view.getTag();
            if (!(tag instanceof Card)) {
                return POSITION_NONE;
            }

            int index = mMatchesList.indexOf((Card) tag);
            return index < 0 ? POSITION_NONE: index;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Card match = mMatchesList.get(position);
            MatchPreviewLayout matchView = new MatchPreviewLayout(container.getContext(),
                    match.getBounty(), true);
            // getItemPosition later uses this tag to find the page's card.
            matchView.setTag(match);
            container.addView(matchView, 0);
            return matchView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        public void updateContent(@Nullable List<Card> newData) {
            mMatchesList.clear();
            if (newData != null) {
                mMatchesList.addAll(newData);
            }
            // Hides the indicator once one match or none remains. notifyDataSetChanged makes the
            // pager query getCount and getItemPosition again.
            mCircleIndicator.setVisibility(mMatchesList.size() > 1 ? View.VISIBLE : View.GONE);
            notifyDataSetChanged();
        }
    }
}
