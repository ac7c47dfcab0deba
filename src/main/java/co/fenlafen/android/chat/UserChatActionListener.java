package co.fenlafen.android.chat;

import android.view.View;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;

public interface UserChatActionListener {

    void onUserChatSelected(View sharedView, @NonNull UserChat userChat);

    void onUserSelected(View sharedView, User user);

    void onBountySelected(View sharedView, String bountyId);

}
