/*
 * Reuses ShareeRoute for a recommendation request, passing every constructor argument through
 * unchanged and only changing the deeplink type to recommendation; chatGroupId may be null.
 */
package co.fenlafen.android.routing;

import android.content.Context;

import androidx.annotation.Nullable;

import co.fenlafen.android.model.Bounty;

import lombok.ToString;

@ToString
public class RecommendationRoute extends ShareeRoute {

    public RecommendationRoute(Context context, String recommendationRequestId, Bounty bounty,
                               boolean demo, @Nullable String chatGroupId) {
        super(context, recommendationRequestId, bounty, demo, chatGroupId);
    }

    @Override protected String getDeeplinkType() {
        return "recommendation";
    }

}
