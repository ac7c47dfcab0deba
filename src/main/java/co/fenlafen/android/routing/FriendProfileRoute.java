/*
 * Route to a friend's profile, optionally focused on one FriendProfileActivity part. getIntent
 * writes the user id and part name under two keys, and the activity constructor reads the same
 * keys back. This lets a route be rebuilt inside the activity from its own launching intent.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.profile.FriendProfileActivity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * notificationId has no initialiser, so the generated constructor takes the context, user id, part
 * and notification id.
 */
@ToString
@AllArgsConstructor
public class FriendProfileRoute extends BaseRoute {

    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_PART = "part";

    @NonNull
    private final Context context;
    @Nullable
    @Getter
    private final String userId;
    @NonNull
    @Getter
    private final FriendProfileActivity.Parts part;
    @Getter
    private final int notificationId;

    public FriendProfileRoute(@NonNull FriendProfileActivity context) {
        this.context = context;
        userId = context.getIntent().getStringExtra(EXTRA_USER_ID);
        FriendProfileActivity.Parts part;
        // A missing part extra, or a name that matches no Parts constant, falls back to NONE. A
        // route rebuilt this way always gets notification id 0.
        try {
            part = context.getIntent().hasExtra(EXTRA_PART)
                ? FriendProfileActivity.Parts.valueOf(context.getIntent().getStringExtra(EXTRA_PART))
                : FriendProfileActivity.Parts.NONE;
        } catch(IllegalArgumentException e) {
            part = FriendProfileActivity.Parts.NONE;
        }
        this.part = part;
        notificationId = 0;
    }

    @Override
    public Intent getIntent() {
        Intent intent = new Intent(context, FriendProfileActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PART, part.name());
        return intent;
    }

    @Override
    public String getAppPath() {
        return "/profiles/" + userId;
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }
}
