/*
 * Binds Comment rows from a Firebase query to endorsement cards, with the base adapter tied to the
 * given lifecycle owner. Each row inflates profile_endorsement_card, and
 * EndorsementHolder.setComment fills it.
 */
package co.fenlafen.android.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.ui.BaseRecyclerAdapter;

import com.google.firebase.database.Query;

class EndorsementRecyclerAdapter extends BaseRecyclerAdapter<Comment, EndorsementHolder> {

    EndorsementRecyclerAdapter(Query query, final LifecycleOwner lifecycleOwner) {
        super(Comment.class, EndorsementHolder.class, query, lifecycleOwner);
    }

    @Override
    @NonNull
    public EndorsementHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the card to the parent itself.
        return new EndorsementHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_endorsement_card, parent, false));
    }

    @Override
    protected void populateViewHolder(final EndorsementHolder holder, final Comment comment, final int pos) {
        holder.setComment(comment);
    }
}
