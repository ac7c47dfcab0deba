/*
 * Shows the list of payee candidates it was given, without copying it, so entries added to that
 * list appear after a notify. Rows are bound by PayoutHolder. In multiple-selection mode a tap
 * flips the candidate's checked flag and recolors the row before the action listener runs.
 */
package co.fenlafen.android.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.PayeeCandidate;

import java.util.List;

class PayoutListAdapter
        extends RecyclerView.Adapter<PayoutHolder> {

    private final List<PayeeCandidate> mContacts;
    private OnUserActionListener mUserActionListener;
    /**
     * Read both at bind time and on each tap, so it must be set before rows are bound to take full
     * effect.
     */
    private boolean mMultipleSelection;


    PayoutListAdapter(@NonNull List<PayeeCandidate> contacts) {
        mContacts = contacts;
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final PayoutHolder holder, final int position) {
        holder.setUser(mContacts.get(position));
        // Only multiple-selection mode colors rows: green when checked and transparent otherwise;
        // single mode leaves the background untouched.
        if (mMultipleSelection) {
            holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(holder.itemView.getContext(),
                            mContacts.get(position).isChecked() ? R.color.edge_green : R.color.transparent));
        }

        // The position captured at bind time picks the candidate when the row is tapped.
        holder.itemView.setOnClickListener(v -> {
            if (mMultipleSelection) {
                // The flag is flipped before the listener runs, so the listener sees the state
                // after the tap.
                mContacts.get(position).setChecked(!mContacts.get(position).isChecked());
                v.setBackgroundColor(
                        ContextCompat.getColor(holder.itemView.getContext(),
                                mContacts.get(position).isChecked() ? R.color.edge_green : R.color.transparent));
            }

            // Taps with no listener set still toggle selection but notify nobody.
            if (mUserActionListener != null)
                mUserActionListener.onUserSelected(mContacts.get(position));
        });
    }


    @NonNull
    @Override
    public PayoutHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.user_chat, parent, false);

        return new PayoutHolder(view);
    }

    public void setMultipleSelection(boolean multipleSelection) {
        mMultipleSelection = multipleSelection;
    }

    public void setUserActionListener(OnUserActionListener userActionListener) {
        mUserActionListener = userActionListener;
    }

    interface OnUserActionListener {
        void onUserSelected(@NonNull PayeeCandidate payeeCandidate);
    }
}
