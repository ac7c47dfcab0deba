/*
 * Shows the sub-bounty cards of a contest bounty in a swipeable pager with a dot indicator. The
 * bounty comes in through the arguments. onViewCreated wires up the adapter and indicator, points
 * an activity-scoped ContestViewModel at the bounty, and pushes each card list it emits into the
 * adapter. The adapter keeps its own copy of the list and builds one card view per page, tagged
 * with its Card. It uses that tag to tell the pager which pages stayed, moved or disappeared after
 * an update.
 */
package co.fenlafen.android.bounty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.ContestViewModel;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ContestCardsFragment extends Fragment {

    /**
     * Created in onViewCreated and not set when the arguments carry no bounty.
     */
    private ContestCardsAdapter mAdapter;
    private ViewPager mViewPager;

    public static ContestCardsFragment newInstance(@NonNull final Bounty bounty) {
        ContestCardsFragment fragment = new ContestCardsFragment();
        Bundle args = new Bundle();
        BundleUtil.addBountyToBundle(args, bounty);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contest_cards_layout, container, false);
        mViewPager = root.findViewById(R.id.contest_cards_view_pager);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bounty parent = BundleUtil.getBountyFromBundle(getArguments());
        // Without a bounty, the pager is left with no adapter, so nothing is shown.
        if (parent == null) {
            return;
        }
        CircleIndicator circleIndicator = view.findViewById(R.id.contest_cards_circle_indicator);
        mAdapter = new ContestCardsAdapter((BaseActivity) getActivity(), circleIndicator);
        mViewPager.setAdapter(mAdapter);
        circleIndicator.setViewPager(mViewPager);
        // Registering the indicator's observer makes the dots redraw whenever updateContent
        // notifies the adapter.
        mAdapter.registerDataSetObserver(circleIndicator.getDataSetObserver());

        // Scoped to the activity, so other fragments in the same activity get the same view model
        // instance and its data.
        ContestViewModel contestViewModel = new ViewModelProvider(requireActivity()).get(ContestViewModel.class);
        contestViewModel.setupWith(parent);
        // Tied to the view lifecycle, so updates stop once this view is destroyed and resume with
        // a fresh observer when it is recreated.
        contestViewModel.subBountiesLiveData.observe(getViewLifecycleOwner(), cards -> mAdapter.updateContent(cards));
    }

    public static class ContestCardsAdapter extends PagerAdapter {

        private final BaseActivity mActivity;
        private final CircleIndicator mCircleIndicator;
        private final List<Card> mCardsList = new ArrayList<>();

        public ContestCardsAdapter(BaseActivity activity, CircleIndicator circleIndicator) {
            this.mActivity = activity;
            this.mCircleIndicator = circleIndicator;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Stops any timer the card view runs before removing it, so a discarded page does not
            // keep updating.
            if (object instanceof View) {
                View view = (View) object;
                ViewUtils.cleanupTimer(view);
                container.removeView(view);
            }
        }

        @Override
        public int getCount() {
            return mCardsList.size();
        }

        /**
         * The pager calls this after notifyDataSetChanged to map each existing page to its new
         * slot. A page's Card tag is looked up with equals in the current list. For example, if
         * [A,B] becomes [B], page A returns POSITION_NONE and is destroyed, while page B returns 0
         * and is kept. Views without a Card tag are always rebuilt.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            if (!(object instanceof View)) {
                return POSITION_NONE;
            }
            Object tag = ((View) object).getTag();
            if (!(tag instanceof Card)) {
                return POSITION_NONE;
            }
            int position = mCardsList.indexOf(tag);
            if (position < 0) {
                return POSITION_NONE;
            }
            return position;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The position comes from the pager and is always below getCount, so the list lookup
            // stays in range.
            Card card = mCardsList.get(position);
            Bundle args = new Bundle();
            // Every page gets an empty default display context rather than one tied to a
            // particular location.
            BundleUtil.addDisplayContextToBundle(args, DisplayContext.builder().build());
            View item = new BountyCardLayout(mActivity, card.getBounty(), args);
            // The tag is what getItemPosition uses to match this page to its Card after later
            // updates.
            item.setTag(card);
            container.addView(item, 0);
            return item;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as the key object, so a match is simply
            // identity.
            return view == o;
        }

        /**
         * Replaces the list wholesale. A null list clears it, and the indicator is shown only when
         * there are two or more cards to swipe between.
         */
        public void updateContent(@Nullable List<Card> cards) {
            mCardsList.clear();
            if (cards != null) {
                mCardsList.addAll(cards);
            }
            mCircleIndicator.setVisibility(mCardsList.size() > 1 ? View.VISIBLE : View.GONE);
            // Triggers getItemPosition for every live page, so pages whose Card is gone are
            // removed and the rest are reordered.
            notifyDataSetChanged();
        }

    }
}
