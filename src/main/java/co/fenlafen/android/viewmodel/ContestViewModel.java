/*
 * Keeps a live list of the sub-bounty cards of one bounty for a screen. setupWith points that list
 * at the bounty service's sub-bounty reference and records the bounty id, so a repeat call with
 * the same id does nothing. onCleared stops the listener and forgets the id. hasSubBountyOfType
 * tests a given card list for a card whose bounty has a given type.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveListData;
import co.fenlafen.android.util.AppUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ContestViewModel extends ViewModel {

  public final FirebaseLiveListData<Card> subBountiesLiveData = new FirebaseLiveListData<>(Card.class, true);
  private String mCurrentBountyId;

  public boolean hasSubBountyOfType(@Nullable List<Card> list, Bounty.BountyType type) {
    return AppUtil.contains(list, card -> card.getBounty() != null && card.getBounty().getTypeAsEnum() == type);
  }

  @Override
  @CallSuper
  protected void onCleared() {
    subBountiesLiveData.stopListening();
    mCurrentBountyId = null;
  }

  public void setupWith(@NonNull Bounty bounty) {
    // The ids are compared null-safely; a different id rebinds the list to the new bounty's
    // reference.
    if (StringUtils.equals(mCurrentBountyId, bounty.getId())) {
      Timber.w("setBundle ignored, already set up with current id [%s]", mCurrentBountyId);
      return;
    }

    mCurrentBountyId = bounty.getId();
    subBountiesLiveData.setRef(Services.get().getBountyService().getBountySubbounties(bounty));
  }
}
