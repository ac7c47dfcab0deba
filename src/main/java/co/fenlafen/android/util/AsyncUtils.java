/*
 * Bridges Play Services Tasks and the app's Consumer/Result callback style. addConsumer attaches a
 * completion listener that wraps a success as a Result value and a failure as a DataError around
 * the task's exception. It then returns the same task for chaining. A null listener leaves the
 * task untouched.
 */
package co.fenlafen.android.util;

import co.fenlafen.android.service.BaseService;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class AsyncUtils {

	public static <R> Task<R> addConsumer(Task<R> task, BaseService.Consumer<BaseService.Result<R>> listener) {
		if (listener != null) {
			task.addOnCompleteListener(t -> listener.accept(t.isSuccessful() ?
					new BaseService.Result<>(t.getResult()) : new BaseService.Result<>(new BaseService.DataError(t.getException()))));
		}
		return task;
	}

	public static <R> Task<R> toTask(BaseService.Consumer<BaseService.Result<R>> consumer) {
		TaskCompletionSource<R> source = new TaskCompletionSource<>();

		return source.getTask();
	}
}
