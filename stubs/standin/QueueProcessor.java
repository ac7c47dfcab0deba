/*
 * Stand-in for the app's backend, its queue half (see BackendStandIn): answers each request that
 * BaseService writes to a queue node of the database replacement, from data in the same database.
 *
 * It listens, through the public database API, on queues/{queue}/0 and, for anonymous actions,
 * anon/queues/{queue}, for every queue a QueueAction names. Each new request node without a
 * meta/status gets, in one update, meta/status 200 and, when its meta/sync is true (the request
 * waits in a SyncRequest), a response: a copy of the value at standin/responses/{meta/action}.
 * Without such a value the status goes alone and the waiting request runs into its timeout.
 * Nothing else is done with the request; the app removes a sync request once it has its answer.
 * The answers come asynchronously on the main thread, as the database events arrive.
 */
package standin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.service.QueueAction;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

class QueueProcessor {

    /** Node under which a run stores the response of each action, by action name. */
    static final String RESPONSES_PATH = "standin/responses";
    /** The status a request is answered with: success, for SyncRequest (2xx). */
    static final int STATUS_OK = 200;

    private final Set<DatabaseReference> queues = new LinkedHashSet<>();

    private final ChildEventListener listener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull final DataSnapshot snapshot,
                @Nullable final String previousChildName) {
            answer(snapshot);
        }

        @Override
        public void onChildChanged(@NonNull final DataSnapshot snapshot,
                @Nullable final String previousChildName) {
        }

        @Override
        public void onChildRemoved(@NonNull final DataSnapshot snapshot) {
        }

        @Override
        public void onChildMoved(@NonNull final DataSnapshot snapshot,
                @Nullable final String previousChildName) {
        }

        @Override
        public void onCancelled(@NonNull final DatabaseError error) {
            Timber.w("Backend stand-in: queue listener cancelled: %s", error.getMessage());
        }
    };

    /**
     * The queue nodes as BaseService.queueActionEntry builds them.
     */
    QueueProcessor() {
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        for (final QueueAction action : QueueAction.values()) {
            queues.add(action.isAnonymous()
                       ? database.getReference("anon/queues").child(action.getQueue())
                       : database.getReference("queues").child(action.getQueue()).child("0"));
        }
    }

    void start() {
        for (final DatabaseReference queue : queues) {
            queue.addChildEventListener(listener);
        }
    }

    void stop() {
        for (final DatabaseReference queue : queues) {
            queue.removeEventListener(listener);
        }
    }

    private void answer(@NonNull final DataSnapshot request) {
        final DataSnapshot meta = request.child("meta");
        if (meta.child("status").exists()) {
            return;
        }
        final Object action = meta.child("action").getValue();
        final boolean sync = Boolean.TRUE.equals(meta.child("sync").getValue());
        Timber.i("Backend stand-in: request %s (sync=%s) at %s: %s", action, sync,
                request.getRef(), request.getValue());

        final Map<String, Object> answer = new HashMap<>();
        answer.put("meta/status", STATUS_OK);
        if (sync) {
            final Object response = action == null ? null
                                    : FirebaseDatabase.getInstance().getReference(RESPONSES_PATH)
                                            .child(action.toString()).get().getResult().getValue();
            if (response != null) {
                answer.put("response", response);
            } else {
                Timber.w("Backend stand-in: no response at %s/%s", RESPONSES_PATH, action);
            }
        }
        request.getRef().updateChildren(answer);
    }
}
