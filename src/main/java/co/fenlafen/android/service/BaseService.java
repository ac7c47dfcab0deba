/*
 * Gives service classes shared plumbing for Firebase and HTTP requests. getDBRef builds database
 * references and fills {userId} and {ownerId} placeholders from the signed-in user.
 * queueActionEntry writes action entries, with a "meta" block, under "queues" or "anon/queues".
 * The reqTask methods turn an action into a CancellableTask in one of two ways: a Retrofit call,
 * or a pushed queue entry that a SyncRequest watches for a status and then a response. getAsync
 * reads a value once and retries through RetriableValueEventListener, and ValueMonitor keeps a
 * live listener that EventBus login and sign-out events switch on and off. All requests share one
 * Handler for timeouts and retries, and one deque of queue entries held back while no user is
 * known.
 */
package co.fenlafen.android.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Supplier;

import co.fenlafen.android.EdgeApplication;
import co.fenlafen.android.events.ConnectivityEvent;
import co.fenlafen.android.events.SignoutEvent;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.HasIdentityMode;
import co.fenlafen.android.model.Meta;
import co.fenlafen.android.model.Rating;
import co.fenlafen.android.model.User;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.PointsUtils;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.CancellableTask;
import com.google.firebase.storage.OnProgressListener;
import com.google.gson.Gson;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class BaseService {

    /**
     * Appended to a prefix as the end bound of a Firebase range query, so every key that starts
     * with that prefix falls inside the range.
     */
    protected static final String FB_MATCH_ALL = "\uf8ff";
    /**
     * Child key under queues/<queue> for signed-in entries. Anonymous entries use the queue name
     * as this index instead.
     */
    private static final String DEFAULT_QUEUE_INDEX = "0";

    private final Services services;

    /**
     * Runs every request timeout and retry delay posted by this service. The no-argument
     * constructor binds it to the looper of the thread that builds the service.
     */
    private final Handler handler = new Handler();
    /**
     * Holds entries refused for lack of a user id when the caller asked to keep them. push adds at
     * the head and poll takes from the head, so a replay runs newest first.
     */
    private final Deque<QueueConfig> delayedQueueActions = new LinkedList<>();

    protected BaseService(final Services services) {
        this.services = services;
    }

    /**
     * Watches an already pushed queue entry with a SyncRequest and mirrors its outcome into a
     * task. Error results, including TimeoutException from the request's default timeout, become
     * task exceptions; a successful result becomes the task result.
     */
    private <R> CancellableTask<R> reqTask(final DatabaseReference event, final Class<R> klass) {
        final CancellationTokenSource sourceObj = new CancellationTokenSource();
        // Passing the token means a cancel request moves the task straight to the cancelled state.
        final TaskCompletionSource<R> source = new TaskCompletionSource<>(sourceObj.getToken());

        final SyncRequest<R> req = new SyncRequest<>(klass, event);
        req.setResultCallback(result -> {
            if (result.isError()) {
                Timber.w("SyncRequest failed: %s", result.getErrorMessage());
                source.setException(result.getError().getException());
            } else {
                source.setResult(result.getData());
            }
        });
        req.start();
        // Cancelling stops the request with notifyCallback false, so the result callback does not
        // try to set an outcome on a task the token has already cancelled.
        sourceObj.getToken().onCanceledRequested(() -> req.cancel(false));

        return new SimpleCancellableTask<>(source.getTask(), sourceObj);
    }

    /**
     * Reports the task's outcome to the consumer exactly once. A cancelled task is not successful
     * and has no exception, so the consumer gets a DataError built from null, with message
     * "Missing exception object".
     */
    protected <R, T extends Task<R>> T addConsumer(final T task,
            final Consumer<Result<R>> consumer) {
        if (consumer != null) {
            task.addOnCompleteListener(task2 -> {
                consumer.accept(task2.isSuccessful()
                                ? new Result<>(task2.getResult())
                                : new Result<>(new DataError(task2.getException())));
            });
        }
        return task;
    }

    /**
     * Queues a fire-and-forget entry with sync left null. It returns null when the entry was
     * refused because no user is signed in and the action is not anonymous.
     */
    public DatabaseReference addToQueue(@NonNull final QueueAction action, final Object... values) {
        return addToQueueMap(action, null, ObjectUtil.toMap(values));
    }

    /**
     * Passes queueOnUnauth as false, so a refused entry is logged and dropped rather than held for
     * replay.
     */
    protected DatabaseReference addToQueueMap(@NonNull final QueueAction action,
            final Boolean sync,
            @NonNull final Map<String, Object> entry) {
        return queueActionEntry(action, sync, false, entry);
    }

    /**
     * The consumer receives the error synchronously, before this method returns. The returned task
     * is already complete with a null result.
     */
    protected <R, T extends Task<R>> T forException(final Exception e,
            final Consumer<Result<R>> consumer) {
        if (consumer != null) {
            consumer.accept(new Result<>(new DataError(e)));
        }
        return (T) Tasks.forResult(null);
    }

    /**
     * Uses DataUtils::setKey as the post-processor, which is applied to every non-null record
     * read.
     */
    protected <O> CancellableTask<O> getAsync(@NonNull final Query ref,
            @NonNull final Class<O> klass) {
        return getAsync(ref, klass, DataUtils::setKey);
    }

    /**
     * Reads the query once. The listener retries on a null value and completes the task exactly
     * once. Cancelling removes the first listener and marks the listener complete, so any later
     * callback is ignored.
     */
    protected <O> CancellableTask<O> getAsync(@NonNull final Query ref,
            @NonNull final Class<O> klass,
            final PostProcessor<O> proc) {
        final CancellationTokenSource sourceObj = new CancellationTokenSource();
        final TaskCompletionSource<O> source = new TaskCompletionSource<>(sourceObj.getToken());

        final RetriableValueEventListener<O> listener = new RetriableValueEventListener<>(ref,
                klass, proc, source);
        // A single-value listener fires once and then detaches itself.
        ref.addListenerForSingleValueEvent(listener);
        sourceObj.getToken().onCanceledRequested(() -> {
            ref.removeEventListener(listener);
            listener.cancel();
        });
        return new SimpleCancellableTask<>(source.getTask(), sourceObj);
    }

    @NonNull
    protected DatabaseReference getCommentsRef() {
        return getDBRef("userComments");
    }

    /**
     * The path is first resolved as companySents/<my owner id or user id>, and then the ownerId
     * argument is added as a child. For example, with owner "o1" and argument "o2" the result is
     * companySents/o1/o2.
     */
    DatabaseReference getCompanySentRef(@NonNull final String ownerId) {
        return getDBRef("companySents/{ownerId}").child(ownerId);
    }

    /**
     * Resolves to the caller's own owner node, or to the user id when no owner id is set.
     */
    DatabaseReference getCompanySentSubsRef() {
        return getDBRef("companySentSubs/{ownerId}");
    }

    public Context getContext() {
        return services.getContext();
    }

    /**
     * Replaces every occurrence of each placeholder, because String.replace substitutes all
     * matches. For example, "userSents/{userId}" with uid "u1" becomes "userSents/u1". A {userId}
     * placeholder throws NotLoggedInException when nobody is signed in, and so does the {ownerId}
     * fallback.
     */
    protected DatabaseReference getDBRef(@NonNull String path) {
        if (path.contains("{userId}")) {
            path = path.replace("{userId}", getMyUserId());
        }
        if (path.contains("{ownerId}")) {
            // When getMyOwnerIdOpt returns null, the user id takes its place.
            final String ownerId = getServices().getUserService().getMyOwnerIdOpt();
            path = path.replace("{ownerId}",
                    ownerId == null
                    ? getMyUserId()
                    : ownerId);
        }
        return getServices().getFirebaseDatabase().getReference(path);
    }

    DatabaseReference getMySentRef() {
        return getDBRef("userSents/{userId}");
    }

    DatabaseReference getMySentSubsRef() {
        return getDBRef("userSentSubs/{userId}");
    }

    /**
     * Throws the unchecked NotLoggedInException when there is no current Firebase user. Use
     * getMyUserIdOpt where a signed-out state is expected.
     */
    @NonNull
    protected String getMyUserId() {
        final String id = getMyUserIdOpt();
        if (id == null) {
            throw new NotLoggedInException();
        }
        return id;
    }

    /**
     * Returns null instead of throwing when nobody is signed in.
     */
    @Nullable
    protected String getMyUserIdOpt() {
        final FirebaseUser user = getServices().getCurrentUser();
        return user != null ? user.getUid() : null;
    }

    public Services getServices() {
        return services;
    }

    /**
     * Empty hook that subclasses can override. It is package-private, so only this package calls
     * it.
     */
    void init() {
    }

    /**
     * Passes a possibly null user id straight on to PointsUtils.
     */
    protected boolean isRatedByMe(final Rating rating) {
        return PointsUtils.isRatedByUser(rating, getMyUserIdOpt());
    }

    /**
     * Posts the FirebaseUser as a sticky event. Each ValueMonitor registered at that moment
     * receives it in onAuthenticatedUser and starts listening. The user service then starts
     * watching its own data.
     */
    protected void notifyAuthenticatedUser(final FirebaseUser user) {
        EventBus.getDefault().postSticky(user);
        getServices().getUserService().monitorMyUserData();
    }

    /**
     * Adds a "meta" key to the caller's own map, so the map passed in is changed. Anonymous
     * actions go to anon/queues/<queue>/<pushId>, and all others to queues/<queue>/0/<pushId>.
     * When there is no user id and the action is not anonymous, the method returns null without
     * writing anything.
     */
    protected DatabaseReference queueActionEntry(@NonNull final QueueAction action,
            final Boolean sync,
            final boolean queueOnUnauth,
            @NonNull final Map<String, Object> entry) {
        // Meta records the current user id, or null when signed out. Its getUserId drives the
        // check below.
        final Meta meta = new Meta(action.getAction(), getServices().getClientId(),
                getMyUserIdOpt(), getServices().getAgent(), sync);
        entry.put("meta", meta);

        Timber.i("queueActionEntry %s: %s (sync=%s, queueOnUnath=%s)", action, entry, sync,
                queueOnUnauth);

        if (meta.getUserId() == null && !action.isAnonymous()) {
            if (queueOnUnauth) {
                // The stored map already holds this null-user meta. A replay through addToQueueMap
                // builds a fresh Meta and overwrites the key, so the replayed entry carries the
                // user id current at replay time.
                delayedQueueActions.push(new QueueConfig(action, sync, entry));
            }

            // The refusal is logged even when the entry was held for replay.
            Analytics.log(new Exception("Anon user cannot queue " + action),
                    new Gson().toJson(entry));
            return null;
        }

        final DatabaseReference ref;
        final String queueDBIndex;
        if (action.isAnonymous()) {
            ref = getDBRef("anon/queues");
            queueDBIndex = action.getQueue();
        } else {
            ref = getDBRef("queues").child(action.getQueue());
            queueDBIndex = DEFAULT_QUEUE_INDEX;
        }

        // push() creates a new child with a unique generated key. The returned reference names
        // exactly this entry, and SyncRequest watches it.
        final DatabaseReference queueItem = ref.child(queueDBIndex).push();

        // Incoming deep-link acknowledgements also show a long toast to the user.
        if (action == QueueAction.DEEPLINK_IN) {
            Timber.d("!!!QueueAction.DEEPLINK_IN sent to Firebase!!!");
            Salute.infoAsync(EdgeApplication.getInstance(), "Invite acknowledged!", Toast.LENGTH_LONG);
        }
        // The write is only started here. The reference is returned before the database confirms
        // it.
        queueItem.setValue(entry);

        return queueItem;
    }

    /**
     * Same as the overload below, with the consumer attached to the task's completion.
     */
    protected <R> CancellableTask<R> reqTask(@NonNull final Class<R> klass,
            final Consumer<Result<R>> consumer,
            @NonNull final QueueAction action, final Object... params) {
        return addConsumer(reqTask(klass, action, params), consumer);
    }

    /**
     * Reads the remote-config flag on every call, so a change in configuration takes effect for
     * the next request.
     */
    protected <R> CancellableTask<R> reqTask(@NonNull final Class<R> klass,
            @NonNull final QueueAction action, final Object... params) {
        if (getServices().getRemoteConfig().isRequestsViaApi()) {
            return reqTaskViaAPI(klass, action, params);
        }

        return reqTaskViaFirebase(klass, action, params);
    }

    /**
     * A 2xx response is converted from its body as a result; any other status fails with
     * ServerException. Transport failures also become exceptions.
     */
    protected <R> CancellableTask<R> reqTaskViaAPI(@NonNull final Class<R> klass,
            @NonNull final QueueAction action, final Object... params) {
        // The token is shared by the task and the cancellation hook below.
        final CancellationTokenSource sourceObj = new CancellationTokenSource();
        final TaskCompletionSource<R> source = new TaskCompletionSource<>(sourceObj.getToken());

        // Parameters are turned into a string map before they are sent as the request.
        final Call<Map<String, Object>> call = getServices().getEdgeAPI().request(action,
                ObjectUtil.toMapOfStrings(params));
        call.enqueue(new Callback<Map<String, Object>>() {

            @Override
            public void onFailure(@NotNull final Call<Map<String, Object>> call,
                    @NotNull final Throwable t) {
                // trySetException leaves an already cancelled task untouched.
                source.trySetException((Exception) t);
            }

            @Override
            public void onResponse(@NotNull final Call<Map<String, Object>> call,
                    @NotNull final Response<Map<String, Object>> response) {
                if (!response.isSuccessful()) {
                    source.setException(new ServerException(response.code()));
                    return;
                }
                // The JSON body map is converted to klass by ObjectUtil.toObject.
                final R output = ObjectUtil.toObject(klass, response.body());
                source.setResult(output);
            }
        });
        // Cancelling the token cancels the HTTP call. Retrofit then reports the cancellation
        // through onFailure, and trySetException ignores it because the task is already cancelled.
        sourceObj.getToken().onCanceledRequested(() -> call.cancel());

        return new SimpleCancellableTask<>(source.getTask(), sourceObj);
    }

    /**
     * Writes the entry with sync set to true and then waits for the backend to fill in its status
     * and response.
     */
    protected <R> CancellableTask<R> reqTaskViaFirebase(@NonNull final Class<R> klass,
            @NonNull final QueueAction action, final Object... params) {
        final DatabaseReference ref = addToQueueMap(action, true, ObjectUtil.toMap(params));
        // A null reference means the entry was refused because no user id was known. The failed
        // task gets an unconnected token source, so cancelling it has no effect.
        if (ref == null) {
            return new SimpleCancellableTask<>(Tasks.<R>forException(new NotLoggedInException()),
                    new CancellationTokenSource());
        }
        return reqTask(ref, klass);
    }

    /**
     * Drains the deque completely. Replays use queueOnUnauth false, so an entry still refused is
     * dropped and not re-added, and the loop ends. With an empty deque, poll returns null once and
     * the loop exits.
     */
    public void retryDelayedQueueActionsDelivery() {
        do {
            final QueueConfig task = delayedQueueActions.poll();
            if (task != null) {
                addToQueueMap(task.action, task.sync, task.entry);
            }
        } while (!delayedQueueActions.isEmpty());
    }

    /**
     * Queues an entry marked sync=true but returns at once. Waiting for the response is left to
     * reqTaskViaFirebase.
     */
    protected DatabaseReference syncReq(@NonNull final QueueAction action, final Object... values) {
        return addToQueueMap(action, true, ObjectUtil.toMap(values));
    }

    /**
     * Like reqTaskViaAPI, a non-2xx response fails the task. trySet* avoids throwing if the task
     * was already cancelled through its token.
     */
    protected <R> CancellableTask<R> toTask(final Call<R> call) {
        // The token is shared by the returned task and the call-cancel hook below.
        final CancellationTokenSource sourceObj = new CancellationTokenSource();
        final TaskCompletionSource<R> source = new TaskCompletionSource<>(sourceObj.getToken());

        call.enqueue(new Callback<R>() {

            @Override
            public void onFailure(@NotNull Call<R> call, @NotNull Throwable t) {
                source.trySetException((Exception) t);
            }

            @Override
            public void onResponse(@NotNull Call<R> call, @NotNull Response<R> response) {
                if (response.isSuccessful()) {
                    source.setResult(response.body());
                } else {
                    source.trySetException(
                            new Exception("Call failed with code: " + response.code() + " / " +
                                    response.errorBody()));
                }
            }
        });
        // Cancelling the token cancels the underlying Retrofit call.
        sourceObj.getToken().onCanceledRequested(() -> call.cancel());
        return new SimpleCancellableTask<>(source.getTask(), sourceObj);
    }

    /**
     * Fills in creator and author from the object's identity mode. A missing object or mode, or
     * any mode other than REAL or ANON, leaves the object unchanged.
     */
    protected void updateIdentity(final HasIdentityMode obj) {
        if (obj == null || obj.getIdentityMode() == null) {
            return;
        }

        final User author;
        final User creator;
        switch (obj.getIdentityMode().getIdentityTypeAsEnum()) {
            // With a real identity, the full current user is the creator and no separate author is
            // set.
            case REAL:
                creator = getServices().getUserService().getMyUser();
                author = null;
                break;

            case ANON:
                creator = new User();
                creator.setId(getServices().getUserService().getMyUserId());

                author = User.newUndercover();
                break;

            default:
                return;
        }
        obj.setCreator(creator);
        obj.setAuthor(author);
    }

    /**
     * Normalises a DatabaseError or an Exception into a message and an exception. It marks a
     * failure as cancelled or timed out only by checking for this file's CancelException and
     * TimeoutException types.
     */
    public static class DataError {

        private final String message;
        private final Exception exception;
        private final boolean timedout;
        private final boolean canceled;

        public DataError(final DatabaseError error) {
            // A null DatabaseError still produces a usable message and exception.
            this.message = error != null ? error.getMessage() : "Missing database error object";
            this.exception = new Exception(message);
            this.timedout = false;
            this.canceled = false;
        }

        public DataError(final Exception exception) {
            if (exception != null) {
                this.message = exception.getMessage();
                this.exception = exception;
            } else {
                this.message = "Missing exception object";
                this.exception = new Exception("Missing exception object");
            }
            // instanceof is false for null, so a missing exception leaves both flags false.
            this.canceled = exception instanceof CancelException;
            this.timedout = exception instanceof TimeoutException;
        }

        /**
         * Lets a subclass refuse equality with this class. equals checks this in both directions.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof DataError;
        }

        /**
         * Compares the flags, the message and the exception. Exception does not override equals,
         * so two errors built from separate exceptions with the same message are not equal.
         */
        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof DataError)) {
                return false;
            }
            final DataError other = (DataError) o;
            if (!other.canEqual(this)) {
                return false;
            }
            if (this.isCanceled() != other.isCanceled()) {
                return false;
            }
            if (this.isTimedout() != other.isTimedout()) {
                return false;
            }
            final String this$message = this.getMessage();
            final String other$message = other.getMessage();
            if (this$message == null ? other$message != null : !this$message.equals(other$message)) {
                return false;
            }
            final Exception this$exception = this.getException();
            final Exception other$exception = other.getException();
            return this$exception == null ? other$exception == null :
                   this$exception.equals(other$exception);
        }

        public Exception getException() {
            return exception;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Built from the same fields as equals. It uses 79 and 97 for the two boolean values and
         * 43 for null, so objects that are equal share a hash code.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.isCanceled() ? 79 : 97);
            result = result * PRIME + (this.isTimedout() ? 79 : 97);
            final String $message = this.getMessage();
            result = result * PRIME + ($message == null ? 43 : $message.hashCode());
            final Exception $exception = this.getException();
            result = result * PRIME + ($exception == null ? 43 : $exception.hashCode());
            return result;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public boolean isTimedout() {
            return timedout;
        }

        @Override
        public String toString() {
            return "BaseService.DataError(" +
                    "message=" + this.getMessage() +
                    ", exception=" + this.getException() +
                    ", canceled=" + this.isCanceled() +
                    ", timedout=" + this.isTimedout() +
                    ")";
        }
    }

    /**
     * Single-method callback used instead of java.util.function.Consumer. Lambdas fit it.
     */
    public interface Consumer<T> {

        void accept(T t);
    }

    /**
     * Called with the snapshot and the parsed record. In getAsync it runs only for non-null
     * records.
     */
    public interface PostProcessor<O> {

        void postProcess(DataSnapshot snapshot, O record);
    }

    /**
     * Lifecycle of a database request. start and resume attach listeners, pause detaches them, and
     * stop and cancel end the request. Once a request is done, it stays done.
     */
    public interface Request {

        void cancel(boolean notifyCallback);

        String getTag();

        boolean isCanceled();

        boolean isCompleted();

        boolean isDone();

        boolean isListening();

        boolean isTimedout();

        void pause();

        void resume();

        void setTag(String tag);

        void start();

        void stop();
    }

    /**
     * Checked exception that DataError recognises to set its cancelled flag.
     */
    public static class CancelException extends Exception {

        public CancelException() {
            super("canceled");
        }
    }

    /**
     * Fails a getAsync task when the final value is null and the device reports no connectivity.
     */
    public static class NotConnectedException extends RuntimeException {

        public NotConnectedException() {
            super("no-database-connection");
        }
    }

    /**
     * Unchecked, so getMyUserId can throw it from any path. It also fails tasks for queue entries
     * that were refused.
     */
    public static class NotLoggedInException extends RuntimeException {

        public NotLoggedInException() {
            super("not-logged-in");
        }
    }

    /**
     * Holds one of three states: data, an error, or neither. The third state, reported by
     * isDataMissing, is what a read of a non-existent node produces.
     */
    public static class Result<T> {

        final T data;
        final DataError error;

        public Result() {
            this.data = null;
            this.error = null;
        }

        public Result(final DataError error) {
            this.data = null;
            this.error = error;
        }

        /**
         * Wraps the database error in a DataError, so callers only deal with one error type.
         */
        public Result(final DatabaseError error) {
            this.data = null;
            this.error = new DataError(error);
        }

        public Result(final T data) {
            this.data = data;
            this.error = null;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof Result;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Result)) {
                return false;
            }
            final Result<?> other = (Result<?>) o;
            if (!other.canEqual(this)) {
                return false;
            }
            final Object this$data = this.getData();
            final Object other$data = other.getData();
            if (this$data == null ? other$data != null : !this$data.equals(other$data)) {
                return false;
            }
            final Object this$error = this.getError();
            final Object other$error = other.getError();
            return this$error == null ? other$error == null : this$error.equals(other$error);
        }

        public T getData() {
            return data;
        }

        public DataError getError() {
            return error;
        }

        public String getErrorMessage() {
            return error != null ? error.getMessage() : null;
        }

        /**
         * Requires both no error and non-null data. A missing-data result is therefore neither
         * hasData nor isError.
         */
        public boolean hasData() {
            return error == null && data != null;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $data = this.getData();
            result = result * PRIME + ($data == null ? 43 : $data.hashCode());
            final Object $error = this.getError();
            result = result * PRIME + ($error == null ? 43 : $error.hashCode());
            return result;
        }

        public boolean isDataMissing() {
            return error == null && data == null;
        }

        public boolean isError() {
            return error != null;
        }

        @Override
        public String toString() {
            return "BaseService.Result(" +
                    "data=" + this.getData() +
                    ", error=" + this.getError() +
                    ")";
        }
    }

    /**
     * Puts the status code into the message, for example "Request failed with status: 404".
     */
    public static class ServerException extends Exception {

        public ServerException(final int status) {
            super("Request failed with status: " + status);
        }
    }

    /**
     * Adapts a plain Task and its CancellationTokenSource to the CancellableTask API. Listener,
     * continuation and result methods delegate to the wrapped task. Progress listeners are
     * accepted but never called, because there is nothing to report progress.
     */
    public static class SimpleCancellableTask<T> extends CancellableTask<T> {

        private final Task<T> task;
        private final CancellationTokenSource cancellationTokenSource;

        public SimpleCancellableTask(final Task<T> task,
                final CancellationTokenSource cancellationTokenSource) {
            this.task = task;
            this.cancellationTokenSource = cancellationTokenSource;
        }

        @Override
        public Task<T> addOnCanceledListener(final Activity activity,
                final OnCanceledListener listener) {
            return getTask().addOnCanceledListener(activity, listener);
        }

        @Override
        public Task<T> addOnCanceledListener(final OnCanceledListener listener) {
            return getTask().addOnCanceledListener(listener);
        }

        @Override
        public Task<T> addOnCanceledListener(final Executor executor,
                final OnCanceledListener listener) {
            return getTask().addOnCanceledListener(executor, listener);
        }

        @Override
        public Task<T> addOnCompleteListener(final Activity activity,
                final OnCompleteListener<T> listener) {
            return getTask().addOnCompleteListener(activity, listener);
        }

        @Override
        public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
            return getTask().addOnCompleteListener(listener);
        }

        @Override
        public Task<T> addOnCompleteListener(final Executor executor,
                final OnCompleteListener<T> listener) {
            return getTask().addOnCompleteListener(executor, listener);
        }

        @Override
        public Task<T> addOnFailureListener(final Activity activity,
                final OnFailureListener listener) {
            return getTask().addOnFailureListener(activity, listener);
        }

        @Override
        public Task<T> addOnFailureListener(final OnFailureListener listener) {
            return getTask().addOnFailureListener(listener);
        }

        @Override
        public Task<T> addOnFailureListener(final Executor executor,
                final OnFailureListener listener) {
            return getTask().addOnFailureListener(executor, listener);
        }

        @NonNull
        @Override
        public CancellableTask<T> addOnProgressListener(@NonNull final Activity activity,
                @NonNull final OnProgressListener<? super T> listener) {
            return this;
        }

        @NonNull
        @Override
        public CancellableTask<T> addOnProgressListener(
                @NonNull final OnProgressListener<? super T> listener) {
            return this;
        }

        @NonNull
        @Override
        public CancellableTask<T> addOnProgressListener(@NonNull final Executor executor,
                @NonNull final OnProgressListener<? super T> listener) {
            return this;
        }

        @Override
        public Task<T> addOnSuccessListener(final Activity activity,
                final OnSuccessListener<? super T> listener) {
            return getTask().addOnSuccessListener(activity, listener);
        }

        @Override
        public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
            return getTask().addOnSuccessListener(listener);
        }

        @Override
        public Task<T> addOnSuccessListener(final Executor executor,
                final OnSuccessListener<? super T> listener) {
            return getTask().addOnSuccessListener(executor, listener);
        }

        /**
         * Requests cancellation on the token, which cancels a task that has not finished and runs
         * the onCanceledRequested hooks. It returns true regardless of the task's state.
         */
        @Override
        public boolean cancel() {
            cancellationTokenSource.cancel();
            return true;
        }

        @Override
        public <TContinuationResult> Task<TContinuationResult> continueWith(
                final Continuation<T, TContinuationResult> continuation) {
            return getTask().continueWith(continuation);
        }

        @Override
        public <TContinuationResult> Task<TContinuationResult> continueWith(final Executor executor,
                final Continuation<T, TContinuationResult> continuation) {
            return getTask().continueWith(executor, continuation);
        }

        @Override
        public <TContinuationResult> Task<TContinuationResult> continueWithTask(
                final Continuation<T, Task<TContinuationResult>> continuation) {
            return getTask().continueWithTask(continuation);
        }

        @Override
        public <TContinuationResult> Task<TContinuationResult> continueWithTask(
                final Executor executor,
                final Continuation<T, Task<TContinuationResult>> continuation) {
            return getTask().continueWithTask(executor, continuation);
        }

        @Nullable
        @Override
        public Exception getException() {
            return getTask().getException();
        }

        @Override
        public T getResult() {
            return getTask().getResult();
        }

        @Override
        public <X extends Throwable> T getResult(@NonNull final Class<X> exceptionType) throws X {
            return getTask().getResult(exceptionType);
        }

        public Task<T> getTask() {
            return task;
        }

        @Override
        public boolean isCanceled() {
            return getTask().isCanceled();
        }

        @Override
        public boolean isComplete() {
            return getTask().isComplete();
        }

        /**
         * Looks only at whether cancellation was requested, not at completion. A task that has
         * finished normally still returns true here.
         */
        @Override
        public boolean isInProgress() {
            return !cancellationTokenSource.getToken().isCancellationRequested();
        }

        @Override
        public boolean isSuccessful() {
            return getTask().isSuccessful();
        }

        @Override
        public <TContinuationResult> Task<TContinuationResult> onSuccessTask(
                final SuccessContinuation<T, TContinuationResult> continuation) {
            return getTask().onSuccessTask(continuation);
        }

        @Override
        public <TContinuationResult> Task<TContinuationResult> onSuccessTask(
                @NonNull final Executor executor,
                final SuccessContinuation<T, TContinuationResult> continuation) {
            return getTask().onSuccessTask(executor, continuation);
        }
    }

    /**
     * This file's own timeout type, not the java.util.concurrent one. DataError checks for this
     * class.
     */
    public static class TimeoutException extends Exception {

        public TimeoutException() {
            super("timeout");
        }
    }

    /**
     * The Bounty and BountyResponse constructors use only the field name as the exception message.
     */
    public static class ValidationException extends Exception {

        ValidationException(@NonNull final Bounty bounty, @NonNull final String message,
                @NonNull final String field) {
            super(field);
        }

        ValidationException(@NonNull final BountyResponse bounty, @NonNull final String message,
                @NonNull final String field) {
            super(field);
        }

        public ValidationException(@NonNull final String s) {
            super(s);
        }
    }

    /**
     * Base state machine for requests. A request is done once it is cancelled, timed out or
     * completed, and then it ignores further cancels, timeouts and resumes. It is an inner class
     * so it can post timeouts on the service's Handler.
     */
    protected abstract class AbstractRequest<T> implements Request {

        protected final @NonNull Class<T> klass;
        protected Consumer<Result<T>> resultCallback;

        private String tag;
        private boolean completed;
        private boolean canceled;
        private boolean timedout;
        private long timeout;
        private Result<T> result;
        private Runnable timeoutCallback;

        protected AbstractRequest(@NonNull final Class<T> klass) {
            this.klass = Objects.requireNonNull(klass, "klass is marked non-null but is null");
        }

        /**
         * Detaches listeners before recording the outcome, so a late database callback cannot
         * complete the request afterwards. The outcome is stored with completed set to false, and
         * the canceled flag is what marks it done.
         */
        @Override
        public void cancel(final boolean notifyCallback) {
            if (isDone()) {
                return;
            }

            stopListening();
            canceled = true;
            result(new Result<>(new DataError(new CancelException())), false, notifyCallback);
        }

        /**
         * Only removes a callback that is still pending. It also resets the timeout to 0.
         */
        public void clearTimeout() {
            if (timeoutCallback != null) {
                handler.removeCallbacks(timeoutCallback);
                timeoutCallback = null;
                timeout = 0;
            }
        }

        public Result<T> getResult() {
            return result;
        }

        @Override
        public String getTag() {
            return tag;
        }

        public long getTimeout() {
            return timeout;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public boolean isCompleted() {
            return completed;
        }

        /**
         * Completion does not clear the pending timeout. When the timer later fires, onTimeout
         * sees isDone and returns.
         */
        @Override
        public boolean isDone() {
            return isCanceled() || isTimedout() || isCompleted();
        }

        @Override
        public boolean isTimedout() {
            return timedout;
        }

        /**
         * Runs after every result, including cancel and timeout. SyncRequest uses it to delete its
         * queue entry.
         */
        protected void onComplete() {
        }

        /**
         * Mirrors cancel: it does nothing once done, detaches listeners first, and then records a
         * TimeoutException result.
         */
        public void onTimeout(final boolean notifyCallback) {
            Timber.i("onTimeout: %s", notifyCallback);
            if (isDone()) {
                return;
            }
            stopListening();
            timedout = true;

            result(new Result<>(new DataError(new TimeoutException())), false, notifyCallback);
        }

        /**
         * Detaches listeners without changing any state. resume reattaches them.
         */
        @Override
        public void pause() {
            if (!isDone()) {
                stopListening();
            }
        }

        /**
         * Always stores the result and runs onComplete. The callback is skipped when
         * notifyCallback is false, or when a completion arrives after a cancel or timeout. For
         * example, onData after a timeout stores its data but notifies no one.
         */
        protected void result(final Result<T> result, final boolean completed,
                final boolean notifyCallback) {
            this.result = result;
            this.completed = completed;

            if (resultCallback != null && notifyCallback && !(completed && (canceled
                    || timedout))) {
                resultCallback.accept(result);
            }
            onComplete();
        }

        /**
         * Reattaches only a live request that is not already listening.
         */
        @Override
        public void resume() {
            if (!isDone() && !isListening()) {
                startListening();
            }
        }

        public void setResultCallback(final Consumer<Result<T>> resultCallback) {
            this.resultCallback = resultCallback;
        }

        @Override
        public void setTag(final String tag) {
            this.tag = tag;
        }

        public void setTimeout(final long timeoutInMs) {
            setTimeout(timeoutInMs, true);
        }

        /**
         * Replaces any pending timeout. A value of zero or less leaves no timeout. For example,
         * 5000 posts onTimeout(notifyCallback) to run after five seconds on the Handler.
         */
        public void setTimeout(final long timeoutInMs, final boolean notifyCallback) {
            clearTimeout();
            this.timeout = timeoutInMs;
            if (timeoutInMs > 0) {
                this.timeoutCallback = () -> onTimeout(notifyCallback);
                handler.postDelayed(timeoutCallback, timeoutInMs);
            }
        }

        /**
         * A request that is already done does nothing when started.
         */
        @Override
        public void start() {
            resume();
        }

        protected abstract void startListening();

        /**
         * Stopping cancels silently, without calling the result callback.
         */
        @Override
        public void stop() {
            cancel(false);
        }

        protected abstract void stopListening();
    }

    /**
     * Request for a single Query that acts as its own ValueEventListener. Subclasses attach it in
     * startListening and set the listening flag. Any change to the value or a database failure
     * completes the request.
     */
    protected abstract class AbstractValueRequest<T> extends AbstractRequest<T> implements
            ValueEventListener {

        @NonNull
        protected final Query query;
        protected boolean listening;

        protected AbstractValueRequest(@NonNull final Class<T> klass,
                @NonNull final Query query) {
            super(klass);
            this.query = query;
        }

        @Override
        public boolean isListening() {
            return listening;
        }

        @Override
        public void onCancelled(@NonNull final DatabaseError error) {
            listening = false;
            Timber.i("Can't read data: %s", error);
            result(new Result<>(error), true, true);
        }

        @Override
        public void onDataChange(@NonNull final DataSnapshot snapshot) {
            listening = false;
            // A missing node yields a null result that is not an error, so callers see
            // isDataMissing rather than a failure.
            final T data = snapshot != null && snapshot.exists() ? parseValue(snapshot) : null;
            result(new Result<>(data), true, true);
        }

        /**
         * Parses with DataUtils.getValue and then applies the postProcess hook, even when parsing
         * returned null.
         */
        protected T parseValue(@NonNull final DataSnapshot snapshot) {
            final T data = DataUtils.getValue(snapshot, klass);
            postProcess(snapshot, data);
            return data;
        }

        protected void postProcess(@NonNull final DataSnapshot snapshot, final T data) {
        }

        /**
         * Removes this object from the query. It is only effective if startListening added it
         * there.
         */
        @Override
        protected void stopListening() {
            listening = false;
            query.removeEventListener(this);
        }
    }

    /**
     * Holds the arguments needed to replay a refused queue entry. The map is the same instance
     * that was given to queueActionEntry.
     */
    private static class QueueConfig {

        private final QueueAction action;
        private final Boolean sync;
        private final Map<String, Object> entry;

        public QueueConfig(final QueueAction action, final Boolean sync,
                final Map<String, Object> entry) {
            this.action = action;
            this.sync = sync;
            this.entry = entry;
        }
    }

    /**
     * Two-phase wait on a pushed queue entry. It first watches meta/status; a status from 200 to
     * 299 then switches it to watching response, and any other status fails it. Every outcome,
     * including cancel and timeout, ends in onComplete, which deletes the whole entry.
     */
    protected class SyncRequest<T> extends AbstractRequest<T> {

        private final @NonNull DatabaseReference eventRef;
        private final @NonNull DatabaseReference statusRef;
        private final @NonNull DatabaseReference responseRef;
        private boolean listeningForStatus;
        private boolean listeningForResponse;
        /**
         * Keeps listening while no status exists. It acts on the first non-null value only, then
         * detaches itself before handing the status on, so that status is processed exactly once.
         */
        private final ValueEventListener statusListener = new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull final DatabaseError error) {
                Timber.i("onCancelled: %s", error);
                unlistenStatus();
                onError(new DataError(error));
            }

            @Override
            public void onDataChange(@NonNull final DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    Timber.i("Recv status: %s", "<none>");
                } else {
                    final Object obj = snapshot.getValue();
                    Timber.i("Recv status: %s", obj);

                    // The fallback value when the status is not a number. For example, a string
                    // "ok" fails the Number cast, stays 599 and fails the request with
                    // ServerException(599).
                    int status = 599;
                    if (obj != null) {
                        try {
                            // Database numbers arrive as Long or Double, so going through Number
                            // turns 200.0 into 200.
                            status = ((Number) obj).intValue();
                        } catch (final Exception e) {
                            Timber.w(e, "Invalid status: %s", obj);
                        }

                        Timber.i("Got status: %s", obj);
                        unlistenStatus();
                        onStatus(status);
                    }
                }
            }
        };

        /**
         * Keeps listening until the response parses to a non-null value. An absent or unparseable
         * response leaves the request waiting until it times out.
         */
        private final ValueEventListener responseListener = new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull final DatabaseError error) {
                unlistenResponse();
                onError(new DataError(error));
            }

            @Override
            public void onDataChange(@NonNull final DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    Timber.i("Recv response: %s", "<none>");
                } else {
                    final T data = DataUtils.getValue(snapshot, klass);
                    Timber.i("Recv response: %s", data);
                    if (data != null) {
                        unlistenResponse();
                        onData(data);
                    }
                }
            }
        };
        /**
         * Stays null until a status arrives. startListening uses it to resume at the right phase
         * after a pause.
         */
        private Integer status;

        /**
         * -1 is the marker for the remote-config default timeout.
         */
        protected SyncRequest(final Class<T> klass, @NonNull final DatabaseReference event) {
            this(klass, event, -1);
        }

        protected SyncRequest(final Class<T> klass,
                @NonNull final DatabaseReference event,
                final long timeoutInMs) {
            super(klass);
            this.eventRef = event;
            this.statusRef = this.eventRef.child("meta").child("status");
            this.responseRef = this.eventRef.child("response");
            // The timer starts at construction, not at start(), so it includes any delay before
            // start is called. A negative value takes the default, and 0 means no timeout.
            setTimeout(
                    timeoutInMs < 0 ? getServices().getRemoteConfig().getDefaultSyncTimeout()
                    : timeoutInMs);
        }

        /**
         * Removes the entry together with its status and response, which leaves nothing behind
         * under the queue.
         */
        protected void cleanupEvent() {
            eventRef.removeValue();
        }

        /**
         * True during either phase. resume uses this to avoid adding a listener twice.
         */
        @Override
        public boolean isListening() {
            return listeningForStatus || listeningForResponse;
        }

        protected void listenResponse() {
            Timber.i("Listening for response...");
            responseRef.addValueEventListener(this.responseListener);
            listeningForResponse = true;
        }

        protected void listenStatus() {
            Timber.i("Listening for status...");
            statusRef.addValueEventListener(this.statusListener);
            listeningForStatus = true;
        }

        @Override
        protected void onComplete() {
            Timber.i("onComplete");
            cleanupEvent();
        }

        protected void onData(final T data) {
            Timber.i("onData %s", data);
            result(new Result<>(data), true, true);
        }

        protected void onError(final DataError error) {
            Timber.i("onError %s", error);
            result(new Result<>(error), true, true);
        }

        /**
         * The success range includes both ends. For example, 204 moves on to the response wait,
         * while 404 fails with ServerException(404).
         */
        protected void onStatus(final int status) {
            this.status = status;
            Timber.i("onStatus %s", status);
            if (status < 200 || status > 299) {
                onError(new DataError(new ServerException(status)));
            } else {
                listenResponse();
            }
        }

        /**
         * Resumes the phase that was interrupted. Before a status arrives it watches the status,
         * and afterwards it watches the response.
         */
        @Override
        protected void startListening() {
            if (status == null) {
                listenStatus();
            } else {
                listenResponse();
            }
        }

        @Override
        protected void stopListening() {
            unlistenStatus();
            unlistenResponse();
        }

        /**
         * The flag makes this method idempotent, so stopListening can call both unlisten methods
         * at any time.
         */
        protected void unlistenResponse() {
            Timber.i("Unlistening for response");
            if (listeningForResponse) {
                listeningForResponse = false;
                responseRef.removeEventListener(responseListener);
            }
        }

        protected void unlistenStatus() {
            Timber.i("Unlistening for status");
            if (listeningForStatus) {
                listeningForStatus = false;
                statusRef.removeEventListener(statusListener);
            }
        }
    }

    /**
     * Completes a getAsync task. A non-null first read succeeds at once. A null read schedules a
     * retry, or waits for connectivity, under a fallback timer. completed, checked under a lock on
     * src, guarantees the task is settled only once.
     */
    public class RetriableValueEventListener<O> implements ValueEventListener {

        /**
         * Total time allowed when connected, measured from when this listener was created.
         */
        private final int timeoutInSec = 3;

        @NonNull
        private final Query ref;
        @NonNull
        private final Class<O> klass;
        private final PostProcessor<O> proc;
        private final TaskCompletionSource<O> src;

        /**
         * Stops onDataChange from scheduling a second round of retries for the same listener.
         */
        private boolean retrying;
        private boolean completed;
        private final long startedAt = System.currentTimeMillis();
        private Runnable timeoutCallback;

        public RetriableValueEventListener(
                @NonNull final Query ref,
                @NonNull final Class<O> klass,
                final PostProcessor<O> proc,
                final TaskCompletionSource<O> src) {
            this.ref = Objects.requireNonNull(ref, "ref is marked non-null but is null");
            this.klass = Objects.requireNonNull(klass, "klass is marked non-null but is null");
            this.proc = proc;
            this.src = src;
        }

        /**
         * Marks the listener complete, so any later callback is ignored.
         */
        void cancel() {
            completed = true;
            cleanup();
        }

        /**
         * Runs on every completion path. It unregisters from EventBus even when connectivity
         * events were never subscribed.
         */
        void cleanup() {
            EventBus.getDefault().unregister(this);
            clearTimeout();
        }

        void clearTimeout() {
            if (timeoutCallback != null) {
                handler.removeCallbacks(timeoutCallback);
                timeoutCallback = null;
            }
        }

        /**
         * Only the first connected event acts, because cleanup unregisters this listener. It moves
         * the pending fallback to 1.5 seconds from now and retries the read immediately.
         */
        @Subscribe
        public void on(final ConnectivityEvent connectivity) {
            if (!completed && connectivity.isConnected()) {
                // Saved before cleanup, which clears the field and removes the callback from the
                // Handler.
                final Runnable cb = timeoutCallback;
                cleanup();
                if (cb != null) {
                    handler.postDelayed(cb, 1500);
                }
                // retry reading the data from the reference when the connectivity comes back online
                onRetry();
            }
        }

        @Override
        public void onCancelled(@NonNull final DatabaseError error) {
            onError(error);
        }

        /**
         * A worked case: connected, with the first read null after 200 ms. A retry runs at 500 ms
         * and the fallback timeout is 3000 − 200 = 2800 ms. If the read took 2500 ms, the timeout
         * would be 500 ms, raised to the 1000 ms floor. When offline, the listener waits for
         * connectivity with a 5000 ms fallback.
         */
        @Override
        public void onDataChange(@NonNull final DataSnapshot snapshot) {
            final O data = DataUtils.getValue(snapshot, klass);
            // proceed if data received
            if (data != null) {
                onSuccess(snapshot, data);
                return;
            }
            // do not schedule retry if completed / and retrying already
            if (completed || retrying) {
                return;
            }
            // retry shortly when connected, otherwise wait for connectivity; give up after a timeout
            retrying = true;
            long timeout;
            if (getServices().getSystemService().isConnected()) {
                handler.postDelayed(this::onRetry, 500);
                final long takenAlready = System.currentTimeMillis() - startedAt;
                timeout = timeoutInSec * 1000 - takenAlready;
                if (timeout < 1000) {
                    timeout = 1000;
                }
            } else {
                EventBus.getDefault().register(this);
                timeout = TimeUnit.SECONDS.toMillis(5);
            }
            final RetriableValueEventListener<O> self = this;
            // The fallback completes with the null value that was read, so onSuccess chooses
            // between NotConnectedException and a null result from the connectivity at that
            // moment.
            timeoutCallback = () -> self.onSuccess(snapshot, data);
            handler.postDelayed(timeoutCallback, timeout);
        }

        void onError(@NonNull final DatabaseError error) {
            // The lock makes the completed check-and-set atomic across overlapping callbacks.
            synchronized (src) {
                if (completed) {
                    Timber.w("getAsync completed alread, ignoring database error: %s", error);
                    return;
                }
                completed = true;
            }
            Timber.w("Failed async: %s", error);
            cleanup();
            src.setException(error.toException());
        }

        /**
         * The retry uses a fresh single-value listener whose answer is final. A null value there
         * goes straight to onSuccess and is not retried again.
         */
        void onRetry() {
            if (completed) {
                return;
            }
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull final DatabaseError error) {
                    RetriableValueEventListener.this.onError(error);
                }

                @Override
                public void onDataChange(@NonNull final DataSnapshot snapshot) {
                    RetriableValueEventListener.this.onSuccess(snapshot,
                            DataUtils.getValue(snapshot, klass));
                }
            });
        }

        /**
         * The post-processor runs only for non-null data. Null data fails with
         * NotConnectedException when offline, and otherwise completes with a null result.
         */
        void onSuccess(final DataSnapshot snapshot, final O data) {
            synchronized (src) {
                if (completed) {
                    Timber.w("getAsync completed alread, ignoring result: %s", data);
                    return;
                }
                completed = true;
            }
            cleanup();
            if (proc != null && data != null) {
                proc.postProcess(snapshot, data);
            }
            if (data == null && !getServices().getSystemService().isConnected()) {
                src.setException(new NotConnectedException());
            } else {
                src.setResult(data);
            }
        }
    }

    /**
     * Keeps a continuous listener on a reference and calls back only when the value actually
     * changes. The constructor registers it with EventBus: FirebaseUser events start monitoring
     * and SignoutEvent clears it. Call unregister to detach it from EventBus.
     */
    public class ValueMonitor<T> {

        private final Class<T> klass;
        private final Supplier<DatabaseReference> refSupplier;
        private final Consumer<T> callback;

        /**
         * Holds a copy of the last value delivered, made with ObjectUtil.clone. Changes are
         * detected against this copy.
         */
        private T value;
        private DatabaseReference ref;

        /**
         * True while the listener is attached to ref.
         */
        boolean monitoring;

        private final ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull final DatabaseError error) {
                // Errors are only logged. The monitoring flag stays set.
                Timber.w("Can't read value: %s", error.getMessage());
            }

            @Override
            public void onDataChange(@NonNull final DataSnapshot snapshot) {
                setValue(DataUtils.getValue(snapshot, klass));
            }
        };

        ValueMonitor(final Class<T> klass, final Supplier<DatabaseReference> refSupplier,
                final Consumer<T> callback) {
            this.klass = klass;
            this.refSupplier = refSupplier;
            this.callback = callback;
            EventBus.getDefault().register(this);
        }

        /**
         * Forgets the value, so the first value read after signing in again is always delivered.
         * It also forgets ref, so monitor must be called again before listening can resume.
         */
        void cleanup() {
            stopMonitoring();
            this.value = null;
            this.ref = null;
        }

        public T getValue() {
            return value;
        }

        public boolean isMonitoring() {
            return monitoring;
        }

        /**
         * Calls the supplier at the moment of the call, so the reference reflects the current
         * user.
         */
        final void monitor() {
            setRef(refSupplier.get());
        }

        /**
         * Does not call the supplier again. After a sign-out has cleared ref, this does nothing
         * until monitor runs.
         */
        @Subscribe
        public void onAuthenticatedUser(final FirebaseUser user) {
            startMonitoring();
        }

        @Subscribe
        public void onSignout(final SignoutEvent signout) {
            cleanup();
        }

        /**
         * Switching to another reference detaches the old listener first. The same reference keeps
         * the old listener, and startMonitoring does not add the listener again.
         */
        void setRef(final DatabaseReference newRef) {
            // Example: with no current ref, the new one is taken. An equal ref is kept and its
            // listener stays attached. A different ref detaches the old listener and replaces it
            // before listening resumes.
            boolean set = ref == null;
            if (ref != null) {
                if (!ref.equals(newRef)) {
                    stopMonitoring();
                    set = true;
                }
            }
            if (set) {
                ref = newRef;
            }
            startMonitoring();
        }

        /**
         * Uses Objects.deepEquals, so null followed by null, or an equal array or object, does not
         * trigger a callback. The callback receives newValue itself, while the stored comparison
         * copy is a clone.
         */
        void setValue(final T newValue) {
            if (Objects.deepEquals(value, newValue)) {
                Timber.w("#monitor setValue unchanged [%s]:\n[%s]", klass.getSimpleName(), newValue);
                return;
            }
            Timber.i("#monitor setValue changed [%s]:\nold: [%s]\nnew: [%s]", klass.getSimpleName(),
                    value, newValue);
            value = ObjectUtil.clone(newValue, klass);
            callback.accept(newValue);
        }

        /**
         * Needs a ref, no listener already attached, and a signed-in user. Otherwise it does
         * nothing, and a later login event or setRef tries again.
         */
        void startMonitoring() {
            if (ref == null || monitoring) {
                return;
            }
            if (getServices().isLoggedInUser()) {
                Timber.i("#monitor startMonitoring [%s] %s", klass.getSimpleName(), ref);
                ref.addValueEventListener(listener);
                monitoring = true;
            }
        }

        /**
         * Clears the flag only when a ref exists to detach from.
         */
        void stopMonitoring() {
            if (!monitoring) {
                return;
            }
            if (ref != null) {
                Timber.i("#monitor stopMonitoring [%s] %s", klass.getSimpleName(), ref);
                ref.removeEventListener(listener);
                monitoring = false;
            }
        }

        /**
         * Stops this monitor from receiving login and sign-out events. The database listener is
         * left as it is.
         */
        void unregister() {
            EventBus.getDefault().unregister(this);
        }
    }
}
