/*
 * Binds a list of contact lists to RecyclerView rows and adds one extra row at the end for
 * creating a list. Each row's name view gets a click listener that passes either the chosen list
 * or the create action to the optional OnUserListActionListener. The list is held by reference, so
 * callers change it in place and then call notifyDataSetChanged.
 */
package co.fenlafen.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserContactList;

import java.util.ArrayList;

public class UserContactListsAdapter extends RecyclerView.Adapter<UserContactListHolder> {

	private final @NonNull ArrayList<UserContactList> userLists;

	private @Nullable OnUserListActionListener userListActionListener;

	public UserContactListsAdapter(final @NonNull ArrayList<UserContactList> userLists) {
		this.userLists = userLists;
	}

	@Override
	public int getItemCount() {
		// The extra row is the create-list entry, so an empty list still shows one row.
		return userLists.size() + 1;
	}

	@Override
	public void onBindViewHolder(@NonNull UserContactListHolder holder, int position) {

		// Position equal to size is the trailing create row; with three lists, positions 0 to 2
		// bind lists and position 3 binds the create item.
		if(position != userLists.size()) {
			holder.setUserList(userLists.get(position));
			// Listeners are set on every bind because recycled holders move between the list rows
			// and the create row.
			holder.getUserListNameView().setOnClickListener(v -> {
				// A null listener makes clicks do nothing, so clicks before
				// setUserListActionListener are ignored.
				if(userListActionListener != null) userListActionListener.onUserListSelected(userLists.get(position));
			});
		} else {
			holder.setCreateListItem();
			holder.getUserListNameView().setOnClickListener(v -> {
				if(userListActionListener != null) userListActionListener.onCreateListSelected();
			});
		}
	}

	@NonNull
	@Override
	public UserContactListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false);
		return new UserContactListHolder(parent.getContext(), view);
	}

	public void setUserListActionListener(@Nullable final OnUserListActionListener userListActionListener) {
		this.userListActionListener = userListActionListener;
	}

	public interface OnUserListActionListener {

		void onUserListSelected(@NonNull final UserContactList userList);
		void onCreateListSelected();
	}
}
