/*
 * Exposes a Firebase query as LiveData of snapshots, attaching its listener only while the
 * LiveData has active observers and detaching it when none remain. Each change is published with
 * setValue. A cancelled query publishes null, so observers must handle a null snapshot.
 */
package co.fenlafen.android.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class FirebaseQueryLiveData extends LiveData<DataSnapshot> {
    private final Query query;
    /**
     * One listener instance is kept for the object's lifetime so that onInactive removes the same
     * object that onActive added.
     */
    private final InnerValueEventListener listener = new InnerValueEventListener();

    public FirebaseQueryLiveData(final DatabaseReference databaseRef) {
        this.query = databaseRef;
    }

    @Override
    protected void onActive() {
        query.addValueEventListener(listener);
    }

    @Override
    protected void onInactive() {
        query.removeEventListener(listener);
    }

    private class InnerValueEventListener implements ValueEventListener {
        @Override
        public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
            setValue(dataSnapshot);
        }

        @Override
        public void onCancelled(@NonNull final DatabaseError databaseError) {
            setValue(null);
        }
    }
}
