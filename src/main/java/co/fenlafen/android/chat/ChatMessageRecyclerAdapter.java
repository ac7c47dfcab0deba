/*
 * Feeds chat messages from a Firebase query into ChatMessageHolder rows, deciding for each message
 * whether it is the current user's and whether it is shown. Identity is checked against two users:
 * the signed-in user and the chat's myself participant. When the chat has no myself participant,
 * the signed-in user is used instead. Each bind passes the message, chat, bounty and action
 * listener to the holder, then notifies an optional populate listener.
 * DefaultChatMessageActionListener handles the pending-agent button by asking the chat service for
 * a support room and opening it.
 */
package co.fenlafen.android.chat;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import co.fenlafen.android.databinding.ChatMessageBinding;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatMessage;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.routing.ChatRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.ObjectUtil;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.Query;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ChatMessageRecyclerAdapter extends BaseRecyclerAdapter<ChatMessage, ChatMessageHolder> {

    private final BaseActivity mActivity;
    @NonNull
    private final User mRealSelf;
    @NonNull
    private final User mMyself;
    private final Bounty mBounty;
    @NonNull
    private final UserChat mUserChat;
    @NonNull
    private final OnChatMessageActionListener chatMessageActionListener;
    private OnChatMessagePopulateListener chatMessagePopulateListener;

    ChatMessageRecyclerAdapter(
            @NonNull BaseActivity activity,
            Query query,
            @NonNull UserChat userChat,
            Bounty bounty,
            @NonNull OnChatMessageActionListener chatMessageActionListener) {
        super(ChatMessage.class, ChatMessageHolder.class, query, activity);
        mActivity = activity;
        mRealSelf = Services.get().getUserService().getMyUser();
        mUserChat = userChat;
        // Falls back to the signed-in user when the chat has no myself entry, so mMyself is set
        // whenever getMyUser returns a user.
        mMyself = ObjectUtil.firstNonNull(mUserChat.getMyself(), mRealSelf);
        mBounty = bounty;
        this.chatMessageActionListener = chatMessageActionListener;
    }

    /**
     * A null participant id matches only if one of the user ids is also null, because
     * StringUtils.equals treats two nulls as equal.
     */
    private boolean isMe(String participantId) {
        return StringUtils.equals(mRealSelf.getId(), participantId)
                || StringUtils.equals(mMyself.getId(), participantId);
    }

    private boolean isMine(ChatMessage chatMessage) {
        // A message without an author id is never counted as mine.
        return chatMessage.getAuthorId() != null && isMe(chatMessage.getAuthorId());
    }

    /**
     * Exclusion wins over inclusion. Example: with our ids A and B, a target with userId A and
     * excludedUserId B is rejected, a target with userId C is rejected, and a target with neither
     * field is accepted.
     */
    private boolean isTargetedToUs(ChatMessage.Target target) {
        if (target.getExcludedUserId() != null
                && (StringUtils.equals(mRealSelf.getId(), target.getExcludedUserId())
                || StringUtils.equals(mMyself.getId(), target.getExcludedUserId()))) {
            return false;
        }
        if (target.getUserId() != null) {
            return StringUtils.equals(mRealSelf.getId(), target.getUserId())
                    || StringUtils.equals(mMyself.getId(), target.getUserId());
        }
        return true;
    }

    @Override
    public boolean isEmpty(ChatMessage message) {
        // A row counts as empty when the message is null, or when it is someone else's and carries
        // a target not aimed at us; own messages are kept whatever their target.
        return message == null || !isMine(message) && message.getTarget() != null && !isTargetedToUs(message.getTarget());
    }

    @NonNull
    @Override
    public ChatMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ChatMessageBinding binding = ChatMessageBinding.inflate(inflater,
                parent, false);
        return new ChatMessageHolder(binding);
    }

    @Override
    protected void populateViewHolder(ChatMessageHolder viewHolder,
                                      ChatMessage chatMessage,
                                      final int position) {
        viewHolder.setChatMessage(
                mActivity, mUserChat, chatMessage, isMine(chatMessage), mBounty, chatMessageActionListener);

        // Called after the holder is bound; a null listener skips the call.
        if (chatMessagePopulateListener != null) {
            chatMessagePopulateListener.onChatMessage(chatMessage, isMine(chatMessage));
        }
    }

    /**
     * Passing null stops further populate callbacks.
     */
    public void setChatMessagePopulateListener(OnChatMessagePopulateListener listener) {
        this.chatMessagePopulateListener = listener;
    }

    public interface OnChatMessageActionListener {
        void onHandleClientSelected(@NonNull ChatMessage chatMessage, @NonNull UserChat userChat);

        void onChatMessageSelected(@NonNull ChatMessage chatMessage);
    }

    public interface OnChatMessagePopulateListener {
        void onChatMessage(@NonNull ChatMessage chatMessage, boolean isMine);
    }

    public static class DefaultChatMessageActionListener implements ChatMessageRecyclerAdapter.OnChatMessageActionListener {
        private final BaseActivity activity;

        public DefaultChatMessageActionListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onHandleClientSelected(@NonNull ChatMessage chatMessage, @NonNull UserChat userChat) {
            final Task<EdgeApiData.SupportChartResult> task = Services.get().getChatService()
                    .handleSupportRequest(userChat.getRoomId(), chatMessage.getId());
            // Both listeners are registered against the activity, so Play Services removes them
            // when the activity stops.
            task.addOnSuccessListener(activity, result -> {
                // An empty or null room id means no support room is available; the user is told so
                // and the flag stays set.
                if (StringUtils.isEmpty(result.getRoomId())) {
                    Salute.info(activity, "No support room available at this time", Toast.LENGTH_LONG).show();
                } else {
                    // clear the pending-agent flag on the request message
                    Services.get().getChatService().setMessageFlag(
                            userChat, chatMessage.getId(), ChatMessage.MessageFlag.PENDING_AGENT, false);
                    final String roomId = result.getRoomId();
                    Timber.d("Support roomId:%s status %s", roomId, result.getStatus());
                    final ChatRoute chatRoute = new ChatRoute(activity, roomId, null);
                    chatRoute.startActivity();
                }
            });
            // A failure shows the exception's message as a warning.
            task.addOnFailureListener(activity, e -> Salute.warn(activity, e.getMessage(), Toast.LENGTH_LONG).show());
        }

        @Override
        public void onChatMessageSelected(@NonNull ChatMessage chatMessage) {
            // no-op by default
        }
    }
}
