package co.fenlafen.android.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.ChatMessage;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.util.AvatarInfo;
import co.fenlafen.android.util.ChatUtils;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.UserChatsModel;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

class UserChatHolder extends RecyclerView.ViewHolder {

    @NonNull
    private final LifecycleOwner mLifecycleOwner;
    @NonNull
    private final UserChatsModel mUserChatsModel;
    @NonNull
    private final UserChatActionListener mActionListener;

    private final ImageView mUserPicture;
    private final TextView mUserName;
    private final TextView mLastMessage;
    private final TextView mRoomDate;

    private UserChat mUserChat;

    private final Observer<ChatMessage> mLastMessageListener = UserChatHolder.this::onLastMessage;

    UserChatHolder(ViewGroup parent,
                   @NotNull LifecycleOwner lifecycleOwner,
                   @NonNull UserChatsModel userChatsModel,
                   @NonNull UserChatActionListener actionListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_chat, parent, false));
        mLifecycleOwner = lifecycleOwner;
        mUserChatsModel = userChatsModel;
        mActionListener = actionListener;
        mUserPicture = itemView.findViewById(R.id.user_picture);
        mUserName = itemView.findViewById(R.id.user_name);
        mLastMessage = itemView.findViewById(R.id.last_message);
        mRoomDate = itemView.findViewById(R.id.short_date);
    }

    private void onLastMessage(ChatMessage msg) {
        Timber.i("!!!onLastMessage msg=%s", msg);
        if (msg == null) {
            return;
        }
        final Long msgSentAt = msg.getSentAt();
        String msgText = null;
        if (mUserChat.isMyMsgLast(msgSentAt)) {
            if (!TextUtils.isEmpty(msg.getMsg())) {
                msgText = "You: " + msg.getMsg();
            }
        } else {
            msgText = msg.getMsg();
        }

        if (!TextUtils.isEmpty(msgText)) {
            mLastMessage.setText(msgText);
        }

        setUnread(mUserChat.isUnread(msgSentAt));
        setChatRoomDate(msgSentAt);
    }

    private void setChatRoomDate(Long date) {
        if (DateUtil.isValid(date)) {
            mRoomDate.setText(DateUtil.getShortDate(itemView.getContext(), date));
            mRoomDate.setVisibility(View.VISIBLE);
        } else {
            mRoomDate.setVisibility(View.INVISIBLE);
        }
    }

    private void setUnread(boolean unread) {
        final float alpha = unread ? 0.75F : 0.5F;
        for (TextView v : new TextView[]{mUserName, mLastMessage}) {
            v.setTypeface(v.getTypeface(), unread ? Typeface.BOLD : Typeface.NORMAL);
            v.setAlpha(alpha);
        }
    }

    public void cleanup() {
        if ((mUserChat != null) && !TextUtils.isEmpty(mUserChat.getRoomId())) {
            mUserChatsModel.removeObserver(mUserChat.getRoomId(), mLastMessageListener);
        }
    }

    void setUserChat(@NonNull final UserChat userChat) {
        Context c = mUserName.getContext();
        mUserChat = userChat;

        // setting default icon
        mUserPicture.setImageResource(IconsUtils.getUnknownAvatar());
        mUserName.setText(ChatUtils.getRoomName(c, userChat));

        // type-specific stuff
        switch (userChat.getRoomTypeAsEnum()) {
            case PRIVATE:
                ViewUtils.loadImage(
                        mUserPicture,
                        userChat.getEffectiveRoomAvatar(),
                        IconsUtils.getIcUnknownAvatar(userChat.getCollocutor()));
                mUserPicture.setOnClickListener(v -> mActionListener.onUserSelected(mUserPicture, userChat.getCollocutor()));
                break;
            case SUPPORT:
                ViewUtils.loadImageWithPlaceholderIcon(
                        mUserPicture,
                        userChat.getEffectiveRoomAvatar(),
                        userChat.getDefaultRoomAvatar());
                mUserPicture.setOnClickListener(v -> mActionListener.onUserSelected(mUserPicture, userChat.getCompany()));
                break;
            case GROUP:
                ViewUtils.loadImageWithPlaceholderIcon(
                        mUserPicture,
                        StringUtils.isEmpty(userChat.getRoomAvatar()) && AvatarInfo.isAvatarUrl(userChat.getGroup().getAvatar()) ? null : userChat.getEffectiveRoomAvatar(),
                        userChat.getDefaultRoomAvatar());
                mUserPicture.setOnClickListener(v -> mActionListener.onUserSelected(mUserPicture, userChat.getGroup()));
                break;
            case SURVEY_CHOICE:
                ViewUtils.loadImageWithPlaceholderIcon(
                        mUserPicture,
                        userChat.getEffectiveRoomAvatar(),
                        userChat.getDefaultRoomAvatar());
                mUserPicture.setOnClickListener(v -> mActionListener.onBountySelected(mUserPicture, userChat.getBountyId()));
                break;
        }

        // common stuff
        itemView.setOnClickListener(v -> mActionListener.onUserChatSelected(itemView, userChat));

        final String lastMessage;
        switch (userChat.getRoomTypeAsEnum()) {
            case PRIVATE:
                lastMessage = c.getString(R.string.chat_private_topic_default);
                break;
            case SUPPORT:
                lastMessage = c.getString(R.string.chat_support_topic_default);
                break;
            case GROUP:
                lastMessage = c.getString(R.string.chat_group_topic_default);
                break;
            case SURVEY_CHOICE:
                lastMessage = c.getString(R.string.chat_survey_topic_default, userChat.getChoice());
                break;
            default:
                lastMessage = c.getString(R.string.chat_unknown_topic_default);
                break;
        }

        mLastMessage.setText(ObjectUtil.firstNonNull(userChat.getRoomTopic(), lastMessage));
        setChatRoomDate(userChat.getLastSentMsgAt());
        mUserChatsModel.observe(userChat.getRoomId(), mLifecycleOwner, mLastMessageListener);
    }

}
