/*
 * Route to the chat list tab of the main screen at /chats. The mainPart getter overrides
 * BaseRoute's resolver lookup, so standalone starts use CHATS directly. getFragment supplies the
 * list fragment for hosts that embed it.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.chat.ChatListFragment;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * The generated constructor takes only the context, because both other fields are initialised
 * finals.
 */
@AllArgsConstructor
@ToString
public class ChatsRoute extends BaseRoute {

    @NonNull
    private final Context context;

    @Getter
    @NonNull
    private final MainPart mainPart = MainPart.CHATS;
    
    @Getter
    private final int notificationId = NotificationIds.CHATS.getId();

    @Override
    public Intent getIntent() {
        return MainActivity.newIntent(context, null, mainPart);
    }

    @Override
    public String getAppPath() {
        return "/chats";
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Fragment getFragment() {
        return ChatListFragment.newInstance();
    }
}
