/*
 * Hosts CreateGroupFragment in a single-frame screen for either creating or editing a group.
 * createGroup and editGroup build the same intent, differing only in the boolean stored in the
 * extras next to the group; onCreate reads both back, finishes when no group arrived, picks the
 * title from the mode and the group's kind, and adds the fragment only on first creation. A null
 * calling activity makes both launchers do nothing.
 */
package co.fenlafen.android.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.User;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;

public class CreateGroupActivity extends BaseActivity {

    public static void createGroup(@Nullable Activity activity, @Nullable User group) {
        if (activity == null) {
            return;
        }
        final Intent intent = newInstance(activity, group, true);
        activity.startActivity(intent);
    }

    public static void editGroup(@Nullable Activity activity, @Nullable User group) {
        if (activity == null) {
            return;
        }
        final Intent intent = newInstance(activity, group, false);
        activity.startActivity(intent);
    }

    private static Intent newInstance(@NonNull Activity activity, User group, boolean isNewGroup) {
        Intent intent = new Intent(activity, CreateGroupActivity.class);

        Bundle groupBundle = new Bundle();
        // The group and mode flag go into one bundle through BundleUtil, and onCreate reads them
        // back with the matching getters.
        BundleUtil.addUserToBundle(groupBundle, group);
        BundleUtil.putExtraBoolean(groupBundle, isNewGroup);

        intent.putExtras(groupBundle);

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_frame);

        initActionBar(true, true);

        Bundle bundle = getIntent().getExtras();
        User group = BundleUtil.getUserFromBundle(bundle);
        boolean isNewGroup = BundleUtil.getExtraBoolean(bundle);

        // A missing group ends the screen; only in create mode is a warning shown first, while
        // edit mode finishes silently.
        if (group == null) {
            if (isNewGroup) {
                Salute.warn(this, "No root group", Toast.LENGTH_LONG).show();
            }
            finish();
            return;
        }

        // Kind matters only for the edit title: a company gets the edit-company label and any
        // other kind the edit-group label, while creation always uses the group profile label.
        final boolean isCompany = group.getKindAsEnum() == User.UserKind.COMPANY;

        // set title
        setScreenTitle(isNewGroup ?

                // group creation
                R.string.lbl_group_profile :

                // group edition
                (isCompany ? R.string.option_edit_company :
                        R.string.option_edit_group));

        // Skipped on restore because the fragment manager re-adds the saved fragment; replacing it
        // again would discard that fragment's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_fragment_containers,
                            CreateGroupFragment.newInstance(group, isNewGroup))
                    .commit();
        }
    }
}
