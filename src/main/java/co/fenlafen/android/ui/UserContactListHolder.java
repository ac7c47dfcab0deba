/*
 * Holds one row's name TextView and fills it either with the create-list title or with a contact
 * list's name and count. It uses the Context passed in for string resources.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserContactList;

public class UserContactListHolder extends RecyclerView.ViewHolder {

	private final @NonNull Context context;
	private final @NonNull TextView userListName;

	public UserContactListHolder(@NonNull final Context context, @NonNull final View itemView) {
		super(itemView);

		this.context = context;
		// The inflated row layout must contain user_list_name, or every setText call below fails.
		this.userListName = itemView.findViewById(R.id.user_list_name);
	}

	public @NonNull
	TextView getUserListNameView() {
		return userListName;
	}

	public void setCreateListItem() {
		userListName.setText(context.getString(R.string.send_to_lists_create_list_title));
	}

	public void setUserList(final UserContactList userList) {
		// The format string receives the list name first and its count second, in that order.
		userListName.setText(String.format(context.getString(R.string.send_to_lists_send_to_list), userList.getName(), userList.getCount()));
	}
}
