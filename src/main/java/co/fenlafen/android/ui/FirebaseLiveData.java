package co.fenlafen.android.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.DataUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**
 * Use this {@link androidx.lifecycle.LiveData} implementation to listen for updates to an object.
 * @param <T> The {@link Class} that will represent the de-serialized object.
 */
public class FirebaseLiveData<T> extends MutableLiveData<T> implements ValueEventListener {
    private final Class<T> klass;

    private Query ref;
    /**
     * When false, a reference is read once and listening clears itself after the first result or
     * error.
     */
    private boolean liveUpdates;
    private boolean listening;

    public FirebaseLiveData(Class<T> klass) {
        this.klass = klass;
    }

    public FirebaseLiveData(Class<T> klass, boolean liveUpdates) {
        this.klass = klass;
        this.liveUpdates = liveUpdates;
    }

    private void startListening() {
        if (ref != null) {
            // Marked listening before the listener is attached so stopListening can detach it even
            // before data arrives.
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
        if (!liveUpdates) {
            listening = false;
        }
        // An error publishes null, the same value as a missing node, so observers cannot tell the
        // two apart.
        setValue(null);
        AppUtil.onFirebaseDataError("Can't read data", databaseError);
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if (!liveUpdates) {
            listening = false;
        }
        setValue(dataSnapshot.exists() ? DataUtils.getValue(dataSnapshot, klass) : null);
    }

    @Override
    protected void onInactive() {
        super.onInactive();

        stopListening();
    }

    /**
     * Set up a {@link Query} for listening, keeping the current {@code liveUpdates} setting.
     *
     * @param ref See above.
     */
    public void setRef(Query ref) {
        // Without a ref nothing is attached; calling this while already listening removes the
        // previous listener first.
        setRef(ref, liveUpdates);
    }

    /** Set up a {@link Query} for listening.
     *
     * @param ref See above.
     * @param liveUpdates If {@code true}, keeps listening for realtime updates; otherwise the data is
     *                    read once.
     */
    public void setRef(Query ref, boolean liveUpdates) {
        stopListening();
        this.ref = ref;
        this.liveUpdates = liveUpdates;

        startListening();
    }

    public void stopListening() {
        if (listening) {
            listening = false;
            // Uses the current ref, so setRef detaches the old listener before switching ref.
            ref.removeEventListener(this);
        }
    }
}
