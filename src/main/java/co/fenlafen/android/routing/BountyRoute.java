/*
 * Route to one bounty, either its details screen or its edit screen, chosen by Part. The part
 * decides the launched activity, the suffix of the deep-link path, and which base id is added to
 * the bounty-specific notification id. Private constructors rebuild the route inside
 * BountyDetailsActivity or CreatePostActivity from the bounty id in the launching intent's extras.
 */
package co.fenlafen.android.routing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.bounty.CreatePostActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.util.BundleUtil;

import lombok.Getter;
import lombok.ToString;

@ToString
public class BountyRoute extends BaseRoute {

    @NonNull
    private final Context context;

    @NonNull
    @Getter
    private final String bountyId;

    @NonNull
    @Getter
    private final Bounty.BountyType bountyType;

    @NonNull
    @Getter
    private final Part part;

    public BountyRoute(@NonNull Context context, @NonNull String bountyId, @NonNull Bounty.BountyType bountyType,
            @NonNull Part part) {
        this.context = context;
        this.bountyId = bountyId;
        this.bountyType = bountyType;
        this.part = part;
    }

    /**
     * Reads the bounty id from the activity's launching extras. The three-argument constructor
     * then sets the type to NONE, so a route rebuilt this way always has type NONE.
     */
    private BountyRoute(@NonNull Activity activity, @NonNull Part part) {
        this(activity, BundleUtil.getBountyIdFromBundle(activity.getIntent().getExtras()), part);
    }

    public BountyRoute(@NonNull Context context, @NonNull String bountyId, @NonNull Part part) {
        this(context, bountyId, Bounty.BountyType.NONE, part);
    }

    public BountyRoute(@NonNull BountyDetailsActivity activity) {
        this(activity, Part.DETAILS);
    }

    public BountyRoute(@NonNull CreatePostActivity activity) {
        this(activity, Part.EDIT);
    }

    public static void navigate(@NonNull Activity context, @NonNull String bountyId, @NonNull Part part) {
        new BountyRoute(context, bountyId, part).startActivity();
    }

    /**
     * Each part pairs a NotificationIds entry, which is added to the bounty's dynamic id, with a
     * deep-link suffix. For bounty id abc, EDIT gives /bounties/abc#edit and DETAILS gives
     * /bounties/abc.
     */
    public enum Part {
        EDIT(NotificationIds.BOUNTIES_EDIT, "#edit"),
        DETAILS(NotificationIds.BOUNTIES_DETAILS, "");

        private final NotificationIds detailId;
        private final String path;

        Part(NotificationIds detailId, String path) {
            this.detailId = detailId;
            this.path = path;
        }
    }

    @Override
    public Intent getIntent() {
        Intent intent;
        switch(part) {
            case EDIT:
                // The edit screen gets the id and type directly as bundle extras, while details
                // goes through the activity's own factory with a ROUTE display context.
                intent = new Intent(context, CreatePostActivity.class);
                Bundle bundle = new Bundle();
                BundleUtil.addBountyIdToBundle(bundle, bountyId);
                BundleUtil.addBountyTypeToBundle(bundle, bountyType);
                intent.putExtras(bundle);
                break;
            case DETAILS:
                intent = BountyDetailsActivity.newIntent(
                        context,
                        bountyId,
                        bountyType,
                        DisplayContext.builder()
                                .location(DisplayLocation.ROUTE)
                                .build()
                );
                break;
            default:
                return null;
        }

        return intent;
    }

    @Override
    public int getNotificationId() {
        // The id is the bounty's dynamic id offset by the part's base id. EDIT and DETAILS for one
        // bounty therefore get different ids whenever their base ids differ, so their
        // notifications don't replace each other.
        return NotificationIds.generateDynamicId(bountyId) + part.detailId.getId();
    }

    @Override
    public String getAppPath() {
        return String.format("/bounties/%s%s", bountyId, part.path);
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }
}
