/*
 * Shows a dialog listing the user's contact lists so a bounty can be sent to one, with a last row
 * explaining how to create a list. newInstance stores the bounty in the arguments, and
 * onCreateDialog reads it back, builds the RecyclerView and an adapter over the userLists field,
 * and wires the adapter's callbacks to confirmation dialogs. setUserLists replaces that shared
 * list in place, so the adapter sees new data without being rebuilt. Choosing a list and
 * confirming calls the bounty service.
 */
package co.fenlafen.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.UserContactList;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class UserListsDialogFragment extends BaseDialogFragment {

	/**
	 * Shared by reference with the adapter, so it is cleared and refilled rather than reassigned.
	 */
	private final ArrayList<UserContactList> userLists = new ArrayList<>();

	private UserContactListsAdapter userContactListsAdapter;

	public static UserListsDialogFragment newInstance(final @NonNull Bounty bounty) {

		final UserListsDialogFragment userListsDialogFragment = new UserListsDialogFragment();

		final Bundle args = new Bundle();
		BundleUtil.addBountyToBundle(args, bounty);
		userListsDialogFragment.setArguments(args);

		return userListsDialogFragment;
	}

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog d = super.onCreateDialog(savedInstanceState);
		ViewUtils.removeTitle(d);

		final View v = View.inflate(getContext(), R.layout.dialog_fragment_user_lists, null);
		d.setContentView(v);

		final ImageButton dismiss = v.findViewById(R.id.user_lists_dismiss_dialog);
		dismiss.setOnClickListener(view -> dismiss());

		final RecyclerView usersListsRecyclerView = v.findViewById(R.id.user_lists_rv);
		usersListsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		final Bounty bounty = BundleUtil.getBountyFromBundle(getArguments());
		// Without a bounty, no adapter is attached and the dialog shows only the dismiss button
		// and an empty list.
		if(bounty == null) return d;

		userContactListsAdapter = new UserContactListsAdapter(userLists);
		userContactListsAdapter.setUserListActionListener(new UserContactListsAdapter.OnUserListActionListener() {

			@Override
			public void onCreateListSelected() {

				final Context context = getContext();
				if(context == null) return;

				// Only explains how to create a list; pressing OK closes both this message and the
				// list dialog.
				new MaterialDialog.Builder(context)
						.title(R.string.send_to_lists_create_list_title)
						.content(context.getString(R.string.send_to_lists_create_list_content, AppUtil.getMyListsEmail(context)))
						.positiveText(android.R.string.ok)
						.onPositive((dialog, which) -> dismiss())
						.build().show();
			}

			@Override
			public void onUserListSelected(@NonNull UserContactList userList) {

				// The count picks the plural form and is also passed, with the list name, as a
				// format argument.
				String amount = getResources().getQuantityString(R.plurals.send_to_lists_send, userList.getCount(), userList.getCount(), userList.getName());

				new MaterialDialog.Builder(getContext())
						.title(R.string.send_to_lists_send_bounty)
						.content(amount)
						.positiveText(R.string.menu_bounty_send)
						.negativeText(android.R.string.cancel)
						.onPositive((dialog, which) -> {

							// If validation fails, the error is handed to AppUtil.handle and the
							// list dialog stays open so another list can be picked.
							try{
								Services.get().getBountyService().sendBountyToList(bounty, userList);
								dismiss();
							} catch (BaseService.ValidationException e) {
								AppUtil.handle(e);
							}
						})
						.onNegative((dialog, which) -> dismiss())
						.build().show();
			}
		});

		usersListsRecyclerView.setAdapter(userContactListsAdapter);

		return d;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the size is applied again each time the fragment returns.
		ViewUtils.setDialogSize(this, 0.95, 0.9);
	}

	public void setUserLists(List<UserContactList> userLists) {
		this.userLists.clear();
		this.userLists.addAll(userLists);
		// The adapter is null before onCreateDialog or when no bounty was found; the list is still
		// filled, so an adapter created later shows the data.
		if(userContactListsAdapter != null) userContactListsAdapter.notifyDataSetChanged();
	}
}
