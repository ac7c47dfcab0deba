/*
 * Keeps one live source of a chat room's last message per room id, made on first use and bound to
 * the chat service's last-message query. Callers attach with observe and detach with
 * removeObserver; onCleared stops every source still held and empties the map.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.ChatMessage;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveFirstData;

import java.util.HashMap;
import java.util.Map;

public class UserChatsModel extends ViewModel {

    final Map<String, FirebaseLiveFirstData<ChatMessage>> lastChatMessageLiveData = new HashMap<>();

    /**
     * On a miss, creates the source and stores it before binding its query, so later calls for
     * this roomId reuse it.
     */
    private FirebaseLiveFirstData<ChatMessage> getLiveDataByRoomId(String roomId) {
        FirebaseLiveFirstData<ChatMessage> dataLiveData = lastChatMessageLiveData.get(roomId);
        if (dataLiveData == null) {
            dataLiveData = new FirebaseLiveFirstData<>(ChatMessage.class, true);
            lastChatMessageLiveData.put(roomId, dataLiveData);
            dataLiveData.setRef(Services.get().getChatService().getLastChatMessageQuery(roomId));
        }
        return dataLiveData;
    }

    public void observe(String roomId, @NonNull LifecycleOwner owner, @NonNull Observer<ChatMessage> observer) {
        LiveData<ChatMessage> chatMessageLiveData = getLiveDataByRoomId(roomId);
        // Clears this owner's earlier observers first, so repeated calls leave one observer per
        // owner.
        chatMessageLiveData.removeObservers(owner);
        chatMessageLiveData.observe(owner, observer);
    }

    @Override
    protected void onCleared() {
        for(FirebaseLiveFirstData<ChatMessage> value : lastChatMessageLiveData.values()) {
            value.stopListening();
        }
        lastChatMessageLiveData.clear();
    }

    public void removeObserver(String roomId, @NonNull Observer<ChatMessage> observer) {
        LiveData<ChatMessage> chatMessageLiveData = lastChatMessageLiveData.get(roomId);
        if (chatMessageLiveData != null) {
            chatMessageLiveData.removeObserver(observer);
        }
        // Removed even if roomId had no entry; the next observe for this room builds a fresh
        // source.
        lastChatMessageLiveData.remove(roomId);
    }

}
