/*
 * Route for a bounty someone shared, keyed by the sharer's id. If no user is logged in, it returns
 * the deep-link landing intent and leaves a sticky PostSignupEvent holding this route. Otherwise
 * it opens the bounty's details directly. Subclasses can change the deep-link type that both paths
 * use. Lombok's constructor takes context, sharerId, bounty, firstInstall and message in that
 * order.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.events.PostSignupEvent;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.start.DeeplinkBountyActivity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.greenrobot.eventbus.EventBus;

@Getter
@ToString
@RequiredArgsConstructor
public class ShareeRoute extends BaseRoute {
    @NonNull
    protected final Context context;

    @NonNull
    protected final String sharerId;

    @NonNull
    protected final Bounty bounty;

    private final boolean firstInstall;

    @Nullable
    private final String message;

    private final int notificationId = NotificationIds.SHAREE.getId();

    @Override
    public String getAppPath() {
        return null;
    }

    /**
     * Also takes the optional message, which may be null.
     */
    protected Intent getDeeplinkIntent() {
        return DeeplinkBountyActivity.newIntent(context, sharerId, bounty, getDeeplinkType(), message);
    }

    /**
     * Protected so a subclass can supply another type; both branches of getIntent call it.
     */
    protected String getDeeplinkType() {
        return "share";
    }

    @Override
    public Intent getIntent() {
        if (!OpManager.isLoggedIn()) {
            var intent = getDeeplinkIntent();
            // EventBus keeps sticky events, so a subscriber that registers later, such as after
            // signup, still receives this route. The intent is built before posting.
            EventBus.getDefault().postSticky(new PostSignupEvent(this));
            return intent;
        }

        // myOwnDeepLink is true when the sharer id is the current user's id.
        return BountyDetailsActivity.newIntent(
                context,
                bounty,
                DisplayContext.builder()
                        .deepLinkType(getDeeplinkType())
                        .myOwnDeepLink(Services.get().getUserService().isMe(sharerId))
                        .build());
    }
}
