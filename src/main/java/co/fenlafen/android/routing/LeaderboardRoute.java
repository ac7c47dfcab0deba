/*
 * Opens the leaderboard screen directly by activity class, at the app path /team/leaderboard, with
 * the LEADERBOARD notification id; the Lombok constructor takes only the context.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.leaderboard.LeaderboardActivity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class LeaderboardRoute extends BaseRoute {

    @Nullable @Override
    public String getAppPath() {
        return "/team/leaderboard";
    }

    @NonNull private final Context context;

    @Override public Intent getIntent() {
        return new Intent(context, LeaderboardActivity.class);
    }

    /**
     * Lombok's getter on this field provides getNotificationId.
     */
    private final int notificationId = NotificationIds.LEADERBOARD.getId();

}
