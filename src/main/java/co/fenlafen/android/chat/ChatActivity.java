/*
 * Runs one chat conversation screen and the static helpers that open it. Callers build a
 * UserChatRef, which travels as JSON in the intent. onCreate decodes it and does one of three
 * things: publishes a known UserChat, asks ChatModel to load a room by id, or hands ChatModel the
 * whole ref. ChatModel's live data then calls onUserChat, which validates the room, titles the
 * screen and binds the message list, and onBounty, which fills the bounty preview. Sending goes
 * through sendMessage. While mRoomId is still null, sendMessage first creates the room with
 * createUserChat and then sends. Context-menu actions read the message position recorded earlier
 * by an event-bus callback.
 */
package co.fenlafen.android.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatMessage;
import co.fenlafen.android.model.ChatRoom;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.CannedResponsesAdapter;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.TextPreview;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CannedSuggestions;
import co.fenlafen.android.util.ChatUtils;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ItemOffsetDecoration;
import co.fenlafen.android.util.NotificationUtils;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.ChatModel;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;

import java.sql.Date;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Fields set in onCreate are ready for the whole screen. mUserChat, mBounty and
 * mChatMessageRecyclerAdapter stay null until the live-data callbacks fill them, so code that runs
 * earlier must check them.
 */
public class ChatActivity extends BaseActivity {

    /**
     * Supplies the bounty and user-chat live data. onCreate gives it the room id, the user chat or
     * the whole ref, and onUserChat later gives it the bounty id.
     */
    protected ChatModel viewModel;
    private View mParentView;
    private RecyclerView mChatMessageRecyclerView;
    private ChatMessageRecyclerAdapter mChatMessageRecyclerAdapter;

    private CannedSuggestions mCannedSuggestions;

    private EditText mMyText;
    private TextView chatHelperTv;
    private TextPreview bountyPreview;
    private AppCompatImageView mSendBtn;

    /**
     * Adapter position taken from the last ChatMessageContextMenuPressed event.
     * onContextItemSelected uses it to look up the message, so the event must arrive before the
     * menu item is chosen.
     */
    private int longPressItemPosition;

    /**
     * Set only by onBounty. Null until the bounty live data delivers, or when the chat has no
     * bounty.
     */
    private Bounty mBounty;
    private UserChat mUserChat;
    /**
     * Null means no room exists yet, and sendMessage then creates one before sending. It is filled
     * in onCreate for refs that carry a room or user chat, and in onUserChat once a room resolves.
     */
    private String mRoomId;

    /**
     * Sent once as soon as a valid room arrives, then cleared. A later delivery of the same user
     * chat therefore does not send it again.
     */
    @Nullable
    private String mInitialMessage;

    /**
     * Decoded from the intent in onCreate before any other method reads it. setFooter,
     * createUserChat and onUserChat all dereference it.
     */
    private UserChatRef mUserChatRef;

    /**
     * A mutable holder handed to ViewUtils.fixRecyclerViewScrollIssues, so that helper can keep
     * its scroll offset across callbacks.
     */
    private final AtomicInteger verticalScrollOffset = new AtomicInteger(0);

    /**
     * Keeps the send button enabled only while the field holds something other than whitespace.
     */
    private final TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // For example, "  hi " trims to "hi" (length 2), which enables the button, while "   "
            // trims to "" and disables it.
            mSendBtn.setEnabled(s.toString().trim().length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    };

