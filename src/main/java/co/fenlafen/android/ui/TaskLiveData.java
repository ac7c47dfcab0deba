/*
 * LiveData that takes its value from a Play services Task. When the task completes, a successful
 * result is set with setValue. A failure or cancellation reports a data error and sets null. The
 * listener carries no executor, so it runs on the main thread.
 */
package co.fenlafen.android.ui;

import androidx.lifecycle.MutableLiveData;

import co.fenlafen.android.util.AppUtil;

import com.google.android.gms.tasks.Task;

public class TaskLiveData<T> extends MutableLiveData<T> {

    private Task<T> task;

    public Task<T> getTask() {
        return task;
    }

    public void setTask(Task<T> task) {
        this.task = task;
        task.addOnCompleteListener(completedTask -> {
            T result = null;
            if (completedTask.isSuccessful()) {
                result = completedTask.getResult();
            } else {
                Exception exception = completedTask.getException();
                AppUtil.onFirebaseDataError("Can't read data",
                        exception != null ? exception.getMessage() : "Task cancelled");
            }
            setValue(result);
        });
    }
}
