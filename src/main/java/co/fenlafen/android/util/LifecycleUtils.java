package co.fenlafen.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.CancellableTask;

/**
 * Ties an asynchronous request to a lifecycle.
 */
public class LifecycleUtils {

    /**
     * Cancels the task when the lifecycle is destroyed before the task completes, so its callbacks
     * get a cancelled result instead of touching a dead screen. Tasks that cannot be cancelled are
     * left to finish. Must be called on the main thread.
     */
    public static void register(@NonNull Lifecycle lifecycle, @Nullable Task<?> task) {
        // A finished task has nothing to cancel.
        if (task == null || task.isComplete()) {
            return;
        }
        // ON_DESTROY will not come again, so the task is cancelled at once.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            cancel(task);
            return;
        }
        final LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                cancel(task);
            }
        };
        lifecycle.addObserver(observer);
        // Once the task is done, the observer is removed so the lifecycle no longer holds the
        // task.
        task.addOnCompleteListener(done -> lifecycle.removeObserver(observer));
    }

    private static void cancel(@NonNull Task<?> task) {
        // The task may have finished before destroy arrived, and a finished task is left alone.
        if (task instanceof CancellableTask && !task.isComplete()) {
            ((CancellableTask<?>) task).cancel();
        }
    }
}
