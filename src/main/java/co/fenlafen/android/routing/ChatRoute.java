/*
 * Route to one chat room, optionally carrying a message for ChatActivity. Its notification id is
 * derived from the room id and the CHATS base, computed lazily and cached per route instance.
 * getFragment returns the chat list rather than the room.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.chat.ChatListFragment;

import java.util.concurrent.atomic.AtomicReference;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Lombok's constructor takes the context, room id and message; the initialised notificationId
 * holder is excluded.
 */
@AllArgsConstructor
@ToString
public class ChatRoute extends BaseRoute {

    @NonNull
    private final Context context;

    @Getter
    @NonNull
    private final String roomId;

    @Getter
    @Nullable
    private final String message;

    /**
     * Holds the boxed id once computed; null means it has not been computed yet.
     */
    private final AtomicReference<Object> notificationId = new AtomicReference<>();

    private int createNotificationId() {
        return NotificationIds.generateDynamicId(roomId, NotificationIds.CHATS);
    }

    @Override
    public Intent getIntent() {
        return ChatActivity.getIntent(context, roomId, message);
    }

    @Override
    public String getAppPath() {
        return String.format("/chats/%s", roomId);
    }

    @Override
    public Fragment getFragment() {
        return ChatListFragment.newInstance();
    }

    // Computed once on first access, with double-checked locking.
    @Override
    public int getNotificationId() {
        Object id = notificationId.get();
        if(id == null) {
            synchronized (notificationId) {
                id = notificationId.get();
                if(id == null) {
                    id = createNotificationId();
                    notificationId.set(id);
                }
            }
        }
        // The stored value is always the Integer from createNotificationId, so the cast holds.
        return (Integer) id;
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }
}
