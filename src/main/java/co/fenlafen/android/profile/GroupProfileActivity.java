/*
 * Shows a group or company profile from a JSON copy of the group carried in the intent. When only
 * the id is present, as when opened from a link, it fetches the group by id instead, and it
 * finishes when neither is there. onGroup settles whether the viewer may edit before handing the
 * group to the inherited onUser, because handleUserDescription and the options menu both read that
 * flag. invalidateOptionsMenu then re-runs onPrepareOptionsMenu with the flag set. The result is
 * set first thing in onCreate, so every way out of the screen carries it.
 */
package co.fenlafen.android.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.groups.CreateGroupActivity;
import co.fenlafen.android.groups.TeamActivity;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.User;
import co.fenlafen.android.routing.GroupProfileRoute;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.UserUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import timber.log.Timber;

/**
 * Profile of a group or a company. Users allowed to edit it can change its description and open
 * the group editor; a company opened for a missing address (the COMPANY_NO_ADDRESS part) asks for
 * it at once. The screen always ends with RESULT_OK, so a product screen that opened its
 * merchant's profile reloads the listing state from the server.
 */
public class GroupProfileActivity extends BaseProfileActivity {

    private static final String EXTRA_USER = "user";
    private static final int MENU_EDIT = 1;
    private static final int MENU_MEMBERS = 2;

    private GroupProfileRoute mRoute;
    private boolean mIsEditable;

    /**
     * The group travels both as its id and part, the extras GroupProfileRoute reads, and as JSON
     * so that it needs no fetch.
     */
    @NonNull
    public static Intent newIntent(@NonNull Context context, @NonNull User group, @NonNull GroupProfileRoute.Part part) {
        // Both extras are written from the same group, so the id that GroupProfileRoute reads and
        // the JSON that onCreate decodes always describe one group.
        Intent intent = new Intent(context, GroupProfileActivity.class);
        intent.putExtra(GroupProfileRoute.EXTRA_GROUP_ID, group.getId());
        intent.putExtra(GroupProfileRoute.EXTRA_PART, part.name());
        intent.putExtra(EXTRA_USER, new Gson().toJson(group));
        return intent;
    }

    public static void openGroupProfile(@NonNull BaseActivity activity, @Nullable User group) {
        open(activity, group, GroupProfileRoute.Part.GROUP);
    }

    public static void openCompanyProfile(@NonNull BaseActivity activity, @Nullable User company) {
        open(activity, company, GroupProfileRoute.Part.COMPANY);
    }

    private static void open(@NonNull BaseActivity activity, @Nullable User group, @NonNull GroupProfileRoute.Part part) {
        // A null group, or one failing isValid, only gets a warning toast and no screen opens.
        if (group == null || !group.isValid()) {
            Timber.w("Invalid group: %s", group);
            Salute.warn(activity, R.string.invalid_user, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivity(newIntent(activity, group, part));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFollowBtn.setVisibility(View.GONE);
        // Set before any early exit, so even the smartFinish below, taken when the intent has
        // neither JSON nor id, returns RESULT_OK.
        setResult(Activity.RESULT_OK, BundleUtil.privateListingInfoToIntent(null));

        mRoute = new GroupProfileRoute(this);
        // Gson yields null for a missing extra, which sends the flow on to the id branch.
        User group = new Gson().fromJson(getIntent().getStringExtra(EXTRA_USER), User.class);
        if (group != null) {
            onGroup(group);
        } else if (!TextUtils.isEmpty(mRoute.getGroupId())) {
            // Opened from a link, which only carries the id.
            showProgressDialog();
            Services.get().getUserService().fetchUser(mRoute.getGroupId(), false, result -> {
                hideProgressDialog();
                // The fetched data may be null; onGroup then leaves the screen non-editable and
                // skips the menu refresh and the address dialog.
                onGroup(result.getData());
            });
        } else {
            smartFinish();
        }
    }

    private void onGroup(@Nullable User group) {
        // Decided before onUser, whose profile updates show the description.
        if (group != null) {
            if (mRoute.getPart() == GroupProfileRoute.Part.GROUP) {
                mIsEditable = OpManager.isAllowed(Op.EDIT_GROUPS);
            } else {
                // Only a user's own company can be edited.
                User myCompany = Services.get().getUserService().getMyCompany();
                // Every part other than GROUP takes this check, COMPANY_NO_ADDRESS included. With
                // EDIT_COMPANY allowed but another company's id, the flag stays false.
                mIsEditable = OpManager.isAllowed(Op.EDIT_COMPANY)
                        && myCompany != null && TextUtils.equals(myCompany.getId(), group.getId());
            }
        }
        onUser(group);
        if (group == null) {
            return;
        }
        // Re-runs onPrepareOptionsMenu now that the group and mIsEditable are known.
        invalidateOptionsMenu();

        // The address prompt appears only to someone who may edit; others see the plain profile.
        if (mRoute.getPart() == GroupProfileRoute.Part.COMPANY_NO_ADDRESS && mIsEditable) {
            new MaterialDialog.Builder(this)
                    .content(R.string.msg_company_address_missing)
                    .positiveText(R.string.lbl_add_address)
                    .onPositive((dialog, which) -> CreateGroupActivity.editGroup(this, mUser))
                    .negativeText(android.R.string.cancel)
                    .show();
        }
    }

    @Override
    protected void handleUserDescription(@Nullable String description) {
        mUserDescriptionTv.setText(description);
        if (mIsEditable) {
            if (TextUtils.isEmpty(description)) {
                mUserDescriptionTv.setText(R.string.lbl_add_description);
            }
            // The click passes the stored description, so an empty one opens the editor empty
            // rather than with the placeholder text.
            mUserDescriptionTv.setOnClickListener(v -> UserUtil.changeUserDescription(
                    this, mUser, description, R.string.lbl_description));
        } else {
            // Clears any listener an earlier call may have attached, leaving the description
            // read-only.
            mUserDescriptionTv.setOnClickListener(null);
        }
    }

    @Override
    protected void onRatingBarClick() {
        // A tap on the rating endorses the shown group rather than editing anything.
        UserUtil.endorseUser(this, mUser);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are always added; onPrepareOptionsMenu decides which of them show.
        menu.add(Menu.NONE, MENU_MEMBERS, Menu.NONE, R.string.lbl_members);
        menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.lbl_edit);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both need the group, and editing needs the right to edit it.
        menu.findItem(MENU_MEMBERS).setVisible(mUser != null);
        menu.findItem(MENU_EDIT).setVisible(mUser != null && mIsEditable);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_MEMBERS) {
            TeamActivity.startActivity(this, mUser);
            return true;
        }
        if (item.getItemId() == MENU_EDIT) {
            // Opens the same editor that the missing-address prompt opens.
            CreateGroupActivity.editGroup(this, mUser);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
