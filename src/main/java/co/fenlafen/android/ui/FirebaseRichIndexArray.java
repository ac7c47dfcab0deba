package co.fenlafen.android.ui;

import androidx.annotation.NonNull;

import co.fenlafen.android.util.DataUtils;

import com.firebase.ui.common.ChangeEventType;
import com.firebase.ui.database.ChangeEventListener;
import com.firebase.ui.database.FirebaseArray;
import com.firebase.ui.database.ObservableSnapshotArray;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * A snapshot array whose order is taken from a query of index keys; each key (with its value) is
 * mapped to a data reference whose snapshots make up the array.
 */
public class FirebaseRichIndexArray<K, T> extends ObservableSnapshotArray<T> implements ChangeEventListener {

    private final Map<DatabaseReference, ValueEventListener> mRefs = new HashMap<>();
    private final Map<String, DatabaseReference> mKeyRefs = new HashMap<>();
    private final List<DataSnapshot> mDataSnapshots = new ArrayList<>();
    /**
     * Keys whose data ref has not answered yet; the list-wide data-changed event waits until this
     * is empty.
     */
    private final List<String> mKeysWithPendingUpdate = new ArrayList<>();
    private final FirebaseArray<String> mKeySnapshots;
    private final Class<K> mKeyClass;
    private final IndexMapper<K> mDataMapper;

    /**
     * Moves and removes are reported without waiting for data refs, so this flag makes the next
     * key-level onDataChanged forward the change.
     */
    private boolean mHasPendingMoveOrDelete;

    /**
     * @param keyRef query retrieving every key that should be in this adapter. This query determines
     *               sort order and visibility - anything that should be in this list should have a key here.
     * @param keyClass class type for key
     * @param dataMapper equation for mapping an indexed key to its target ref
     * @param parser deserializer used to de-serialize the stored data to the specified data model.
     */
    public FirebaseRichIndexArray(@NonNull Query keyRef, @NonNull Class<K> keyClass, @NonNull IndexMapper<K> dataMapper, @NonNull SnapshotParser<T> parser) {
        super(parser);

        mKeyClass = keyClass;
        mDataMapper = dataMapper;
        mKeySnapshots = new FirebaseArray<>(keyRef, DataSnapshot::getKey);
    }

    private boolean isKeyAtIndex(String key, int index) {
        // Compares against loaded data snapshots, whose positions can lag behind key positions
        // while data refs are pending.
        return index >= 0 && index < size() && mDataSnapshots.get(index).getKey().equals(key);
    }

    private void onKeyAdded(DataSnapshot snapshot, int index) {
        String key = snapshot.getKey();

        DatabaseReference dataRef = mDataMapper.toRef(key, DataUtils.getValue(snapshot, mKeyClass));

        mKeysWithPendingUpdate.add(key);
        mKeyRefs.put(key, dataRef);

        // Each data ref holds one listener; a second key mapping to the same ref replaces the map
        // entry, so only the later listener can be removed.
        mRefs.put(dataRef, dataRef.addValueEventListener(new DataRefListener(index)));
    }

    private void onKeyMoved(DataSnapshot snapshot, int previousIndex, int newIndex) {
        String key = snapshot.getKey();

        if (isKeyAtIndex(key, newIndex)) {
            // The key's data is moved back to where the key order says it belongs, found from the
            // previous index.
            DataSnapshot dataSnapshot = mDataSnapshots.remove(newIndex);
            int index = returnOrFindIndexForKey(previousIndex, key);
            mHasPendingMoveOrDelete = true;
            mDataSnapshots.add(index, dataSnapshot);
            notifyOnChildChanged(ChangeEventType.MOVED, dataSnapshot, index, newIndex);
        }
    }

    private void onKeyRemoved(DataSnapshot snapshot, int index) {
        String key = snapshot.getKey();

        // The data ref registered when the key was added is looked up by key, as the key value
        // may have changed since.
        DatabaseReference dataRef = mKeyRefs.remove(key);
        ValueEventListener listener = dataRef != null ? mRefs.remove(dataRef) : null;
        if (listener != null) {
            dataRef.removeEventListener(listener);
        }

        index = returnOrFindIndexForKey(index, key);

        if (isKeyAtIndex(key, index)) {
            DataSnapshot dataSnapshot = mDataSnapshots.remove(index);
            mHasPendingMoveOrDelete = true;
            notifyOnChildChanged(ChangeEventType.REMOVED, dataSnapshot, index, -1);
        }
    }

