/*
 * Route to a group or company profile. The part decides the deep-link segment and travels with the
 * group id in the intent extras. The activity constructor reads both back to rebuild the route,
 * and the notification id is always the PROFILE_GROUP id.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.profile.GroupProfileActivity;

import lombok.Getter;
import lombok.ToString;

@ToString
public class GroupProfileRoute extends BaseRoute {

    public static final String EXTRA_GROUP_ID = "groupId";
    public static final String EXTRA_PART = "part";

    public enum Part {
        GROUP,
        COMPANY,
        COMPANY_NO_ADDRESS,
    }

    @NonNull
    private final Context context;
    @Nullable
    @Getter
    private final String groupId;
    @Getter
    private final Part part;
    @Getter
    private final int notificationId = NotificationIds.PROFILE_GROUP.getId();

    /**
     * Package-private, so only code in the routing package can build one from explicit values.
     */
    GroupProfileRoute(@NonNull Context context, @NonNull String groupId, @NonNull Part part) {
        this.context = context;
        this.groupId = groupId;
        this.part = part;
    }

    public GroupProfileRoute(@NonNull GroupProfileActivity context) {
        this.context = context;
        groupId = context.getIntent().getStringExtra(EXTRA_GROUP_ID);
        // The part extra must hold a Part name, as getIntent writes it; valueOf throws on any
        // other value.
        part = Part.valueOf(context.getIntent().getStringExtra(EXTRA_PART));
    }
    
    @Override
    public Intent getIntent() {
        Intent intent = new Intent(context, GroupProfileActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_PART, part.name());
        return intent;
    }

    @Override
    public String getAppPath() {
        // For group id g1, GROUP gives /profiles/group/g1, while both COMPANY and
        // COMPANY_NO_ADDRESS give /profiles/company/g1.
        return String.format("/profiles/%s/%s", part == Part.GROUP ? "group" : "company", groupId);
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }
}
