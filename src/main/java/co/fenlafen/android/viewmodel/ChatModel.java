/*
 * Holds what a chat screen observes: a bounty, given directly or fetched by id, and the current
 * user's chat entry. That entry is bound either to a database reference for a room id or to the
 * result of a chat room lookup. setRoomId and setUserChatRef both feed the same live data. The
 * chat listener stops when the model is cleared.
 */
package co.fenlafen.android.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatRoom;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveData;
import co.fenlafen.android.ui.TaskLiveData;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;

public class ChatModel extends ViewModel {

  public final TaskLiveData<Bounty> bountyLiveData = new TaskLiveData<>();
  public final FirebaseLiveData<UserChat> userChatLiveData = new FirebaseLiveData<>(UserChat.class, false);

  /**
   * Set by the first setBounty call that passes an id or a bounty, so every later call is ignored.
   */
  private boolean bountySet;

  @Override
  protected void onCleared() {
    userChatLiveData.stopListening();
  }

  public void setBounty(String bountyId, Bounty bounty) {
    if (bountyId == null && bounty == null) {
      return;
    }
    if (bountySet) {
      return;
    }
    // A supplied bounty takes precedence over the id and skips the fetch entirely.
    if (bounty != null) {
      bountyLiveData.setValue(bounty);
    } else {
      Task<Bounty> bountyTask = Services.get().getBountyService().getBountyAny(bountyId, null);
      bountyLiveData.setTask(bountyTask);
    }
    bountySet = true;
  }

  public void setRoomId(String roomId) {
    if (!TextUtils.isEmpty(roomId)) {
      DatabaseReference ref = Services.get().getChatService().getMyUserChatRef(roomId);
      userChatLiveData.setRef(ref);
    } else {
      // A null or empty room id publishes null instead of binding a reference.
      userChatLiveData.setValue(null);
    }

  }

  public void setUserChatRef(ChatActivity.UserChatRef userChatRef) {
    Services.get().getChatService().findChatRoom(ChatRoom.RoomType.asEnum(userChatRef.getRoomType()),
            userChatRef.getMyself(),
            userChatRef.getUser(),
            userChatRef.getBountyId(), userChatRef.getChoice(), chat -> {
              // A null lookup result is dropped, so observers keep whatever value they had before.
              if (chat != null) {
                userChatLiveData.setValue(chat);
              }
            });
  }

}
