/*
 * Represents one response to a bounty as a navigation target. It builds an app path under the
 * bounty, an intent for ResponseDetailsActivity with the response flags as extras, and a
 * notification id derived from the response id. The nested Part enum chooses between the edit and
 * details views, and each part supplies both the path suffix and a notification id offset. Every
 * field is final and set once in the constructor.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import co.fenlafen.android.response.ResponseDetailsActivity;
import co.fenlafen.android.util.BundleUtil;

import java.util.Objects;

public class ResponseRoute extends BaseRoute {
    public static final String EXTRA_OUTBOUND = "outbound";
    public static final String EXTRA_RETRACTED = "retracted";
    public static final String EXTRA_EDIT = "edit";
    private static final String EXTRA_BOUNTY_ID = "bountyId";
    private static final String EXTRA_RESPONSE_ID = "responseId";
    @NonNull
    private final Context context;
    /**
     * Not checked for null: Router passes null here for links under "/responses", so both the path
     * and the bundle can carry a missing bounty id.
     */
    private final String bountyId;
    private final boolean outbound;
    @NonNull
    private final String responseId;
    private final boolean isRetracted;
    @NonNull
    private final Part part;
    
    /**
     * Convenience form for a response that is neither outbound nor retracted.
     */
    public ResponseRoute(Context context, String bountyId, String responseId, Part part) {
        this(context, bountyId, false, responseId, false, part);
    }
    
    public ResponseRoute(
            @NonNull Context context,
            String bountyId,
            boolean outbound,
            @NonNull String responseId,
            boolean isRetracted,
            @NonNull Part part
    ) {
        // Fails fast with a NullPointerException so that the non-null fields can be used later
        // without checks.
        Objects.requireNonNull(context, "context is marked non-null but is null");
        Objects.requireNonNull(responseId, "responseId is marked non-null but is null");
        Objects.requireNonNull(part, "part is marked non-null but is null");
        this.context = context;
        this.bountyId = bountyId;
        this.outbound = outbound;
        this.responseId = responseId;
        this.isRetracted = isRetracted;
        this.part = part;
    }
    
    @Override
    public String getAppPath() {
        // Example: bounty "b1", response "r9" and Part.EDIT give "/bounties/b1/responses/r9#edit",
        // while DETAILS appends nothing and ends at "r9".
        return String.format("/bounties/%s/responses/%s%s", this.bountyId, this.responseId, this.part.path);
    }
    
    public String getBountyId() {
        return this.bountyId;
    }
    
    @Override
    @NonNull
    public Context getContext() {
        return this.context;
    }
    
    @Override
    public Intent getIntent() {
        // The outbound, retracted and edit flags travel as boolean extras under the public EXTRA_
        // keys, so the receiving activity must read those same keys.
        Intent intent = new Intent(this.context, ResponseDetailsActivity.class);
        final Bundle bundle = new Bundle();
        BundleUtil.addBountyIdToBundle(bundle, this.bountyId);
        BundleUtil.addResponseIdToBundle(bundle, this.responseId);
        bundle.putBoolean(ResponseRoute.EXTRA_OUTBOUND, this.outbound);
        bundle.putBoolean(ResponseRoute.EXTRA_RETRACTED, this.isRetracted);
        bundle.putBoolean(ResponseRoute.EXTRA_EDIT, this.part == Part.EDIT);
        intent.putExtras(bundle);
        return intent;
    }
    
    @Override
    public int getNotificationId() {
        // The id is derived from the response id and offset by the part's detail id, so the edit
        // and details views of one response can get different notification ids.
        return NotificationIds.generateDynamicId(this.responseId) + this.part.detailId.getId();
    }
    
    @NonNull
    public Part getPart() {
        return this.part;
    }
    
    @NonNull
    public String getResponseId() {
        return this.responseId;
    }
    
    public boolean isOutbound() {
        return this.outbound;
    }
    
    public boolean isRetracted() {
        return this.isRetracted;
    }
    
    @Override
    public String toString() {
        return "ResponseRoute(context=" + getContext() + ", bountyId=" + getBountyId() + ", outbound=" + isOutbound()
                + ", responseId=" + getResponseId() + ", isRetracted=" + isRetracted() + ", part=" + getPart() + ")";
    }
    
    /**
     * Each part pairs a NotificationIds entry, used as the id offset, with a path suffix for
     * getAppPath.
     */
    public enum Part {
        
        EDIT(NotificationIds.RESPONSE_EDIT, "#edit"),
        /**
         * The empty suffix leaves the app path ending at the response id.
         */
        DETAILS(NotificationIds.RESPONSE_DETAILS, "");
        
        private final NotificationIds detailId;
        private final String path;
        
        Part(NotificationIds detailId, String path) {
            this.detailId = detailId;
            this.path = path;
        }
    }
}
