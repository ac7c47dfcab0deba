/*
 * Attaches Firebase value listeners whose lifetime follows an Android LifecycleOwner, converting
 * snapshots to type T with DataUtils.getValue and handing them to a consumer. listenForSingleEvent
 * reads once and detaches after the answer or on destroy. monitor stays attached until ON_DESTROY.
 * The setupValueEventListener family adds the listener on each ON_RESUME and removes it on each
 * ON_PAUSE. The validator overloads attach nothing unless the validator accepts the current cards
 * value, checked once at call time.
 */
package co.fenlafen.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import co.fenlafen.android.card.CardRecyclerAdapter;
import co.fenlafen.android.service.BaseService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import timber.log.Timber;

public class FirebaseUtils {

    /**
     * Whatever DataUtils.getValue returns, null included, goes to the consumer unchecked, unlike
     * the overload at 535, which drops null. The ON_DESTROY observer detaches the listener if the
     * owner is destroyed before the answer arrives.
     */
    public static <T> void listenForSingleEvent(@NonNull LifecycleOwner lifecycleOwner, @NonNull Query q,
                                                Class<T> clazz, BaseService.Consumer<T> consumer) {

        final ValueEventListener singleEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final T customDm = DataUtils.getValue(dataSnapshot, clazz);
                consumer.accept(customDm);

                q.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                q.removeEventListener(this);
            }
        };
        q.addListenerForSingleValueEvent(singleEventListener);

        lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            private void onDestroy() {
                q.removeEventListener(singleEventListener);
            }
        });
    }

    /**
     * The listener stays attached through pause and stop and is removed only on ON_DESTROY, so the
     * consumer gets every change while the owner exists. Cancellation is ignored.
     */
    public static <T> void monitor(@NonNull LifecycleOwner lifecycleOwner, @NonNull Query q, Class<T> clazz, BaseService.Consumer<T> consumer) {
        final ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final T customDm = DataUtils.getValue(dataSnapshot, clazz);
                consumer.accept(customDm);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        q.addValueEventListener(listener);

        lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            private void onDestroy() {
                q.removeEventListener(listener);
            }
        });
    }

    /**
     * Note the argument order: this forwards to the overload that takes the Class before the
     * Query.
     */
    public static <T> void setupValueEventListener(@NonNull LifecycleOwner lifecycleOwner, @NonNull Query query,
                                                   BaseService.Consumer<T> itConsumer, Class<T> classOfT,
                                                   @NonNull CardRecyclerAdapter.Validator<T> cardsValidator,
                                                   @Nullable T cards) {

        if (cardsValidator.validate(cards)) {
            setupValueEventListener(lifecycleOwner, classOfT, query, itConsumer);
        }
    }

    public static void setupValueEventListener(@NonNull LifecycleOwner lifecycleOwner, @NonNull Query query1, @NonNull ValueEventListener valueEventListener) {
        // Delegates with an always-true validator and null cards, which reaches the four-argument
        // overload with singleEvent false.
        setupValueEventListener(lifecycleOwner, query1, valueEventListener, false, value -> true, null);
    }

    /**
     * Pause always comes before the next resume, so the same listener is never added twice. With
     * singleEvent, each resume triggers one fresh read. Lifecycle replays events up to the owner's
     * current state when an observer is added, so registering on an already-resumed owner attaches
     * at once.
     */
    public static void setupValueEventListener(@NonNull LifecycleOwner lifecycleOwner, @NonNull Query query, @NonNull ValueEventListener valueEventListener, boolean singleEvent) {
        lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            private void onResume() {
                Timber.i("#setupValueEventListener %s", query.getRef());
                if (singleEvent) {
                    query.addListenerForSingleValueEvent(valueEventListener);
                } else {
                    query.addValueEventListener(valueEventListener);
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            private void onPause() {
                query.removeEventListener(valueEventListener);
            }
        });
    }

    public static <T> void setupValueEventListener(@NonNull LifecycleOwner lifecycleOwner, @NonNull Query query,
                                                   @NonNull ValueEventListener listener, boolean singleEvent,
                                                   @NonNull CardRecyclerAdapter.Validator<T> cardsValidator,
                                                   @Nullable T cards) {

        if (cardsValidator.validate(cards)) {
            setupValueEventListener(lifecycleOwner, query, listener, singleEvent);
        }
    }

    /**
     * Resume-bound variant that drops null conversions, so the consumer only sees non-null values.
     */
    public static <T> void setupValueEventListener(@NonNull LifecycleOwner lifecycleOwner,

                                                   Class<T> clazz, @NonNull Query q, BaseService.Consumer<T> consumer) {

        setupValueEventListener(lifecycleOwner, q, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final T customDm = DataUtils.getValue(dataSnapshot, clazz);
                if (customDm != null) {
                    consumer.accept(customDm);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                //no-op
            }
        }, false);
    }
    
}
