/*
 * Lists the inbound responses to one bounty, newest first, in a recycler with an empty state that
 * prompts sharing. The bounty comes from the arguments set by newInstance. onViewCreated asks the
 * response service for a query sorted by SORT_ORDER_RECENT and wraps it in an anonymous
 * BountyResponsesAdapter. That adapter's onCompletion override hides progress, updates the empty
 * state and reports the TYPE_RECOMMENDATIONS item count to the host.
 */
package co.fenlafen.android.bounty;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.response.BountyResponsesAdapter;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

public class BountyDetailRecommendationsFragment extends RecyclerFragment {
  /**
   * Kept as a field because the anonymous adapter's onCompletion reads emptiness and the item
   * count through it.
   */
  private BountyResponsesAdapter mAdapter;

  public static BountyDetailRecommendationsFragment newInstance(@NonNull Bounty bounty) {
    BountyDetailRecommendationsFragment bdaf = new BountyDetailRecommendationsFragment();
    bdaf.setArguments(BundleUtil.bountyToBundle(bounty));
    return bdaf;
  }

  @Override
  protected int getButtonTextResId() {
    return R.string.share_bounty_and_attract_people;
  }

  @Override
  protected int getEmptyStateIconResId() {
    return R.drawable.es_no_results;
  }

  @Override
  protected void onEmptyStateButtonClick() {
    // Tags the click with TYPE_RECOMMENDATIONS so the host can tell it apart from other content
    // types.
    mOnRecyclerFragmentActionListener.onEmptyButtonClicked(RecyclerFragment.ContentType.TYPE_RECOMMENDATIONS);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bounty bounty = BundleUtil.getBountyFromBundle(getArguments());
    Query query = Services.get().getResponseService()
        .getInboundResponsesByBountySortedBy(bounty,
            BountyResponse.SortKey.SORT_ORDER_RECENT);
    // The activity is cast to BaseActivity, so this fragment must be hosted by one or the cast
    // throws ClassCastException.
    this.mAdapter = new BountyResponsesAdapter((BaseActivity) getActivity(), bounty,
        query) {
      @Override
      public void onCompletion(DatabaseError error) {
        // The outer-class qualifier makes it explicit that these calls go to the fragment, not to
        // the adapter subclass.
        BountyDetailRecommendationsFragment.this.showProgress(false);
        BountyDetailRecommendationsFragment.this.updateEmptyState(
            BountyDetailRecommendationsFragment.this.mAdapter.isEmpty());
        // Reports the loaded count to the host: for example, three responses produce onDataChanged
        // with TYPE_RECOMMENDATIONS and 3.
        BountyDetailRecommendationsFragment.this.mOnRecyclerFragmentActionListener.onDataChanged(RecyclerFragment.ContentType.TYPE_RECOMMENDATIONS,
            BountyDetailRecommendationsFragment.this.mAdapter.getItemCount());
      }
    };
    mRecyclerView.setAdapter(this.mAdapter);
  }
}
