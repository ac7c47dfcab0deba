/*
 * Declares the callbacks to which a bounty view hands user actions. They cover actions on a
 * bounty's lifecycle, claim handling, payments, talent responses, replies and selection of a
 * bounty or user, plus getActivity to reach the host activity. Most callbacks take the affected
 * Bounty as their only argument. NoopBountyActionListener supplies an empty version of every one
 * of them.
 */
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

public interface OnBountyActionListener {

  void onPublishBounty(@NonNull final Bounty bounty);

  void onPauseBounty(@NonNull Bounty bounty);

  void onAddQuestion(@NonNull Bounty bounty);

  void onRetractBounty(@NonNull Bounty bounty);

  void onReorderPosts(@NonNull Bounty bounty);

  void onEditBounty(@NonNull Bounty bounty);

  void onDuplicateBounty(@NonNull Bounty bounty);

  void onRebountyBounty(@NonNull Bounty bounty);

  void onShareBounty(@NonNull Bounty bounty);

  void onEditBundle(@NonNull Bounty bounty);

  void onDeleteBounty(@NonNull Bounty bounty);

  void onClaimUp(@NonNull Bounty bounty);

  void onPayBounty(@NonNull Bounty bounty);

  void onResumeBounty(@NonNull Bounty bounty);

  void onDismissBounty(@NonNull Bounty bounty);

  void onPostBounty(@NonNull Bounty bounty);

  void onCloseBounty(@NonNull Bounty bounty);

  void onAddBundlePosts(@NonNull Bounty bounty);

  void onAddSuccessMessage(@NonNull Bounty bounty);

  void onSendResume(@NonNull Bounty bounty);

  void onBountyMoreOptions(@NonNull Bounty bounty);

  /**
   * This overloads the onBountySelected that takes a Bounty: one selects by remote id string, the
   * other by the loaded entity.
   */
  void onBountySelected(@NonNull HolderHelper holderHelper, @NonNull String bountyRemoteId);

  void onCancelClaim(@NonNull Bounty bounty, @NonNull Bounty.ClaimSnippet claimSnippet);

  void onRejectClaim(@NonNull Bounty bounty, @NonNull Bounty.ClaimSnippet claimSnippet);

  void onPayBountyToUser(@NonNull Bounty bounty, @NonNull User user);

  void onDropOffBounty(@NonNull Bounty bounty);

  void onTalentNotInterested(@NonNull Bounty bountyEntity);

  void onRecommendApplicantForBounty(@NonNull Bounty bounty);

  void onTalentInterested(@NonNull Bounty bountyEntity);

  void onTalentUndoNotInterested(@NonNull Bounty bountyEntity);

  void onStartRoleplay(@NonNull Bounty bounty);

  void onStartTrivia(@NonNull Bounty bounty);

  void onGainInsights(@NonNull Bounty bounty);

  /**
   * The selected option carries no nullness annotation, unlike the bounty.
   */
  void onSurveyOptionSelected(@NonNull Bounty bountyEntity, Survey.Option selectedOption);

  void onNotifyOnResume(@NonNull Bounty bounty);

  void onReserveBounty(@NonNull Bounty bounty);

  /**
   * The anchor view is optional, so implementations must handle null.
   */
  void onReplyToRejection(@NonNull Bounty bountyEntity, @Nullable View anchor);

  void onReplyToUser(@NonNull Bounty bountyEntity, @Nullable BountyResponse bountyResponseEntity, @NonNull User userEntity, @Nullable View anchor);

  void onUserSelected(@NonNull HolderHelper holderHelper, @Nullable User userEntity);

  /**
   * Nothing here is annotated, so the contract does not fix the nullness of the action, the bounty
   * or the holder.
   */
  void onBountyActionSelected(BountyAction action, Bounty bountyEntity, BountyHolder bountyHolder);

  void onBountySelected(@NonNull HolderHelper holderHelper, @NonNull Bounty bountyEntity);

  /**
   * NoopBountyActionListener returns null here, so a non-null result is not part of the contract.
   */
  BaseActivity getActivity();
}
