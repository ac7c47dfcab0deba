/*
 * Shows a list of canned reply strings in a RecyclerView and hands the tapped string to a click
 * listener. The list is filled only by a callback registered on CannedSuggestions in the
 * constructor. Each update replaces the whole list, reports the new size to an optional count
 * listener, then asks the RecyclerView to rebind every row. Holders are inflated from one item
 * layout and bound to the string at their position.
 */
package co.fenlafen.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.util.CannedSuggestions;
import co.fenlafen.android.util.CountChangeListener;

import java.util.ArrayList;
import java.util.List;

public class CannedResponsesAdapter extends RecyclerView.Adapter<CannedResponsesAdapter.CannedResponseHolder> {
    private final LayoutInflater mInflater;
    /**
     * Read by getItemCount and onBindViewHolder, so it may change only together with a notify
     * call, as the suggestions callback does.
     */
    private final List<String> content = new ArrayList<>();
    private final OnCannedResponseClickListener mListener;
    @Nullable
    private CountChangeListener countChangeListener;

    public CannedResponsesAdapter(@NonNull FragmentActivity context,
                                  @NonNull CannedSuggestions cannedSuggestions,
                                  @NonNull OnCannedResponseClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        // A null list empties the adapter instead of failing; for example, a null update leaves
        // getItemCount at 0 and reports 0 to the count listener.
        cannedSuggestions.addListener(list -> {
            content.clear();
            if (list != null) {
                content.addAll(list);
            }
            // The field is read when each update arrives, so a listener set later through
            // setCountChangeListener gets only later updates; earlier counts are not replayed.
            if (countChangeListener != null) {
                countChangeListener.onCountChange(content.size());
            }
            // A full refresh fits here because the whole list was replaced, not edited in place.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return content.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CannedResponseHolder holder, int position) {
        holder.setMessage(content.get(position), mListener);
    }

    @NonNull
    @Override
    public CannedResponseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds item views to the parent itself.
        return new CannedResponseHolder(mInflater.inflate(R.layout.canned_response_item_layout,
                parent, false));
    }

    public void setCountChangeListener(@Nullable CountChangeListener countChangeListener) {
        this.countChangeListener = countChangeListener;
    }

    public interface OnCannedResponseClickListener {

        void onCannedResponseClick(String content);
    }

    static class CannedResponseHolder extends RecyclerView.ViewHolder {
        private final TextView messageTv;

        CannedResponseHolder(@NonNull View itemView) {
            super(itemView);
            messageTv = itemView.findViewById(R.id.canned_response_message);
        }
        
        void setMessage(final String message, final OnCannedResponseClickListener listener) {
            messageTv.setText(message);
            // The click listener is set again on every bind, so a recycled holder reports the
            // message it now shows, not one from an earlier position.
            itemView.setOnClickListener(v -> listener.onCannedResponseClick(message));
        }

    }
}
