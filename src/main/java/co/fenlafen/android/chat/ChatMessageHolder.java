/*
 * Binds one chat message to a row view and builds the row's context menu. setChatMessage is called
 * by the adapter on each bind. It fills the text and footer and picks alignment, avatar and
 * colours from the message type and authorship. It also wires the action button and row click to
 * the listener and redraws inline and YouTube attachments. It stores the origin bounty's author,
 * which onCreateContextMenu reads to decide whether to offer a forward item. A long press first
 * posts the row position on the default EventBus, then lets the platform show that menu.
 */
package co.fenlafen.android.chat;

import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.databinding.ChatMessageBinding;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatMessage;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ImagesCollage;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ChatMessageHolder extends RecyclerView.ViewHolder
        implements View.OnLongClickListener, View.OnCreateContextMenuListener {

    /**
     * Menu item ids; each also serves as the item's order, so forward sits between copy and
     * details when it is present.
     */
    static final int MENU_COPY = 1;
    static final int MENU_FWD = 2;
    static final int MENU_DETAILS = 3;
    static final int MENU_PROFILE = 4;

    private final ChatMessageBinding mBinding;
    /**
     * Holds the origin bounty's author from the most recent bind, or null.
     */
    private User parentAuthor;

    ChatMessageHolder(ChatMessageBinding binding) {
        super(binding.getRoot());
        mBinding = binding;
        // Both listeners are set on the whole row, so a long press anywhere on it produces the
        // menu and the position event.
        itemView.setOnCreateContextMenuListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Timber.i("onCreateContextMenu menu: %s, info: %s", menu, menuInfo);
        menu.setHeaderTitle(R.string.message_options);
        menu.add(0, MENU_COPY, 1, R.string.copy_text);
        if (parentAuthor != null) {
            // The forward label includes the parent author's name.
            menu.add(0, MENU_FWD, 2, itemView.getResources().getString(R.string.fwd_to_parent, parentAuthor.getName()));
        }
        menu.add(0, MENU_DETAILS, 3, R.string.view_details);
        menu.add(0, MENU_PROFILE, 4, R.string.view_profile);
    }

    @Override
    public boolean onLongClick(View v) {
        // getAdapterPosition can be RecyclerView.NO_POSITION if the row is no longer bound.
        EventBus.getDefault().post(new ChatMessageContextMenuPressed(getAdapterPosition()));
        // Returning false leaves the long click unhandled, so the platform goes on to show the
        // context menu built above.
        return false;
    }

    void setChatMessage(
            final BaseActivity activity,
            @NonNull final UserChat userChat,
            @NonNull final ChatMessage chatMessage,
            boolean isMine,
            @Nullable final Bounty bounty,
            @NonNull final ChatMessageRecyclerAdapter.OnChatMessageActionListener chatMessageActionListener) {
        final User author = chatMessage.getAuthor();
        ViewUtils.setRichViewText(mBinding.textContent, chatMessage.getMsg());

        final String dateTime = DateUtil.getShortTime(itemView.getContext(), chatMessage.getSentAt());
        // With no author the footer is only the short time; otherwise msg_footer_fmt combines the
        // name and the time.
        mBinding.msgFooter.setText(author != null
                ? itemView.getContext().getString(R.string.msg_footer_fmt, author.getName(), dateTime)
                : dateTime);
        // Built fresh on each bind because the holder is reused for different messages.
        final ChatMessageAttachments chatMessageAttachments = new ChatMessageAttachments(chatMessage);

        @Nullable User assignedTo = null;
        // Holders are recycled, so each branch sets avatar visibility, gravity and colours again
        // instead of relying on the previous message's state.
        switch (chatMessage.getTypeAsEnum()) {
            case MSG:
                // Own messages align to the end with a dark card, light text and no avatar; other
                // users' messages align to the start on white with the author's avatar.
                if (isMine) {
                    mBinding.avatar.setVisibility(View.GONE);
                    ((RelativeLayout) itemView).setGravity(Gravity.END);
                    mBinding.lytThread.setCardBackgroundColor(
                            ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_msg_dark));
                    mBinding.msgFooter.setTextColor(
                            ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_ts_light));
                    mBinding.textContent.setTextColor(
                            ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_msg_light));
                } else {
                    mBinding.avatar.setVisibility(View.VISIBLE);
                    ((RelativeLayout) itemView).setGravity(Gravity.START);
                    mBinding.lytThread.setCardBackgroundColor(
                            ContextCompat.getColor(itemView.getContext(), R.color.color_white));
                    mBinding.msgFooter.setTextColor(
                            ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_ts_dark));
                    mBinding.textContent.setTextColor(
                            ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_msg_dark));
                    ViewUtils.populateUser(author, null, mBinding.avatar);
                }
                // Messages with attachments stretch to full width so media can fill the row; plain
                // text wraps its content. The same width is applied to the card and to its
                // container.
                final int width = chatMessageAttachments.hasAttachments()
                        ? ViewGroup.LayoutParams.MATCH_PARENT
                        : ViewGroup.LayoutParams.WRAP_CONTENT;
                ViewUtils.updateWidthParams(
                        mBinding.lytThread,
                        (ViewGroup.MarginLayoutParams) mBinding.lytThread.getLayoutParams(),
                        width);
                ViewUtils.updateWidthParams(
                        mBinding.lytContainer,
                        (ViewGroup.MarginLayoutParams) mBinding.lytContainer.getLayoutParams(),
                        width);
                break;
            // STATUS and INFO rows are centred and HELP rows are start-aligned; all three hide the
            // avatar and use dark text.
            case STATUS:
                mBinding.avatar.setVisibility(View.GONE);
                ((RelativeLayout) itemView).setGravity(Gravity.CENTER_HORIZONTAL);
                mBinding.lytThread.setCardBackgroundColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.edge_light_grey));
                mBinding.msgFooter.setTextColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_ts_dark));
                mBinding.textContent.setTextColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_msg_dark));
                break;
            case HELP:
                mBinding.avatar.setVisibility(View.GONE);
                ((RelativeLayout) itemView).setGravity(Gravity.START);
                mBinding.lytThread.setCardBackgroundColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.edge_light_grey));
                mBinding.msgFooter.setTextColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_ts_dark));
                mBinding.textContent.setTextColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_msg_dark));
                break;
            case INFO:
                mBinding.avatar.setVisibility(View.GONE);
                ((RelativeLayout) itemView).setGravity(Gravity.CENTER_HORIZONTAL);
                // INFO uses a rounded, outlined drawable as its background instead of a card
                // colour.
                mBinding.lytThread.setBackground(
                        ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_white_grey_stroke_rect_rounded));
                mBinding.msgFooter.setTextColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_ts_dark));
                mBinding.textContent.setTextColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_msg_dark));
                break;
        }
        // The action button appears only for messages flagged PENDING_AGENT and passes the message
        // and chat to onHandleClientSelected.
        mBinding.chatMessageActionBtn.setVisibility(
                chatMessage.getFlagsAsEnums().contains(ChatMessage.MessageFlag.PENDING_AGENT)
                        ? View.VISIBLE
                        : View.GONE);
        mBinding.chatMessageActionBtn.setOnClickListener(view ->
                chatMessageActionListener.onHandleClientSelected(chatMessage, userChat));
        itemView.setOnClickListener(view ->
                chatMessageActionListener.onChatMessageSelected(chatMessage));
        // Kept for onCreateContextMenu, which offers the forward item only when this value is
        // non-null.
        parentAuthor = bounty != null && bounty.getOriginBounty() != null
                ? bounty.getOriginBounty().getAuthor()
                : assignedTo;

        // handle inline attachments
        mBinding.attachmentsContainer.removeAllViews();
        // The container is cleared first because a reused holder still holds the previous
        // message's views; inline attachments are then added before YouTube ones.
        ViewUtils.displayInlineAttachments(
                activity,
                mBinding.attachmentsContainer,
                chatMessageAttachments,
                true,
                ImagesCollage.ImageType.DEFAULT,
                -1,
                null,
                chatMessageAttachments.getInlineAttachments());
        ViewUtils.displayYoutubeAttachments(
                activity,
                mBinding.attachmentsContainer,
                chatMessageAttachments.getYoutubeAttachments());
    }
}