    /**
     * Creates or fetches a room from the ref. A bounty plus a choice gives a survey room, and a
     * collocutor user gives a private room. If the ref has neither, no request is made and
     * ifSuccessful never runs, so the message is not sent. The progress dialog opens before the
     * request and closes first thing in each callback.
     */
    private void createUserChat(Runnable ifSuccessful) {
        if (mUserChatRef.bounty != null && mUserChatRef.choice != null) {
            showProgressDialog();
            Services.get().getChatService().getOrCreateSurveyChatRoom(mUserChatRef.bounty, mUserChatRef.choice,
                    (final BaseService.Result<UserChat> result) -> {
                        hideProgressDialog();
                        if (result == null || !result.hasData()) {
                            // A null result reads "no chat room", an error result reads "error: "
                            // plus its message, and any other result without data also reads "no
                            // chat room".
                            final String resultMsg = result == null ? "no chat room" : result.isError() ? "error: " + result.getErrorMessage() : "no chat room";
                            final String msg = getString(R.string.chat_with_nobody, resultMsg);
                            Salute.warn(this, msg, Toast.LENGTH_LONG).show();
                        } else {
                            final UserChat chat = result.getData();
                            // onUserChat runs before ifSuccessful so that mUserChat and mRoomId
                            // are set when justSendMessage checks them. If validation rejects the
                            // chat, mUserChat stays null and justSendMessage shows its "not
                            // initialized" warning instead.
                            onUserChat(chat);
                            ifSuccessful.run();
                        }
                    });
        } else if (mUserChatRef.user != null) {
            showProgressDialog();
            // The private room is keyed by both users and the optional bounty id. myself may be
            // null for refs built without it.
            Services.get().getChatService().getOrCreatePrivateChatRoom(mUserChatRef.myself, mUserChatRef.user,
                    mUserChatRef.bountyId, (final BaseService.Result<UserChat> result) -> {
                        hideProgressDialog();
                        if (result == null || !result.hasData()) {
                            Salute.error(ChatActivity.this, R.string.cant_create_chat, Toast.LENGTH_LONG).show();
                        } else {
                            final UserChat chat = result.getData();
                            onUserChat(chat);
                            ifSuccessful.run();
                        }
                    });
        }
    }

    /**
     * A database error goes to AppUtil's error reporting. A null error means the room simply was
     * not found, which shows a warning naming mRoomId. Both cases then close the screen with
     * smartFinish.
     */
    private void failedToFindRoom(@Nullable DatabaseError dbError) {
        if (dbError != null) {
            AppUtil.onFirebaseDataError(getString(R.string.chat_cannot_load, mRoomId), dbError);
        } else {
            Salute.warn(ChatActivity.this, getString(R.string.chat_no_room, mRoomId), Toast.LENGTH_LONG).show();
        }

        smartFinish();
    }

    /**
     * The ref is serialized with Gson into the default extra slot, and the optional first message
     * goes into slot 1. onCreate reads these back with the matching BundleUtil.getExtraString
     * calls, so both sides must keep the same slots.
     */
    public static Intent getIntent(@NonNull Context context, @NonNull UserChatRef chatRef, @Nullable String initialMessage) {
        final Bundle b = new Bundle();
        BundleUtil.putExtraString(b, new Gson().toJson(chatRef));
        BundleUtil.putExtraString(b, 1, initialMessage);
        return new Intent(context, ChatActivity.class).putExtras(b);
    }

    /**
     * Builds a ref holding only the room id, so onCreate takes its room-id branch and ChatModel
     * loads the room.
     */
    public static Intent getIntent(@NonNull Context context, @NonNull String mRoomId, @Nullable String initialMessage) {
        UserChatRef chatRef = new UserChatRef();
        chatRef.setRoomId(mRoomId);
        return getIntent(context, chatRef, initialMessage);
    }

