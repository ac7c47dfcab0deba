/*
 * Manages chat rooms and messages in the Firebase Realtime Database for the signed-in user. Each
 * user's rooms live under userChats/<uid>/<roomId>, messages under chatMessages/<roomId>, and a
 * per-room change timestamp under chatUpdates/0/<roomId>. The getOrCreate methods first scan the
 * user's room list once with findChatRoom. When nothing matches, a private room is written locally
 * and a CREATE_CHAT action is queued, while a survey room is requested from the server through
 * reqTask. Sending a message writes the message, updates the preview fields on both users' room
 * entries and then touches the room's chatUpdates stamp. Support-chat calls wrap Retrofit
 * callbacks in Play Services Tasks.
 */
package co.fenlafen.android.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatMessage;
import co.fenlafen.android.model.ChatRoom;
import co.fenlafen.android.model.ChatSlashResult;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.KeyUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ChatService extends BaseService {

  ChatService(Services services) {
    super(services);
  }

  /**
   * Writes the room entry, stamps chatUpdates and then queues CREATE_CHAT so the rest of the room
   * can be set up elsewhere; myUserId is sent as null when myself is null.
   */
  private UserChat createChat(@Nullable User myself, @NonNull User collocutor, @Nullable User realCollocutor, @Nullable String bountyId) {
    UserChat chat = createUserChat(myself, collocutor, realCollocutor, bountyId);
    markChatRoomAsUpdated(chat);

    Timber.i("Created new chat: %s", chat);

    addToQueue(QueueAction.CREATE_CHAT
        , "roomId", chat.getRoomId()
        , "myUserId", (myself != null) ? myself.getId() : null
        , "collocutorId", collocutor.getId()
        , "bountyId", bountyId
    );

    return chat;
  }

  /**
   * The push key under the caller's own userChats becomes the room id, so the room id and this
   * entry's key are the same. realCollocutor is stored only when it is present and not anonymous.
   * The second setValue argument is the entry's priority, derived from the current time.
   */
  private UserChat createUserChat(@Nullable User myself, @NonNull User collocutor, @Nullable User realCollocutor, @Nullable String bountyId) {
    UserChat userChat = new UserChat();
    userChat.setRoomType(ChatRoom.RoomType.PRIVATE.toString());
    userChat.setBountyId(bountyId);
    userChat.setMyself(myself);
    userChat.setCollocutor(collocutor);
    if (realCollocutor != null) {
      if (!realCollocutor.isAnonymous()) {
        userChat.setRealCollocutor(realCollocutor);
      }
    }
    DatabaseReference ref = getMyUserChatsRef().push();
    userChat.setRoomId(ref.getKey());
    ref.setValue(userChat, KeyUtils.getTimestampAsSortKeyDesc(System.currentTimeMillis()));
    return userChat;
  }

  /**
   * UserChat.class is passed as the result type, so the listener receives the server's answer as a
   * Result of UserChat.
   */
  private Task<UserChat> getOrCreateSurveyChatRoomOnServer(@NonNull String bountyId, User myself,
                                                           String choice, @NonNull Consumer<Result<UserChat>> listener) {
    return reqTask(UserChat.class, listener, QueueAction.CREATE_CHAT
        , "roomType", ChatRoom.RoomType.SURVEY_CHOICE.toString()
        , "myUserId", (myself != null) ? myself.getId() : null
        , "bountyId", bountyId
        , "choice", choice
    );
  }

  private DatabaseReference getUserChatsRef(@NonNull String userId) {
    return getDBRef("userChats/" + userId);
  }

  /**
   * Every room shares the fixed parent "0", and the server fills in the timestamp.
   */
  private void markChatRoomAsUpdated(@NonNull UserChat userChat) {
    // timestamp not in seconds but in millis
    getDBRef("chatUpdates").child("0").child(userChat.getRoomId()).setValue(ServerValue.TIMESTAMP);
  }

  /**
   * Removes the caller's own entry first, then sends /dismiss without a callback.
   */
  public void dismissUserChat(@NonNull UserChat chat) {
    getMyUserChatRef(chat.getRoomId()).removeValue();
    sendChatCommand(chat, "/dismiss", null);
  }

  /**
   * Reads the caller's room list once and hands the listener the first room of the given type that
   * matches, or null on cancel, on an empty list or when nothing matches. bountyId must match
   * exactly, with null matching only a room that has no bounty. A null them or null choice matches
   * any collocutor or any choice.
   */
  public void findChatRoom(@NonNull ChatRoom.RoomType roomType, @Nullable User me, @Nullable User them,
                           @Nullable String bountyId, @Nullable String choice,
                           @NonNull Consumer<UserChat> listener) {
    getMyUserChatsRef().addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onCancelled(@NonNull DatabaseError error) {
        listener.accept(null);
      }

      @Override
      public void onDataChange(@NonNull DataSnapshot snapshot) {
        Timber.i("Query successful: %s", snapshot);
        if (!snapshot.exists()) {
          listener.accept(null);
          return;
        }
        for (DataSnapshot ds : snapshot.getChildren()) {
          UserChat chat = DataUtils.getValue(ds, UserChat.class);
          if (chat != null && roomType == chat.getRoomTypeAsEnum()) {
            boolean collocutorMatch = (them == null) || StringUtils.equals(them.getId(), (chat.getCollocutor() != null) ? chat.getCollocutor().getId() : null);
            boolean bountyMatch = StringUtils.equals(bountyId, chat.getBountyId());
            boolean choiceMatch = (choice == null)  || StringUtils.equals(choice, chat.getChoice());
            if (collocutorMatch && bountyMatch && choiceMatch) {
              // The room id is taken from the snapshot key, so the result always carries it.
              chat.setRoomId(ds.getKey());
              Timber.i("Found userChat: %s", chat);
              listener.accept(chat);
              return;
            }
          }
        }
        listener.accept(null);
      }
    });
  }

  public DatabaseReference getChatMessagesRef(@NonNull String roomId) {
    return getDBRef("chatMessages/" + roomId);
  }

  public Query getLastChatMessageQuery(@NonNull String roomId) {
    // Returns only the message that sorts last by priority.
    return getChatMessagesRef(roomId).orderByPriority().limitToLast(1);
  }

  public DatabaseReference getMyUserChatRef(@NonNull String roomId) {
    return getMyUserChatsRef().child(roomId);
  }

  public DatabaseReference getMyUserChatsRef() {
    return getUserChatsRef(getMyUserId());
  }

  /**
   * A found room is returned unchanged. Otherwise an anonymous them is fetched first and passed as
   * the real collocutor; createUserChat drops it again if the fetched user is still anonymous, and
   * if the fetch result has no data, none is stored.
   */
  public void getOrCreatePrivateChatRoom(@Nullable User me, @NonNull User them,
                                         @Nullable String bountyId, @NonNull Consumer<Result<UserChat>> finalResultHandler) {
    Timber.i("prepareChatRoom w/ user: %s anon?%s", them.getId(), them.isAnonymous());

    findChatRoom(ChatRoom.RoomType.PRIVATE, me, them, bountyId, null, chat -> {
      if (chat != null) {
        // use found chat room
        finalResultHandler.accept(new Result<>(chat));
      } else {
        // create new if doesn't exist
        if (them.isAnonymous()) {
          getServices().getUserService().fetchUser(them.getId(), true,
              userResult -> {
                User theirProxyUser = userResult.getData();

                UserChat newChat = createChat(me, them, theirProxyUser, bountyId);
                finalResultHandler.accept(new Result<>(newChat));
              });
        } else {
          UserChat newChat = createChat(me, them, them, bountyId);
          finalResultHandler.accept(new Result<>(newChat));
        }
      }
    });
  }

  /**
   * The search ignores the collocutor and matches on the bounty's own user, the bounty id and the
   * choice; only when no room matches is the server asked to create one.
   */
  public void getOrCreateSurveyChatRoom(@NonNull Bounty bounty, @NonNull String choice,
                                        @NonNull Consumer<Result<UserChat>> finalResultHandler) {
    findChatRoom(ChatRoom.RoomType.SURVEY_CHOICE, bounty.getMyself(), null, bounty.getId(), choice, chat -> {
      if (chat != null) {
        // use found chat room
        Timber.i("Found chat room in Firebase, use it: %s", chat);
        finalResultHandler.accept(new Result<>(chat));

      } else {
        Timber.i("Go to the server to create survey chat room: %s/%s"
            , bounty.getId(), choice);
        // create new one on the server
        getOrCreateSurveyChatRoomOnServer(bounty.getId(), bounty.getMyself(), choice
            , result -> {
          Timber.i("Received from server: %s", result);
            finalResultHandler.accept(result);
        });
      }
    });
  }

  /**
   * Turns the Retrofit callback into a Task: a network failure becomes the task's exception, and
   * any response completes it with the response body.
   */
  public Task<EdgeApiData.SupportChartResult> getPsgChat(String psgId, @Nullable String userId,
                                                         @Nullable String groupProfileId) {
    TaskCompletionSource<EdgeApiData.SupportChartResult> src = new TaskCompletionSource<>();

    getServices().getEdgeAPI().getSupportChat(psgId, userId, groupProfileId)
        .enqueue(new Callback<EdgeApiData.SupportChartResult>() {
          @Override
          public void onFailure(@NotNull Call<EdgeApiData.SupportChartResult> call, @NotNull Throwable t) {
            src.setException((Exception) t);
          }

          @Override
          public void onResponse(@NotNull Call<EdgeApiData.SupportChartResult> call,
                                 @NotNull Response<EdgeApiData.SupportChartResult> response) {

            src.setResult(response.body());
          }
        });
    return src.getTask();
  }

  public Query getUserChatsRefByBountyId(@NonNull String bountyId) {
    return getMyUserChatsRef().orderByChild("bountyId").equalTo(bountyId);
  }

  /**
   * Uses the same Retrofit-to-Task bridge as getPsgChat.
   */
  public Task<EdgeApiData.SupportChartResult> handleSupportRequest(String psgId, String choice) {
    TaskCompletionSource<EdgeApiData.SupportChartResult> src = new TaskCompletionSource<>();

    getServices().getEdgeAPI().handleSupportRequest(psgId, choice)
        .enqueue(new Callback<EdgeApiData.SupportChartResult>() {
          @Override
          public void onFailure(@NotNull Call<EdgeApiData.SupportChartResult> call, @NotNull Throwable t) {
            src.setException((Exception) t);
          }

          @Override
          public void onResponse(@NotNull Call<EdgeApiData.SupportChartResult> call,
                                 @NotNull Response<EdgeApiData.SupportChartResult> response) {

            src.setResult(response.body());
          }
        });
    return src.getTask();
  }

  void keepSynced(boolean sync) {
    getMyUserChatsRef().keepSynced(sync);
  }

  /**
   * lastReadMsgAt uses the device clock in millis, not the server timestamp. A room without an id
   * is logged and skipped.
   */
  public void markUserChatAsRead(@NonNull UserChat userChat) {
    String roomId = userChat.getRoomId();
    if (roomId == null) {
      Timber.e("UserChat has no roomId, skipping");
      return;
    }

    long ts = System.currentTimeMillis();

    Map<String, Object> updates = new HashMap<>();
    updates.put("lastReadMsgAt", ts);

    DatabaseReference ref = getMyUserChatRef(roomId);
    ref.updateChildren(updates);

    markChatRoomAsUpdated(userChat);
  }

  /**
   * cb may be null, as dismissUserChat passes, and the returned Task still reports the outcome.
   */
  public Task<ChatSlashResult> sendChatCommand(@NonNull UserChat uc, String cmd
      , @Nullable Consumer<Result<ChatSlashResult>> cb) {
    return reqTask(ChatSlashResult.class, cb, QueueAction.CHAT_COMMAND
        ,"roomId", uc.getRoomId()
        , "cmd", cmd
    );
  }

  /**
   * Returns the new message's push key, or null without writing anything when the room id or the
   * message is null or empty.
   */
  public String sendChatMessage(@NonNull UserChat userChat, @Nullable String msg) {
    String roomId = userChat.getRoomId();
    if (StringUtils.isEmpty(roomId)) {
      return null;
    }
    if (StringUtils.isEmpty(msg)) {
      return null;
    }

    long ts = System.currentTimeMillis();

    User me;

    if (userChat.getMyself() != null) {
      me = userChat.getMyself();
    } else {
      UserService userService = getServices().getUserService();
      me = userService.getMyUser();
    }

    ChatMessage chatMsg = new ChatMessage();
    chatMsg.setAuthor(me);
    chatMsg.setAuthorId(me.getId());
    chatMsg.setMsg(msg);
    chatMsg.setAgent(AppUtil.getUserAgent(getContext()));
    chatMsg.setSentAt(ts);

    // The full message text is stored here; truncation below affects only the previews.
    DatabaseReference ref = getChatMessagesRef(roomId).push();
    ref.setValue(chatMsg);

    // update refs
    String msgId = ref.getKey();
    // Previews are capped at 64 characters: a longer text keeps its first 61 characters plus
    // "...", e.g. 100 characters become 64.
    if (msg.length() > 64) {
      msg = msg.substring(0, 61) + "...";
    }
    Map<String, Object> map = new HashMap<>();

    // update my userChat
    map.put("lastSentMsgId", msgId);
    map.put("lastSentMsgAt", ts);
    map.put("lastSentMsgTxt", msg);

    DatabaseReference userChatRef = getMyUserChatRef(roomId);
    userChatRef.updateChildren(map);

    // update their userChat
    User collocutor = userChat.getEffectiveRealCollocutor();

    // The other side's entry gets the received-message preview only when the effective real
    // collocutor exists and is not anonymous.
    if (collocutor != null) {
      if (!collocutor.isAnonymous()) {
        Map<String, Object> map2 = new HashMap<>();
        map2.put("lastRecvMsgId", msgId);
        map2.put("lastRecvMsgAt", ts);
        map2.put("lastRecvMsgTxt", msg);

        userChatRef = getUserChatsRef(collocutor.getId()).child(roomId);
        userChatRef.updateChildren(map2);
      }
    }

    markChatRoomAsUpdated(userChat);

    return msgId;
  }

  public void setMessageFlag(@NonNull UserChat userChat, @NonNull String msgId, @NonNull ChatMessage.MessageFlag flag, boolean value) {
    // Writing null for false removes the flag key instead of storing false.
    getChatMessagesRef(userChat.getRoomId()).child(msgId).child("flags").child(flag.toString()).setValue(value ? true : null);
  }
}
