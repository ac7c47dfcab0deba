/*
 * Lists the chats tied to one bounty in a recycler, with an empty state whose button prompts
 * sharing. newInstance stores the bounty in the arguments. onViewCreated reads the bounty back,
 * queries the chat service for user chats by its id and attaches a UserChatRecyclerAdapter. On
 * completion the fragment hides progress, updates the empty state and reports the TYPE_MESSAGES
 * item count to the host listener.
 */
package co.fenlafen.android.bounty;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.chat.UserChatRecyclerAdapter;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;

import com.google.firebase.database.Query;

public class BountyDetailMessagesFragment extends RecyclerFragment {

  public static BountyDetailMessagesFragment newInstance(@NonNull Bounty bounty) {
    BountyDetailMessagesFragment bodf = new BountyDetailMessagesFragment();
    // The bounty travels in the arguments bundle, so onViewCreated can rebuild it even after the
    // fragment is recreated.
    bodf.setArguments(BundleUtil.bountyToBundle(bounty));
    return bodf;
  }

  @Override
  protected int getButtonTextResId() {
    return R.string.share_bounty_and_start_messaging;
  }

  @Override
  protected int getEmptyStateIconResId() {
    return R.drawable.es_chat_grey;
  }

  @Override
  protected void onEmptyStateButtonClick() {
    // Tags the click with TYPE_MESSAGES so the host can tell this fragment's button from others.
    mOnRecyclerFragmentActionListener.onEmptyButtonClicked(RecyclerFragment.ContentType.TYPE_MESSAGES);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bounty bounty = BundleUtil.getBountyFromBundle(getArguments());
    Query query =
        Services.get().getChatService().getUserChatsRefByBountyId(bounty.getId());
    final UserChatRecyclerAdapter adapter = new UserChatRecyclerAdapter(query, getActivity());
    // The error e is not examined, so the same three steps run whatever the outcome.
    adapter.setCompletionListener(this, e -> {
      showProgress(false);
      updateEmptyState(adapter.isEmpty());
      mOnRecyclerFragmentActionListener.onDataChanged(RecyclerFragment.ContentType.TYPE_MESSAGES, adapter.getItemCount());
    });
    mRecyclerView.setAdapter(adapter);
  }

  @Override
  protected void updateEmptyState(boolean empty) {
    super.updateEmptyState(empty);
    // Only the empty state gets a white background; a non-empty result keeps whatever the base
    // class set.
    if (empty) {
      mEmptyLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_white));
    }
  }
}