    @Override
    @NonNull
    protected List<DataSnapshot> getSnapshots() {
        return mDataSnapshots;
    }

    @Override
    public void onChildChanged(@NonNull ChangeEventType type, @NonNull DataSnapshot snapshot, int newIndex, int oldIndex) {
        switch (type) {
            case ADDED:
                onKeyAdded(snapshot, newIndex);
                break;
            case MOVED:
                // Arguments are passed swapped because onKeyMoved takes the previous index first.
                onKeyMoved(snapshot, newIndex, oldIndex);
                break;
            case REMOVED:
                onKeyRemoved(snapshot, newIndex);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        mKeySnapshots.addChangeEventListener(this);
    }

    @Override
    public void onDataChanged() {
        // Data changes are otherwise reported once all pending data refs have loaded; here the
        // notification is only sent if there is a pending move/delete operation or no keys at all.
        if (mHasPendingMoveOrDelete || mKeySnapshots.isEmpty()) {
            notifyOnDataChanged();
            mHasPendingMoveOrDelete = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mKeySnapshots.removeChangeEventListener(this);
        for (DatabaseReference ref : mRefs.keySet()) {
            // Listeners are detached before clearing so no data callback arrives after destroy.
            ref.removeEventListener(mRefs.get(ref));
        }
        mRefs.clear();
        mKeyRefs.clear();
    }

    @Override
    public void onError(@NonNull DatabaseError databaseError) {
        Timber.e("A fatal error occurred retrieving the necessary keys to populate your adapter.");
    }

    /**
     * Finds the correct index for keys that have moved. If the value at {@code previousIndex} matches the
     * given key, then that index is correct; otherwise, loop through the adapter and find the correct
     * index manually.
     *
     * @param previousIndex index for key if the adapter has not changed
     * @param key           Firebase key for requested reference
     * @return the correct index for {@code key}
     */
    private int returnOrFindIndexForKey(int previousIndex, String key) {
        int index = previousIndex;
        if (!isKeyAtIndex(key, previousIndex)) {
            int dataSnapshotLength = size();
            int dataIndex = 0;
            // Walks keys in order and counts only those whose data is already loaded, giving the
            // data-list position of key; e.g. keys a,b,c with only a and c loaded place b at 1.
            for (int keyIndex = 0; dataIndex < dataSnapshotLength && keyIndex < mKeySnapshots.size(); keyIndex++) {
                String keyAtIndex = mKeySnapshots.get(keyIndex);
                if (key.equals(keyAtIndex)) {
                    break;
                } else if (mDataSnapshots.get(dataIndex).getKey().equals(keyAtIndex)) {
                    dataIndex++;
                }
            }
            index = dataIndex;
        }
        return index;
    }

    private final class DataRefListener implements ValueEventListener {

        /**
         * Updated on every callback so the next lookup starts from the last known position.
         */
        private int currentIndex;

        public DataRefListener(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            notifyOnError(error);
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {

            String key = snapshot.getKey();

            currentIndex = returnOrFindIndexForKey(currentIndex, key);

            // A null value means the data node is gone; an existing entry is removed so keys with
            // no data leave no gap.
            if (snapshot.getValue() != null) {
                if (isKeyAtIndex(key, currentIndex)) {
                    mDataSnapshots.set(currentIndex, snapshot);
                    notifyOnChildChanged(ChangeEventType.CHANGED, snapshot, currentIndex, -1);
                } else {
                    mDataSnapshots.add(currentIndex, snapshot);
                    notifyOnChildChanged(ChangeEventType.ADDED, snapshot, currentIndex, -1);
                }
            } else {
                if (isKeyAtIndex(key, currentIndex)) {
                    mDataSnapshots.remove(currentIndex);
                    notifyOnChildChanged(ChangeEventType.REMOVED, snapshot, currentIndex, -1);
                } else {
                    Timber.w("Key not found at ref: %s", snapshot.getRef());
                }
            }

            // Removes one occurrence; a later update for a key already answered does not delay the
            // data-changed notice.
            mKeysWithPendingUpdate.remove(key);
            if (mKeysWithPendingUpdate.isEmpty()) {
                notifyOnDataChanged();
            }
        }

    }

    public interface IndexMapper<K> {
        DatabaseReference toRef(String indexKey, K indexValue);
    }
}
