/*
 * Opens a promotion by id through the PromotionFlowHandler singleton rather than a fixed activity,
 * with no app path and the PROMOTION notification id. The fields are protected and the deeplink
 * type sits in an overridable method, so subclasses can reuse both.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.shop.PromotionFlowHandler;

import java.util.Objects;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class PromotionRoute extends BaseRoute {

    @Nullable @Override
    public String getAppPath() {
        return null;
    }

    protected String getDeeplinkType() {
        return "promotion";
    }

    @NonNull protected final Context context;
    @NonNull protected final String promotionId;

    /**
     * Throws NullPointerException, naming the argument, when either one is null.
     */
    public PromotionRoute(@NonNull Context context, @NonNull String promotionId) {
        Objects.requireNonNull(context, "context is marked non-null but is null");
        Objects.requireNonNull(promotionId, "promotionId is marked non-null but is null");
        this.context = context;
        this.promotionId = promotionId;
    }

    @Override public Intent getIntent() {
        return PromotionFlowHandler.getInstance().getNewIntent(context, promotionId, true);
    }

    private final int notificationId = NotificationIds.PROMOTION.getId();

}
