/*
 * LiveData that reads a Firebase Query and publishes only the first child of the result,
 * deserialized to klass. It publishes null when the snapshot does not exist or the read is
 * cancelled. A listener is attached when setRef is called or the data becomes active, and detached
 * when it becomes inactive. The listening flag records whether one is attached, so attachments are
 * not doubled.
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

public class FirebaseLiveFirstData<T> extends MutableLiveData<T> implements ValueEventListener {
    private final Class<T> klass;
    /**
     * Chooses between a standing listener and one single read per attach, and unlike the ref it
     * cannot be changed after construction.
     */
    private final boolean liveUpdates;

    private Query ref;
    private boolean listening;

    public FirebaseLiveFirstData(Class<T> klass, boolean liveUpdates) {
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
        // A single-value read ends after this callback, so the flag is cleared and the next
        // onActive reads again.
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
        // Only the first child in query order is published. For children a then b, observers
        // receive a's data.
        setValue(dataSnapshot.exists() && dataSnapshot.getChildren().iterator().next().exists() ? DataUtils.getValue(dataSnapshot.getChildren().iterator().next(), klass) : null);
    }

    @Override
    protected void onInactive() {
        super.onInactive();

        stopListening();
    }

    public void setRef(Query ref) {
        // Detaches from the previous ref, then starts listening at once, even if inactive.
        stopListening();
        this.ref = ref;

        startListening();
    }

    /**
     * Does nothing unless a listener is marked as attached. The listener is removed from the ref
     * held now, which setRef replaces only after this has run.
     */
    public void stopListening() {
        if (listening) {
            listening = false;
            ref.removeEventListener(this);
        }
    }
}
