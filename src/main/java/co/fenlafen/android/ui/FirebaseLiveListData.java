/*
 * Keeps a LiveData list in step with a Firebase Query, deserializing each child of the result to
 * klass in query order. setRef swaps the query, detaching any current listener first and attaching
 * again at once. onActive attaches only when nothing is attached, and onInactive always detaches.
 * With liveUpdates every change republishes the whole list; otherwise one read is made per attach.
 */
package co.fenlafen.android.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.DataUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this {@link androidx.lifecycle.LiveData} implementation to listen for updates to a list of objects.
 * @param <T> The {@link Class} that will represent each de-serialized object.
 */
public class FirebaseLiveListData<T> extends MutableLiveData<List<T>> implements ValueEventListener {
    private final Class<T> klass;
    /**
     * Fixed at construction; only the ref can be replaced later.
     */
    private final boolean liveUpdates;

    private Query ref;
    private boolean listening;

    public FirebaseLiveListData(Class<T> klass, boolean liveUpdates) {
        this.klass = klass;
        this.liveUpdates = liveUpdates;
    }

    private void startListening() {
        if (ref != null) {
            listening = true;
            if (liveUpdates) {
                ref.addValueEventListener(this);
            } else {
                ref.addListenerForSingleValueEvent(this);
            }
        }
    }

    public Query getRef() {
        return ref;
    }

    public boolean isListening() {
        return listening;
    }

    @Override
    protected void onActive() {
        super.onActive();

        // setRef may have started listening already.
        if (!listening) {
            startListening();
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        // A failed read publishes null, not an empty list, so observers can tell it apart from a
        // query with no results.
        if (!liveUpdates) {
            listening = false;
        }
        setValue(null);
        AppUtil.onFirebaseDataError("Can't read data", databaseError);
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if (!liveUpdates) {
            listening = false;
        }
        // A missing or childless snapshot yields an empty list.
        List<T> items = new ArrayList<>();
        if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                // One entry is added for each child, in the order the snapshot iterates them.
                items.add(DataUtils.getValue(child, klass));
            }
        }
        setValue(items);
    }

    @Override
    protected void onInactive() {
        super.onInactive();

        stopListening();
    }

    public void setRef(Query ref) {
        stopListening();
        this.ref = ref;

        startListening();
    }

    /**
     * Removes the listener from the current ref, so setRef must call this before it overwrites
     * ref.
     */
    public void stopListening() {
        if (listening) {
            listening = false;
            ref.removeEventListener(this);
        }
    }
}
