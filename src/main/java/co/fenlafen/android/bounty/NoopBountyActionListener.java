package co.fenlafen.android.bounty;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.model.User;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.HolderHelper;

/**
 * Every method does nothing and getActivity returns null, so code given this listener gets no
 * effect from any action and no activity.
 */
public class NoopBountyActionListener implements OnBountyActionListener {

  @Override
  public void onPublishBounty(@NonNull final Bounty bounty) {
  }

  @Override
  public void onPauseBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onAddQuestion(@NonNull Bounty bounty) {

  }

  @Override
  public void onRetractBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onReorderPosts(@NonNull Bounty bounty) {

  }

  @Override
  public void onEditBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onDuplicateBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onRebountyBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onShareBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onEditBundle(@NonNull Bounty bounty) {

  }

  @Override
  public void onDeleteBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onClaimUp(@NonNull Bounty bounty) {

  }

  @Override
  public void onPayBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onResumeBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onDismissBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onPostBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onCloseBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onAddBundlePosts(@NonNull Bounty bounty) {

  }

  @Override
  public void onAddSuccessMessage(@NonNull Bounty bounty) {

  }

  @Override
  public void onSendResume(@NonNull Bounty bounty) {

  }

  @Override
  public void onBountyMoreOptions(@NonNull Bounty bounty) {

  }

  /**
   * Both onBountySelected overloads are empty; which one a caller reaches depends on whether it
   * passes a remote id string or a Bounty.
   */
  @Override
  public void onBountySelected(@NonNull HolderHelper helper, @NonNull String bountyRemoteId) {

  }

  /**
   * The claim callbacks ignore the claim snippet as well as the bounty.
   */
  @Override
  public void onCancelClaim(@NonNull Bounty bounty, @NonNull Bounty.ClaimSnippet claimSnippet) {

  }

  @Override
  public void onRejectClaim(@NonNull Bounty bounty, @NonNull Bounty.ClaimSnippet claimSnippet) {

  }

  @Override
  public void onPayBountyToUser(@NonNull Bounty bounty, @NonNull User user) {

  }

  @Override
  public void onDropOffBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onTalentNotInterested(@NonNull Bounty bountyEntity) {

  }

  @Override
  public void onRecommendApplicantForBounty(@NonNull Bounty bounty) {

  }

  @Override
  public void onTalentInterested(@NonNull Bounty bountyEntity) {

  }

  @Override
  public void onTalentUndoNotInterested(@NonNull Bounty bountyEntity) {

  }

  @Override
  public void onStartRoleplay(@NonNull Bounty bounty) {

  }

  @Override
  public void onStartTrivia(@NonNull Bounty bounty) {

  }

  @Override
  public void onGainInsights(@NonNull Bounty bounty) {

  }

  @Override
  public void onSurveyOptionSelected(@NonNull Bounty bountyEntity, Survey.Option selectedOption) {

  }

  @Override
  public void onNotifyOnResume(@NonNull Bounty bounty) {

  }

  @Override
  public void onReserveBounty(@NonNull Bounty bounty) {

  }

  /**
   * The nullable anchors are accepted and ignored, so passing null here is harmless.
   */
  @Override
  public void onReplyToRejection(@NonNull Bounty bountyEntity, @Nullable View anchor) {

  }

  @Override
  public void onReplyToUser(@NonNull Bounty bountyEntity, @Nullable BountyResponse bountyResponseEntity, @NonNull User userEntity, @Nullable View anchor) {

  }

  @Override
  public void onUserSelected(@NonNull HolderHelper holderHelper, @Nullable User userEntity) {

  }

  /**
   * Unlike most callbacks, these parameters carry no nullness annotations; they are ignored either
   * way.
   */
  @Override
  public void onBountyActionSelected(BountyAction action, Bounty bountyEntity, BountyHolder bountyHolder) {

  }

  @Override
  public void onBountySelected(@NonNull HolderHelper holderHelper, @NonNull Bounty bountyEntity) {

  }

  /**
   * Returns null rather than an activity, so a caller that dereferences getActivity() on this
   * listener throws NullPointerException.
   */
  @Override
  public BaseActivity getActivity() {
    return null;
  }
}