    /**
     * Below API 21 the send icon gets a tint list. For each icon state, the first entry whose
     * conditions all match wins, and a minus sign means that state must be absent. For example, a
     * disabled, unpressed button skips entry one (which needs pressed) and matches entry two,
     * giving grey. A pressed, unfocused button matches entry one and gets shade2 even when
     * disabled.
     */
    private void handlePreLollipop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Timber.d("handlePreLollipop adjusting chat send button");
            mSendBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_send_white_24dp, getTheme()));

            // Wrapping through DrawableCompat is what lets setTintList apply on these older
            // platforms.
            final Drawable newDrawable = DrawableCompat.wrap(mSendBtn.getDrawable());
            final ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_focused, android.R.attr.state_pressed},
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed}
                    },
                    new int[]{
                            getResources().getColor(R.color.edge_blue_shade2),
                            getResources().getColor(R.color.edge_dark_grey_20op),
                            getResources().getColor(R.color.edge_blue)
                    }
            );
            DrawableCompat.setTintList(newDrawable, colorStateList);
            mSendBtn.setImageDrawable(newDrawable);
        }
    }

    /**
     * Blocks a chat with oneself with an info toast, but only when the ref names a collocutor. The
     * view supplies the transition options. No initial message is passed, so suggestedMsgToSend
     * only fills the text field and is never sent automatically.
     */
    private static void navigate(@NonNull Activity activity, View view, @NonNull UserChatRef chatRef) {
        final User myUser = Services.get().getUserService().getMyUser();
        if (chatRef.user != null && chatRef.user.isMe(myUser)) {
            Salute.info(activity, R.string.chat_with_self, Toast.LENGTH_LONG).show();
            return;
        }
        final Bundle options = BundleUtil.createActivityOptionsBundle(activity, view);
        ContextCompat.startActivity(activity, getIntent(activity, chatRef, null), options);
    }

    /**
     * Carries the whole Bounty, so onCreate can give ChatModel the object along with its id. With
     * no choice set, createUserChat takes the private-room branch.
     */
    public static void navigateToBountyPrivateChat(@NonNull BaseActivity activity, View view, @NonNull User user,
                                                   @NonNull Bounty bounty, @Nullable String suggestedMsg) {
        UserChatRef chatRef = new UserChatRef();
        chatRef.setMyself(bounty.getMyself());
        chatRef.setUser(user);
        chatRef.setBounty(bounty);
        chatRef.setBountyId(bounty.getId());
        chatRef.setRoomType(ChatRoom.RoomType.PRIVATE.toString());
        chatRef.setSuggestedMsgToSend(suggestedMsg);
        navigate(activity, view, chatRef);
    }

    /**
     * Same as the other private-bounty variant, but only the bounty id is known and myself may be
     * null. The forward action uses this to start a chat with an origin bounty's author.
     */
    public static void navigateToBountyPrivateChat(@NonNull BaseActivity activity, View view, @Nullable User myself,
                                                   @NonNull User user, @NonNull String bountyId, @Nullable String suggestedMsg) {
        UserChatRef chatRef = new UserChatRef();
        chatRef.setMyself(myself);
        chatRef.setUser(user);
        chatRef.setBountyId(bountyId);
        chatRef.setRoomType(ChatRoom.RoomType.PRIVATE.toString());
        chatRef.setSuggestedMsgToSend(suggestedMsg);
        navigate(activity, view, chatRef);
    }

    /**
     * A private chat with no bounty. myself is the signed-in user taken from the user service.
     */
    public static void navigateToPrivateChat(@NonNull BaseActivity activity, @Nullable View view, @NonNull User user,
                                             @Nullable String suggestedMsg) {
        UserChatRef chatRef = new UserChatRef();
        chatRef.setMyself(Services.get().getUserService().getMyUser());
        chatRef.setUser(user);
        chatRef.setRoomType(ChatRoom.RoomType.PRIVATE.toString());
        chatRef.setSuggestedMsgToSend(suggestedMsg);
        navigate(activity, view, chatRef);
    }

    /**
     * Sets a bounty and a choice but no user. createUserChat therefore takes the survey branch,
     * and navigate's self-chat check does not apply.
     */
    public static void navigateToSurveyChat(@NonNull Activity activity, View view, @NonNull Bounty bounty,
                                            @NonNull String choice) {
        UserChatRef chatRef = new UserChatRef();
        chatRef.setBounty(bounty);
        chatRef.setBountyId(bounty.getId());
        chatRef.setChoice(choice);
        chatRef.setRoomType(ChatRoom.RoomType.SURVEY_CHOICE.toString());
        navigate(activity, view, chatRef);
    }

    /**
     * The ref carries an existing UserChat, so onCreate publishes it straight to the live data
     * without a lookup. Room id and collocutor are copied so the provisional title and mRoomId are
     * available at once.
     */
    public static void navigateToUserChat(@NonNull Activity activity, View view, @NonNull UserChat userChat,
                                          @Nullable String suggestedMsg) {
        UserChatRef chatRef = new UserChatRef();
        chatRef.setUserChat(userChat);
        chatRef.setRoomType(userChat.getRoomType());
        chatRef.setRoomId(userChat.getRoomId());
        chatRef.setMyself(userChat.getMyself());
        chatRef.setUser(userChat.getCollocutor());
        chatRef.setBountyId(userChat.getBountyId());
        chatRef.setSuggestedMsgToSend(suggestedMsg);
        navigate(activity, view, chatRef);
    }

    private void observeAuthor(ChatMessage msg, @NonNull Observer<User> observer) {
        observeUser(msg.getAuthorId(), msg.getAuthor(), observer);
    }

    /**
     * If userId is empty, the id falls back to the given user's id. If it is still empty, the
     * method returns without ever calling the observer, so the menu actions built on it then do
     * nothing. The observer is bound to this activity's lifecycle.
     */
    private void observeUser(String userId, User user, @NonNull Observer<User> observer) {
        if (StringUtils.isEmpty(userId) && user != null) {
            userId = user.getId();
        }
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        UserUtil.getUserModelById(this, userId, user).userLiveData.observe(this, observer);
    }

    /**
     * Order bounties show "order label per creation date", built from createdAt milliseconds.
     * Other bounties show their description text. Tapping the preview opens the bounty details
     * with a chat display location.
     */
    private void onBounty(@Nullable Bounty bounty) {
        this.mBounty = bounty;
        if (mBounty != null) {
            final String snippetText =
                    mBounty.getTypeAsEnum() == Bounty.BountyType.ORDER ?
                            getString(R.string.format_frm_per_frm,
                                    getString(R.string.lbl_order_frm, mBounty.getShortId()), java.text.DateFormat.getDateInstance().format(new Date(mBounty.getCreatedAt()))) :
                            mBounty.getDescriptionText();

            bountyPreview.setup(snippetText,
                    v -> BountyDetailsActivity.startActivity(ChatActivity.this, bounty, DisplayContext.builder().location(DisplayLocation.CHAT).build()));
            //check if this bounty has a snippet in my list of bounties, if so we remove it.
            if (mUserChat != null) {
                // onUserChat makes the same call when mBounty is already set. Whichever of the two
                // callbacks arrives second removes the snippet, since either one may come first.
                Services.get().getBountyService().deleteSnippet(mBounty, "chats", mUserChat.getRoomId());
            }
            mCannedSuggestions.setBountyType(mBounty.getTypeAsEnum());
        } else {
            bountyPreview.setVisibility(View.GONE);
        }
    }


    /**
     * A null chat ends the screen through failedToFindRoom. An invalid chat just finishes, because
     * validateUserChat has already shown its toast.
     */
    private void onUserChat(UserChat chat) {
        if (chat == null) {
            failedToFindRoom(null);
            return;
        }

        if (validateUserChat(chat)) {
            this.mUserChat = chat;
            mRoomId = chat.getRoomId();

            //check if this chat has a snippet in my list of bounties, if so we remove it.
            if (mBounty != null) {
                Services.get().getBountyService().deleteSnippet(mBounty, "chats", mUserChat.getRoomId());
            }
            mCannedSuggestions.setChatType(mUserChat.getRoomTypeAsEnum());
            // Marks the room read as soon as it opens. This runs again each time the live data
            // redelivers a valid chat.
            Services.get().getChatService().markUserChatAsRead(chat);

            final String roomName = ChatUtils.getRoomName(this, mUserChat);
            setScreenTitle(roomName);
            chatHelperTv.setText(getString(R.string.chat_helper_message, roomName));

            // Passes the chat's bounty id together with any bounty object carried in the ref,
            // which can override the ids onCreate passed from the ref.
            viewModel.setBounty(chat.getBountyId(), mUserChatRef.bounty);
            // Builds a new adapter on every valid delivery, replacing any earlier one on the
            // recycler view.
            populateChatMessages();

            // mRoomId was just set, so sendMessage here goes straight to justSendMessage without
            // creating a room.
            if (StringUtils.isNotBlank(mInitialMessage)) {
                sendMessage(mInitialMessage);
                mInitialMessage = null;
            }
        } else {
            finish();
        }
    }

    /**
     * Binds the room's message reference to a new adapter. Each message loaded into the list is
     * also fed to the canned suggestions, split by whether the local user wrote it. The completion
     * listener shows the helper text only while the list is empty.
     */
    private void populateChatMessages() {
        final DatabaseReference chatMessagesRef = Services.get().getChatService().getChatMessagesRef(mUserChat.getRoomId());

        mChatMessageRecyclerAdapter = new ChatMessageRecyclerAdapter(ChatActivity.this, chatMessagesRef, mUserChat, mBounty,
                new ChatMessageRecyclerAdapter.DefaultChatMessageActionListener(this));

        mChatMessageRecyclerAdapter.setChatMessagePopulateListener((message, isFromMe) -> {
            if (isFromMe) {
                mCannedSuggestions.addMessageForLocalUser(message.getMsg(), message.getSentAt());
            } else {
                mCannedSuggestions.addMessageForRemoteUser(message.getMsg(), message.getSentAt(), message.getAuthorId());
            }
        });
        mChatMessageRecyclerAdapter.setCompletionListener(this, (e) -> chatHelperTv.setVisibility(mChatMessageRecyclerAdapter.isEmpty() ? View.VISIBLE : View.GONE));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(ChatActivity.this);
        mChatMessageRecyclerView.setLayoutManager(layoutManager);
        mChatMessageRecyclerView.setAdapter(mChatMessageRecyclerAdapter);

        // Keeps the view pinned to new messages. It scrolls when nothing is fully visible yet
        // (position -1, such as during the first layout) or when the inserted block starts at the
        // last index. For example, with 10 items, an append at 9 gives 9 >= 9 and scrolls, while
        // 20 older items inserted at 0 give 0 >= 19 and do not. Two items appended at once (start
        // 9, count 11) also do not scroll.
        mChatMessageRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                final int idx = mChatMessageRecyclerAdapter.getItemCount();
                final int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if ((lastVisibleItemPosition == -1) ||
                        (positionStart >= (idx - 1))) {
                    mChatMessageRecyclerView.scrollToPosition(positionStart);
                }
            }
        });
    }


    /**
     * Any editor action, whatever its id, clicks send, and returning true consumes it.
     */
    private void setFooter() {
        mMyText.setImeActionLabel(getString(R.string.send), KeyEvent.KEYCODE_ENTER);
        mMyText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            mSendBtn.callOnClick();
            return true;
        });

        final String suggestedMsg = mUserChatRef.suggestedMsgToSend;
        if (!TextUtils.isEmpty(suggestedMsg)) {
            mMyText.setText(suggestedMsg);
        }
        // contentWatcher runs only when the text changes. Without a prefilled message it never
        // ran, so the button is disabled here explicitly.
        if (mMyText.length() == 0) {
            mSendBtn.setEnabled(false);
        }
    }

    /**
     * Returns true for a usable room. Otherwise it shows a toast and returns false. Every failing
     * branch assigns toast before the break, so toast is not null when shown. Room types without a
     * case here are accepted unchecked.
     */
    private boolean validateUserChat(@NonNull UserChat chat) {
        Toast toast = null;
        String msg;
        switch (chat.getRoomTypeAsEnum()) {
            case PRIVATE:
                if (chat.getEffectiveRealCollocutor() == null) {
                    msg = getString(R.string.chat_with_nobody, "no person");
                    toast = Salute.warn(this, msg, Toast.LENGTH_LONG);
                } else {
                    User myUser = Services.get().getUserService().getMyUser();
                    // A private room whose real collocutor is the signed-in user is rejected with
                    // the same self-chat notice that navigate uses.
                    if (chat.getEffectiveRealCollocutor().isMe(myUser)) {
                        toast = Salute.info(this, R.string.chat_with_self, Toast.LENGTH_LONG);
                    } else {
                        return true;
                    }
                }
                break;
            case GROUP:
            case SUPPORT:
                if (chat.getGroup() == null) {
                    msg = getString(R.string.chat_with_nobody, "no group");
                    toast = Salute.warn(this, msg, Toast.LENGTH_LONG);
                } else {
                    return true;
                }
                break;
            case SURVEY_CHOICE:
                if (chat.getBountyId() == null || chat.getChoice() == null) {
                    msg = getString(R.string.chat_with_nobody, "no survery choice");
                    toast = Salute.warn(this, msg, Toast.LENGTH_LONG);
                } else {
                    return true;
                }
                break;
            default:
                return true;
        }
        toast.show();
        return false;
    }

    /**
     * Suggestions are reset first, even when the send is refused below.
     */
    public void justSendMessage(String messageToSend) {

        mCannedSuggestions.resetSuggestions();

        Timber.d("Sending message: %s", messageToSend);
        if (mUserChat == null) {
            Salute.warn(this, "Cannot send message, chat not initialized", Toast.LENGTH_LONG).show();
            return;
        }

        if (mUserChat.getRoomId() == null) {
            Salute.warn(this, "Cannot send message, missing the room id", Toast.LENGTH_LONG).show();
            return;
        }

        // Text starting with "/" goes as a chat command, whose result is only logged. Everything
        // else goes as a normal message.
        if (messageToSend.startsWith("/")) {
            Services.get().getChatService().sendChatCommand(mUserChat, messageToSend, (result) -> Timber.i("Chat cmd result: %s", result.getData()));
        } else {
            final Object task = Services.get().getChatService().sendChatMessage(mUserChat, messageToSend);
            Timber.i("Send msg: %s", task);
        }

        // Scrolls to the last item 500 ms later. The item count is read when the runnable runs,
        // not when it is posted.
        mChatMessageRecyclerView.postDelayed(() -> mChatMessageRecyclerView.scrollToPosition(mChatMessageRecyclerAdapter.getItemCount() - 1), 500);

    }

    /**
     * Called through the event bus when a message's context menu opens. It only records the
     * position that the next menu selection uses.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void on(ChatMessageContextMenuPressed event) {
        longPressItemPosition = event.getPosition();
    }


    /**
     * Menu ids 1 to 4 are matched as literal numbers, so they must match the ids used when the
     * message context menu is built. Other ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {

        final ChatMessage msg = mChatMessageRecyclerAdapter.getItem(longPressItemPosition);

        Timber.i("Item: %s\nMsg: %s\nPos: %d", item, msg, longPressItemPosition);

        switch (item.getItemId()) {
            case 4: //author profile
                // Opens the author's profile once the author resolves, or shows a snackbar when
                // the resolved user is null.
                observeAuthor(msg, (user -> {
                    if (null != user) {
                        BaseProfileActivity.navigate(ChatActivity.this, mParentView, user);
                    } else {
                        Snackbar.make(mParentView, R.string.unknown_msg_author, Snackbar.LENGTH_LONG).show();
                    }
                }));
                return true;
            case 3: //info
                // User.ensureUser covers a null author. The sent date uses the long locale format
                // if DateUtil accepts it, and otherwise shows the not-available string.
                observeAuthor(msg, (user -> {
                    final AlertDialog dialog = new AlertDialog.Builder(ChatActivity.this).create();
                    dialog.setTitle(getString(R.string.chat_msg_details));


                    dialog.setMessage(getString(R.string.chat_msg_details_body,
                            User.ensureUser(user).getName(),
                            DateUtil.isValid(msg.getSentAt()) ?
                                    DateFormat.getLongDateFormat(ChatActivity.this).format(msg.getSentAt()) : getString(R.string.n_a)));

                    dialog.show();
                }));
                return true;
            case 2: //fwd
                // Forwarding needs an origin bounty. It opens a private chat with that bounty's
                // author, prefilled with this message's text, which is not sent automatically.
                if (mBounty != null && mBounty.getOriginBounty() != null) {
                    final Bounty.OriginBounty originBounty = mBounty.getOriginBounty();
                    navigateToBountyPrivateChat(this, mParentView, mUserChat.getMyself(), originBounty.getAuthor(),
                            originBounty.getId(), msg.getMsg());
                } else {
                    Snackbar.make(mParentView, R.string.chat_no_bounty_to_fwd, Snackbar.LENGTH_LONG).show();
                }
                return true;
            case 1: //copy
                // The message text serves as both clip label and clip content. The confirmation
                // snackbar appears even if no clipboard service is returned.
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != clipboard) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(msg.getMsg(), msg.getMsg()));
                }
                Snackbar.make(mParentView, R.string.msg_copied_to_clipboard, Snackbar.LENGTH_LONG).show();
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * The layout and action bar are set up before the login check, so a signed-out user sees the
     * screen briefly before it finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        mParentView = findViewById(android.R.id.content);
        ViewCompat.setTransitionName(mParentView, "parent_content");
        initActionBar(true, true);
        setScreenTitle(R.string.title_activity_chat);

        if (!OpManager.isLoggedIn()) {
            finish();
            return;
        }

        mChatMessageRecyclerView = findViewById(R.id.recycler_view);

        mMyText = findViewById(R.id.text_content);
        mSendBtn = findViewById(R.id.btn_send);
        handlePreLollipop();

        chatHelperTv = findViewById(R.id.chat_helper_msg);

        mMyText.addTextChangedListener(contentWatcher);
        // Clearing the field first makes contentWatcher disable the button before the send starts.
        mSendBtn.setOnClickListener(v -> {
            final String messageToSend = mMyText.getText().toString();
            if (StringUtils.isNotBlank(messageToSend)) {
                this.mMyText.setText("");
                sendMessage(messageToSend);
            }
        });

        bountyPreview = findViewById(R.id.chat_bounty_preview);

        // LiveData delivers to lifecycle-bound observers only once the activity is at least
        // started. So onBounty and onUserChat run after the rest of onCreate, when
        // mCannedSuggestions and the views they use already exist.
        viewModel = (new ViewModelProvider(this)).get(ChatModel.class);
        viewModel.bountyLiveData.observe(this, this::onBounty);
        viewModel.userChatLiveData.observe(this, this::onUserChat);

        // Reads back the two extra slots written by getIntent.
        mUserChatRef = new Gson().fromJson(BundleUtil.getExtraString(getIntent().getExtras()), UserChatRef.class);
        mInitialMessage = BundleUtil.getExtraString(getIntent().getExtras(), 1);

        // A provisional title from the ref alone. onUserChat replaces it once the room is known.
        setScreenTitle(mUserChatRef.getRoomName(ChatActivity.this));

        // Picks the cheapest source available: an existing user chat is published directly, a room
        // id is loaded by ChatModel, and otherwise ChatModel gets the whole ref.
        if (mUserChatRef.userChat != null) {
            mRoomId = mUserChatRef.userChat.getRoomId();
            viewModel.userChatLiveData.setValue(mUserChatRef.userChat);
        } else if (mUserChatRef.roomId != null) {
            mRoomId = mUserChatRef.roomId;
            viewModel.setRoomId(mRoomId);
        } else {
            viewModel.setUserChatRef(mUserChatRef);
        }

        viewModel.setBounty(mUserChatRef.getBountyId(), mUserChatRef.getBounty());

        // Notifications are cleared only when the room id is known at this point. Rooms resolved
        // later are not covered here.
        if (null != mRoomId) {
            NotificationUtils.cancelChatRoomNotifications(this, mRoomId);
        }

        //canned suggestions recycler
        final RecyclerView cannedRecyclerView = (RecyclerView) findViewById(R.id.canned_chat_recycler_view);
        // Tapping a canned response sends it through sendMessage, so it can create the room like
        // typed text. The row hides whenever the adapter reports zero suggestions.
        mCannedSuggestions = new CannedSuggestions(this, this, CannedSuggestions.SuggestionsType.CHAT);
        final CannedResponsesAdapter adapter = new CannedResponsesAdapter(this, mCannedSuggestions, this::sendMessage);
        adapter.setCountChangeListener(count -> cannedRecyclerView.setVisibility(count > 0 ? View.VISIBLE : View.GONE));
        cannedRecyclerView.setAdapter(adapter);
        cannedRecyclerView.addItemDecoration(new ItemOffsetDecoration(getResources().getDimensionPixelSize(R.dimen.spacing_medium),
                Arrays.asList(ItemOffsetDecoration.Direction.LEFT, ItemOffsetDecoration.Direction.RIGHT)));

        // Runs after contentWatcher is attached, so prefilled suggested text fires the watcher and
        // enables send.
        setFooter();

        ViewUtils.fixRecyclerViewScrollIssues(mChatMessageRecyclerView, verticalScrollOffset);
    }

    @Override
    protected void refreshLookAndFeel() {
        IconsUtils.decorateWindow(this, getWindow(), IconsUtils.PageType.CHAT);
    }

    /**
     * Decides between creating the room first and sending at once, based only on mRoomId. This is
     * the single entry for typed text, canned responses and the initial message.
     */
    public void sendMessage(String messageToSend) {
        if (mRoomId == null) {
            createUserChat(() -> justSendMessage(messageToSend));
        } else {
            justSendMessage(messageToSend);
        }
    }

    /**
     * Describes which chat to open, and is serialized to JSON in the intent. Not every field is
     * set. Which ones are filled picks the path through onCreate and createUserChat. bountyId,
     * bounty and choice have Lombok getters, and the rest have the hand-written accessors below.
     */
    public static class UserChatRef {

        private UserChat userChat;
        private String roomType;
        private String roomId;
        private User myself;
        private User user;
        @Getter
        private String bountyId;
        @Getter
        private Bounty bounty;
        @Getter
        private String choice;
        private String suggestedMsgToSend;


        /**
         * Compares all nine fields in order with null-safe equals, stopping at the first
         * difference. canEqual keeps the comparison symmetric if a subclass changes it.
         */
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof UserChatRef)) return false;
            final UserChatRef other = (UserChatRef) o;
            if (!other.canEqual((Object) this)) return false;
            final Object this$userChat = this.getUserChat();
            final Object other$userChat = other.getUserChat();
            if (this$userChat == null ? other$userChat != null : !this$userChat.equals(other$userChat))
                return false;
            final Object this$roomType = this.getRoomType();
            final Object other$roomType = other.getRoomType();
            if (this$roomType == null ? other$roomType != null : !this$roomType.equals(other$roomType))
                return false;
            final Object this$roomId = this.getRoomId();
            final Object other$roomId = other.getRoomId();
            if (this$roomId == null ? other$roomId != null : !this$roomId.equals(other$roomId))
                return false;
            final Object this$myself = this.getMyself();
            final Object other$myself = other.getMyself();
            if (this$myself == null ? other$myself != null : !this$myself.equals(other$myself))
                return false;
            final Object this$user = this.getUser();
            final Object other$user = other.getUser();
            if (this$user == null ? other$user != null : !this$user.equals(other$user))
                return false;
            final Object this$bountyId = this.getBountyId();
            final Object other$bountyId = other.getBountyId();
            if (this$bountyId == null ? other$bountyId != null : !this$bountyId.equals(other$bountyId))
                return false;
            final Object this$bounty = this.getBounty();
            final Object other$bounty = other.getBounty();
            if (this$bounty == null ? other$bounty != null : !this$bounty.equals(other$bounty))
                return false;
            final Object this$choice = this.getChoice();
            final Object other$choice = other.getChoice();
            if (this$choice == null ? other$choice != null : !this$choice.equals(other$choice))
                return false;
            final Object this$suggestedMsgToSend = this.getSuggestedMsgToSend();
            final Object other$suggestedMsgToSend = other.getSuggestedMsgToSend();
            if (this$suggestedMsgToSend == null ? other$suggestedMsgToSend != null : !this$suggestedMsgToSend.equals(other$suggestedMsgToSend))
                return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof UserChatRef;
        }

        /**
         * Folds all nine fields with multiplier 59 and uses 43 for a null field. For example, with
         * every field null, the first step gives 1*59+43 = 102 and the second gives 102*59+43 =
         * 6061.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $userChat = this.getUserChat();
            result = result * PRIME + ($userChat == null ? 43 : $userChat.hashCode());
            final Object $roomType = this.getRoomType();
            result = result * PRIME + ($roomType == null ? 43 : $roomType.hashCode());
            final Object $roomId = this.getRoomId();
            result = result * PRIME + ($roomId == null ? 43 : $roomId.hashCode());
            final Object $myself = this.getMyself();
            result = result * PRIME + ($myself == null ? 43 : $myself.hashCode());
            final Object $user = this.getUser();
            result = result * PRIME + ($user == null ? 43 : $user.hashCode());
            final Object $bountyId = this.getBountyId();
            result = result * PRIME + ($bountyId == null ? 43 : $bountyId.hashCode());
            final Object $bounty = this.getBounty();
            result = result * PRIME + ($bounty == null ? 43 : $bounty.hashCode());
            final Object $choice = this.getChoice();
            result = result * PRIME + ($choice == null ? 43 : $choice.hashCode());
            final Object $suggestedMsgToSend = this.getSuggestedMsgToSend();
            result = result * PRIME + ($suggestedMsgToSend == null ? 43 : $suggestedMsgToSend.hashCode());
            return result;
        }

        /**
         * Includes the nested chat, users and bounty through their own toString, so the output can
         * be long.
         */
        public String toString() {
            return "ChatActivity.UserChatRef(userChat=" + this.getUserChat() + ", roomType=" + this.getRoomType() + ", roomId=" + this.getRoomId() + ", myself=" + this.getMyself() + ", user=" + this.getUser() + ", bountyId=" + this.getBountyId() + ", bounty=" + this.getBounty() + ", choice=" + this.getChoice() + ", suggestedMsgToSend=" + this.getSuggestedMsgToSend() + ")";
        }

        public User getUser() {
            return this.user;
        }

        public String getRoomType() {
            return this.roomType;
        }

        public UserChat getUserChat() {
            return this.userChat;
        }

        public String getRoomId() {
            return this.roomId;
        }

        public User getMyself() {
            return this.myself;
        }

        public String getSuggestedMsgToSend() {
            return this.suggestedMsgToSend;
        }

        public void setBountyId(final String bountyId) {
            this.bountyId = bountyId;
        }

        public void setBounty(final Bounty bounty) {
            this.bounty = bounty;
        }

        public void setChoice(final String choice) {
            this.choice = choice;
        }

        public void setUser(final User user) {
            this.user = user;
        }

        public void setRoomType(final String roomType) {
            this.roomType = roomType;
        }

        public void setUserChat(final UserChat userChat) {
            this.userChat = userChat;
        }

        public void setRoomId(final String roomId) {
            this.roomId = roomId;
        }

        public void setMyself(final User myself) {
            this.myself = myself;
        }

        public void setSuggestedMsgToSend(final String suggestedMsgToSend) {
            this.suggestedMsgToSend = suggestedMsgToSend;
        }

        /**
         * Turns the stored room-type string back into the enum. The short id and group come from
         * userChat when present, and are null otherwise.
         */
        String getRoomName(Context context) {
            final ChatRoom.RoomType type = ChatRoom.RoomType.asEnum(roomType);
            final String shortId = userChat != null ? userChat.getRoomShortId() : null;
            return ChatUtils.getRoomName(context, type, shortId, user, userChat != null ? userChat.getGroup() : null, choice);
        }
    }
}
