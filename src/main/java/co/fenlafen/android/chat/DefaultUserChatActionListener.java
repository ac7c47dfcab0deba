/*
 * Default UserChatActionListener that navigates from the given activity: a selected chat opens
 * ChatActivity, a selected user opens their profile, and a selected bounty id opens the bounty
 * details.
 */
package co.fenlafen.android.chat;

import android.view.View;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.routing.BountyRoute;
import co.fenlafen.android.ui.BaseActivity;

public class DefaultUserChatActionListener implements UserChatActionListener {
    private final BaseActivity activity;

    public DefaultUserChatActionListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserChatSelected(@NonNull View view, @NonNull UserChat userChat) {
        ChatActivity.navigateToUserChat(activity, view, userChat, null);
    }

    @Override
    public void onUserSelected(@NonNull View view, User user) {
        // A null user or bounty id is ignored instead of navigating.
        if (user != null) {
            BaseProfileActivity.navigate(activity, view, user);
        }
    }

    @Override
    public void onBountySelected(View view, String bountyId) {
        if (bountyId != null) {
            BountyRoute.navigate(activity, bountyId, BountyRoute.Part.DETAILS);
        }
    }
}
