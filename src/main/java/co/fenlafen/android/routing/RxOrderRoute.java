/*
 * Describes an order-type bounty as a navigation target for links of the form "/team/orders/<id>".
 * Its app path has the same shape that Router parses back into this route. The intent opens
 * BountyDetailsActivity with the ORDER type and a ROUTE display location, and the notification id
 * is derived from the bounty id.
 */
package co.fenlafen.android.routing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;

public class RxOrderRoute extends BaseRoute {
    @NonNull
    private final Context context;
    @NonNull
    private final String bountyId;
    
    public RxOrderRoute(@NonNull Context context, @NonNull String bountyId) {
        this.context = context;
        this.bountyId = bountyId;
    }
    
    /**
     * Builds the route with the activity as its context and starts its screen at once.
     */
    public static void navigate(@NonNull Activity activity, @NonNull String bountyId) {
        new RxOrderRoute(activity, bountyId).startActivity();
    }
    
    @Override
    public String getAppPath() {
        // Example: bounty "42" gives "/team/orders/42", which Router's prefix check turns back
        // into a route for "42".
        return Route.TEAM_ORDERS + "/" + this.bountyId;
    }
    
    @NonNull
    public String getBountyId() {
        return this.bountyId;
    }
    
    @Override
    public @NonNull Context getContext() {
        return this.context;
    }
    
    @Override
    public Intent getIntent() {
        return BountyDetailsActivity.newIntent(
                this.context,
                this.bountyId,
                Bounty.BountyType.ORDER,
                DisplayContext.builder().location(DisplayLocation.ROUTE).build()
        );
    }
    
    @Override
    public int getNotificationId() {
        // No part offset is added, so the id depends only on the bounty id.
        return NotificationIds.generateDynamicId(this.bountyId);
    }
    
    @Override
    public String toString() {
        return "RxOrderRoute(context=" + getContext() + ", bountyId=" + getBountyId() + ")";
    }
    
}
