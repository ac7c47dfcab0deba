/*
 * Shows another user's profile and wires the follow, block, report, endorse, bounty and admin
 * actions for that user. The user arrives either as Gson JSON in the intent or as an id from the
 * route. onCreate decodes it, initWithUser may refetch it, and handleUser fills the base profile,
 * runs the action named by the route, and asks the user service for the follow and block state.
 * The block state is shared by the async check, the options menu and toggleBlockedState. It stays
 * null until the check answers, and a block asked for before then is remembered and replayed. A
 * successful bounty result closes the screen with RESULT_OK.
 */
package co.fenlafen.android.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserSocial;
import co.fenlafen.android.routing.FriendProfileRoute;
import co.fenlafen.android.routing.MyProfileRoute;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;

import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FriendProfileActivity extends BaseProfileActivity {

	public static final int OPEN_FRIEND_PROFILE_REQUEST_CODE = 1;
	public static final int REQUEST_CODE_SEND_BOUNTY = 102;
	protected static final String EXTRA_USER = "user";
	private FriendProfileRoute mRoute;
	/**
	 * Null until the BLOCK state check answers; while null, onPrepareOptionsMenu hides the block
	 * item and toggleBlockedState only records the request.
	 */
	private Boolean mIsBlocked;
	private boolean mIsBlockEnabled;
	/**
	 * Set when blocking is asked for before the state is known; the BLOCK check callback then
	 * performs the toggle if the user is not already blocked.
	 */
	private boolean mBlockRequested;

	public enum Parts {
		NONE,
		ENDORSE,
		SEND_BOUNTY,
		BLOCK,
		REPORT
	}

	/**
	 * Runs one profile action; used both for the part carried by the route once the user loads and
	 * for menu selections.
	 */
	private void showPart(@NonNull Parts part) {
		switch (part) {

			case ENDORSE:
				UserUtil.endorseUser(this, mUser);
				break;
			case SEND_BOUNTY:
				SendBountyToUserDialogFragment
						.newInstance(mUser.getId())
						.show(getSupportFragmentManager(), "send_bounty_to_user_dialog_fragment");
				break;
			case BLOCK:
				toggleBlockedState();
				break;
			case REPORT:
				UserUtil.reportUser(this, mUser, R.string.report_user_title);
				break;
			case NONE:
				break;
			default:
				Timber.e("Unhandled part: %s", part);
				break;
		}
	}

	/**
	 * An invalid user only triggers a warning toast. Otherwise the user is sent as JSON for
	 * onCreate to decode, and the activity is started for a result so the caller hears about a
	 * sent bounty.
	 */
	public static void startActivity(Activity activity, View userImage, @NonNull User user) {
		if (!user.isValid()) {
			Timber.w("Invalid user: %s", user);
			Salute.warn(activity, R.string.invalid_user, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(activity, FriendProfileActivity.class);
		intent.putExtra(EXTRA_USER, new Gson().toJson(user));
		activity.startActivityForResult(intent, OPEN_FRIEND_PROFILE_REQUEST_CODE,
				BundleUtil.createActivityOptionsBundle(activity, userImage));
	}

	/**
	 * The local flag is flipped before the service call, and invalidateOptionsMenu rebuilds the
	 * menu so its title switches between block and unblock.
	 */
	private void toggleBlockedState() {
		if (mIsBlocked == null) {
			// Until we hear from API...
			mBlockRequested = true;
		} else {
			mIsBlocked = !mIsBlocked;
			UserUtil.changeBlockedState(this, mUser, mIsBlocked);
			invalidateOptionsMenu();
		}
	}

	/**
	 * notify is false when only displaying state read from the server, and true when the user
	 * acts; the tag keeps the shown state for the click listener.
	 */
	private void toggleFollowState(boolean follow, boolean notify) {
		if (notify) {
			Services.get().getUserService().followUser(mUser, follow, true);
		}
		mFollowBtn.setTag(follow);
		mFollowBtn.setText(follow ? R.string.lbl_following : R.string.lbl_follow);
		ViewUtils.refreshFollowingBtnStyle(mFollowBtn, follow);
	}

	protected void handleUser(User user) {
		onUser(user);
		// The route's part runs right after onUser. So a route asking for BLOCK usually reaches
		// toggleBlockedState while mIsBlocked is still null, which is the deferred case.
		showPart(mRoute.getPart());

		if (OpManager.isAllowed(Op.CAN_FOLLOW)) {
			// The tag starts false, so a click before the check answers is treated as a follow;
			// the button, hidden in initWithUser, becomes visible only when the check answers.
			mFollowBtn.setTag(false);
			Services.get().getUserService().checkSocialActionState(
					user, UserSocial.SocialActionType.FOLLOW, follow -> {
				// A follow counts only when a record exists and has an acted-at time.
				final boolean isFollowing = follow != null && follow.getActedAt() != null;
				mFollowBtn.setVisibility(View.VISIBLE);
				toggleFollowState(isFollowing, false);
			});

			mFollowBtn.setOnClickListener(v -> {
				// Any tag that is not a Boolean counts as not following.
				boolean isFollowing = (mFollowBtn.getTag() instanceof Boolean)
						? (boolean) mFollowBtn.getTag() : false;
				if (isFollowing) {
					// Unfollowing needs confirmation, while following is applied at once.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.unfollow_user_confirmation, mUser.getName()));
					builder.setPositiveButton(R.string.lbl_confirm, (d, which) -> {
						toggleFollowState(false, true);
					});
					builder.setNegativeButton(R.string.cancel, (d, which) -> {
						d.dismiss();
					});
					builder.show();
				} else {
					toggleFollowState(true, true);
				}
			});
		}

		if (mIsBlockEnabled) {
			Services.get().getUserService().checkSocialActionState(
					user, UserSocial.SocialActionType.BLOCK, socialActionState -> {
				// Uses the same rule as following: blocked only when a record with an acted-at
				// time exists.
				mIsBlocked = socialActionState != null && socialActionState.getActedAt() != null;
				invalidateOptionsMenu();
				// Only a deferred request continues, and it is dropped if the user is already
				// blocked, so a pending request can never unblock; with blocked false and a
				// request pending, the toggle sets true and sends a block.
				if (!mBlockRequested) {
					return;
				}
				if (mIsBlocked) {
					return;
				}
				toggleBlockedState();
			});
		}
	}

	@Override
	protected void handleUserDescription(@Nullable String userDescription) {
		// An empty or null bio shows a placeholder that can be tapped to request one; with a bio
		// the listener is cleared so the text stops sending requests.
		if (StringUtils.isEmpty(userDescription)) {
			mUserDescriptionTv.setText(getString(R.string.lbl_no_bio_yet_frm, mUser.getName()));
			mUserDescriptionTv.setOnClickListener(view -> {
				Salute.info(this, R.string.msg_thanks_for_asking, Toast.LENGTH_SHORT).show();
				Services.get().getUserService().requestBio(mUser);
			});
		} else {
			mUserDescriptionTv.setText(userDescription);
			mUserDescriptionTv.setOnClickListener(null);
		}
	}

	protected void initWithUser(User user) {
		mFollowBtn.setVisibility(View.GONE);
		// Anonymous users are fetched again only when the current user may see real identities; if
		// that fetch returns no data, the user passed in is used.
		if (user.isAnonymous() && OpManager.isAllowed(Op.SEE_REAL_IDENTITY)) {
			Services.get().getUserService().fetchUser(user.getId(), true, result -> {
				User fetched = result.getData();
				handleUser(ObjectUtil.firstNonNull(fetched, user));
			});
		} else {
			handleUser(user);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result for the bounty request code passes RESULT_OK back to this screen's
		// opener and closes it.
		if (requestCode == REQUEST_CODE_SEND_BOUNTY
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The route and block flag are set before initWithUser, because handleUser reads both.
		mRoute = new FriendProfileRoute(this);
		mIsBlockEnabled = OpManager.isAllowed(Op.CAN_BLOCK_USER);
		User user =
				new Gson().fromJson(getIntent().getStringExtra(EXTRA_USER), User.class);
		// The intent's user wins. Otherwise a user holding only the route's id is built, and with
		// neither the own profile opens and this screen closes.
		if (user != null) {
			initWithUser(user);
		} else {
			String userId = mRoute.getUserId();
			if (!TextUtils.isEmpty(userId)) {
				user = new User();
				user.setId(userId);
				initWithUser(user);
			} else {
				new MyProfileRoute(this).startActivity();
				finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_profile_others, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == R.id.action_report_user) {
			showPart(Parts.REPORT);
			return true;
		}
		if (i == R.id.action_block_user) {
			showPart(Parts.BLOCK);
			return true;
		}
		if (i == R.id.action_endorse) {
			showPart(Parts.ENDORSE);
			return true;
		}
		// The share item opens the send-bounty dialog.
		if (i == R.id.action_share_post) {
			showPart(Parts.SEND_BOUNTY);
			return true;
		}
		if (i == R.id.action_update_roles) {
			UserUtil.updateRoles(this, mUser, null);
			return true;
		}
		if (i == R.id.action_update_account) {
			UserUtil.updateAccount(this, mUser, null);
			return true;
		}
		if (i == R.id.action_message) {
			ChatActivity.navigateToPrivateChat(this, findViewById(R.id.image), mUser, null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem blockMenuItem = menu.findItem(R.id.action_block_user);
		// Block stays hidden until the feature is allowed and the state has arrived.
		boolean shouldShowBlock = mIsBlockEnabled && (mIsBlocked != null);
		blockMenuItem.setVisible(shouldShowBlock);
		if (shouldShowBlock) {
			blockMenuItem.setTitle(mIsBlocked
					? R.string.menu_profile_unblock_user
					: R.string.menu_profile_block_user);
		}
		// Each admin item is shown only when its operation is allowed.
		ViewUtils.showMenuItem(menu, R.id.action_update_roles, OpManager.isAllowed(Op.EDIT_CAPS));
		ViewUtils.showMenuItem(menu, R.id.action_update_account, OpManager.isAllowed(Op.UPDATE_ACCOUNT));
		ViewUtils.showMenuItem(menu, R.id.action_share_post, OpManager.isAllowed(Op.CREATE_BOUNTY));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRatingBarClick() {
		showPart(Parts.ENDORSE);
	}
}
