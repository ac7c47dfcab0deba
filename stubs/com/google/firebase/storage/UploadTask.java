/*
 * Part of the Firebase Storage replacement (see FirebaseStorage): an upload, copying bytes or a
 * file/content URI's data into the object's file on a worker thread.
 *
 * The data goes to "<file>.part" first and takes the object's name only when complete, so a
 * cancelled or failed upload leaves the object as it was. Progress listeners get a TaskSnapshot
 * after each chunk, and one added late gets the latest at once; they are called on the main thread
 * unless an executor is given. cancel() stops the copy and completes the task as cancelled; a
 * failure completes it with a StorageException.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extends CancellableTask by wrapping a TaskCompletionSource bound to a cancellation token. start
 * builds the task and hands upload to a shared pool of daemon threads, and each Task method here
 * forwards to the source's task. upload copies the stream chosen by open in 64 KiB chunks and
 * updates the volatile byte counts that a late progress listener reads. It then settles the source
 * once, either with a snapshot carrying the stored metadata or with an error. The exception is
 * cancel: the token cancels the task at once, and the copy only notices the request between
 * chunks.
 */
public class UploadTask extends CancellableTask<UploadTask.TaskSnapshot> {

    private static final int CHUNK_SIZE = 64 * 1024;
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "firebase-storage-upload");
        thread.setDaemon(true);
        return thread;
    });

    private final StorageReference reference;
    @Nullable
    private final byte[] bytes;
    @Nullable
    private final Uri uri;
    private final StorageMetadata metadata;
    private final CancellationTokenSource cancellation = new CancellationTokenSource();
    private final TaskCompletionSource<TaskSnapshot> source =
            new TaskCompletionSource<>(cancellation.getToken());
    private final List<ProgressRegistration> progressListeners = new CopyOnWriteArrayList<>();
    private final Executor mainThread = new Handler(Looper.getMainLooper())::post;
    private volatile long bytesTransferred;
    private volatile long totalByteCount = -1;

    private UploadTask(@NonNull final StorageReference reference, @Nullable final byte[] bytes,
            @Nullable final Uri uri, @NonNull final StorageMetadata metadata) {
        this.reference = reference;
        this.bytes = bytes;
        this.uri = uri;
        this.metadata = metadata;
    }

    /**
     * Starts uploading either bytes or the data at uri to the reference.
     */
    @NonNull
    static UploadTask start(@NonNull final StorageReference reference, @Nullable final byte[] bytes,
            @Nullable final Uri uri, @NonNull final StorageMetadata metadata) {
        final UploadTask task = new UploadTask(reference, bytes, uri, metadata);
        WORKERS.execute(task::upload);
        return task;
    }

    /**
     * In this stub the listener methods return the wrapped Task, not the upload task itself,
     * unlike Firebase, whose StorageTask returns the StorageTask so calls can be chained; this
     * holds for every canceled, complete, failure and success listener method here.
     */
    @NonNull
    @Override
    public Task<TaskSnapshot> addOnCanceledListener(@NonNull final Activity activity,
            @NonNull final OnCanceledListener listener) {
        return getTask().addOnCanceledListener(activity, listener);
    }

    @NonNull
    @Override
    public Task<TaskSnapshot> addOnCanceledListener(@NonNull final OnCanceledListener listener) {
        return getTask().addOnCanceledListener(listener);
    }

    @NonNull
    @Override
    public Task<TaskSnapshot> addOnCanceledListener(@NonNull final Executor executor,
            @NonNull final OnCanceledListener listener) {
        return getTask().addOnCanceledListener(executor, listener);
    }

    @NonNull
    @Override
    public Task<TaskSnapshot> addOnCompleteListener(@NonNull final Activity activity,
            @NonNull final OnCompleteListener<TaskSnapshot> listener) {
        return getTask().addOnCompleteListener(activity, listener);
    }

    @NonNull
    @Override
    public Task<TaskSnapshot> addOnCompleteListener(@NonNull final OnCompleteListener<TaskSnapshot> listener) {
        return getTask().addOnCompleteListener(listener);
    }

    @NonNull
    @Override
    public Task<TaskSnapshot> addOnCompleteListener(@NonNull final Executor executor,
            @NonNull final OnCompleteListener<TaskSnapshot> listener) {
        return getTask().addOnCompleteListener(executor, listener);
    }

    @NonNull
    @Override
    public Task<TaskSnapshot> addOnFailureListener(@NonNull final Activity activity,
            @NonNull final OnFailureListener listener) {
        return getTask().addOnFailureListener(activity, listener);
    }

    @NonNull
    @Override
    public Task<TaskSnapshot> addOnFailureListener(@NonNull final OnFailureListener listener) {
        return getTask().addOnFailureListener(listener);
    }

    @NonNull
    @Override
    public Task<TaskSnapshot> addOnFailureListener(@NonNull final Executor executor,
            @NonNull final OnFailureListener listener) {
        return getTask().addOnFailureListener(executor, listener);
    }

    @NonNull
    @Override
    public UploadTask addOnProgressListener(@NonNull final OnProgressListener<? super TaskSnapshot> listener) {
        return addOnProgressListener(mainThread, listener);
    }

    /**
     * The activity is ignored here: the listener runs on the main thread and stays registered for
     * the whole upload, unlike Firebase, which removes an activity-scoped listener when that
     * activity stops.
     */
    @NonNull
    @Override
    public UploadTask addOnProgressListener(@NonNull final Activity activity,
            @NonNull final OnProgressListener<? super TaskSnapshot> listener) {
        return addOnProgressListener(mainThread, listener);
    }

    @NonNull
    @Override
    public UploadTask addOnProgressListener(@NonNull final Executor executor,
            @NonNull final OnProgressListener<? super TaskSnapshot> listener) {
        final ProgressRegistration registration = new ProgressRegistration(executor, listener);
        progressListeners.add(registration);
        // A listener added after the copy began is told where it is at once.
        if (bytesTransferred > 0) {
            registration.report(new TaskSnapshot(bytesTransferred, totalByteCount, null));
        }
        return this;
    }

    @NonNull
    @Override
    public Task<TaskSnapshot> addOnSuccessListener(@NonNull final Activity activity,
            @NonNull final OnSuccessListener<? super TaskSnapshot> listener) {
        return getTask().addOnSuccessListener(activity, listener);
    }

    @NonNull
    @Override
    public Task<TaskSnapshot> addOnSuccessListener(@NonNull final OnSuccessListener<? super TaskSnapshot> listener) {
        return getTask().addOnSuccessListener(listener);
    }

    @NonNull
    @Override
    public Task<TaskSnapshot> addOnSuccessListener(@NonNull final Executor executor,
            @NonNull final OnSuccessListener<? super TaskSnapshot> listener) {
        return getTask().addOnSuccessListener(executor, listener);
    }

    @Override
    public boolean cancel() {
        if (isComplete()) {
            return false;
        }
        cancellation.cancel();
        return true;
    }

    @NonNull
    @Override
    public <R> Task<R> continueWith(@NonNull final Continuation<TaskSnapshot, R> continuation) {
        return getTask().continueWith(continuation);
    }

    @NonNull
    @Override
    public <R> Task<R> continueWith(@NonNull final Executor executor,
            @NonNull final Continuation<TaskSnapshot, R> continuation) {
        return getTask().continueWith(executor, continuation);
    }

    @NonNull
    @Override
    public <R> Task<R> continueWithTask(@NonNull final Continuation<TaskSnapshot, Task<R>> continuation) {
        return getTask().continueWithTask(continuation);
    }

    @NonNull
    @Override
    public <R> Task<R> continueWithTask(@NonNull final Executor executor,
            @NonNull final Continuation<TaskSnapshot, Task<R>> continuation) {
        return getTask().continueWithTask(executor, continuation);
    }

    @Nullable
    @Override
    public Exception getException() {
        return getTask().getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return getTask().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(@NonNull final Class<X> exceptionType) throws X {
        return getTask().getResult(exceptionType);
    }

    @NonNull
    private Task<TaskSnapshot> getTask() {
        return source.getTask();
    }

    @Override
    public boolean isCanceled() {
        return getTask().isCanceled();
    }

    @Override
    public boolean isComplete() {
        return getTask().isComplete();
    }

    @Override
    public boolean isInProgress() {
        return !isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return getTask().isSuccessful();
    }

    @NonNull
    @Override
    public <R> Task<R> onSuccessTask(@NonNull final SuccessContinuation<TaskSnapshot, R> continuation) {
        return getTask().onSuccessTask(continuation);
    }

    @NonNull
    @Override
    public <R> Task<R> onSuccessTask(@NonNull final Executor executor,
            @NonNull final SuccessContinuation<TaskSnapshot, R> continuation) {
        return getTask().onSuccessTask(executor, continuation);
    }

    /**
     * The data to upload. The size of a content URI's data is not looked up: it stays unknown
     * until the copy is done.
     */
    @NonNull
    private InputStream open() throws IOException {
        if (bytes != null) {
            totalByteCount = bytes.length;
            return new ByteArrayInputStream(bytes);
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            final File file = new File(uri.getPath());
            totalByteCount = file.length();
            return new FileInputStream(file);
        }
        final InputStream in = FirebaseApp.getInstance().getApplicationContext()
                .getContentResolver()
                .openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot read " + uri);
        }
        return in;
    }

    /**
     * Runs on a worker thread.
     */
    private void upload() {
        final File target = reference.getFile();
        final File part = new File(target.getPath() + ".part");
        try {
            final File dir = target.getParentFile();
            // The parts of one attachment (a picture and its cover) are uploaded side by side, so
            // another upload may make the folder first: mkdirs then says false.
            if (dir != null && !dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("Cannot make " + dir);
            }
            try (InputStream in = open(); OutputStream out = new FileOutputStream(part)) {
                final byte[] buffer = new byte[CHUNK_SIZE];
                int count;
                while (!cancellation.getToken().isCancellationRequested() && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    bytesTransferred += count;
                    reportProgress(new TaskSnapshot(bytesTransferred, totalByteCount, null));
                }
            }
            if (cancellation.getToken().isCancellationRequested()) {
                Files.deleteIfExists(part.toPath());
                return;
            }
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            totalByteCount = bytesTransferred;
            source.trySetResult(new TaskSnapshot(bytesTransferred, totalByteCount,
                    metadata.stored(reference, bytesTransferred)));
        } catch (IOException | RuntimeException e) {
            part.delete();
            source.trySetException(new StorageException(StorageException.ERROR_UNKNOWN,
                    "Upload to " + reference + " failed: " + e.getMessage(), e));
        }
    }

    private void reportProgress(@NonNull final TaskSnapshot snapshot) {
        for (final ProgressRegistration registration : progressListeners) {
            registration.report(snapshot);
        }
    }

    private static final class ProgressRegistration {

        final Executor executor;
        final OnProgressListener<? super TaskSnapshot> listener;

        ProgressRegistration(final Executor executor, final OnProgressListener<? super TaskSnapshot> listener) {
            this.executor = executor;
            this.listener = listener;
        }

        void report(@NonNull final TaskSnapshot snapshot) {
            executor.execute(() -> listener.onProgress(snapshot));
        }
    }

    /**
     * The state of the upload at one moment.
     */
    public class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;
        @Nullable
        private final StorageMetadata metadata;

        TaskSnapshot(final long bytesTransferred, final long totalByteCount,
                @Nullable final StorageMetadata metadata) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /**
         * The stored object's metadata; null until the upload is complete.
         */
        @Nullable
        public StorageMetadata getMetadata() {
            return metadata;
        }

        @NonNull
        public StorageReference getStorage() {
            return reference;
        }

        @NonNull
        public UploadTask getTask() {
            return UploadTask.this;
        }

        /**
         * -1 while the size of a URI's data is not known.
         */
        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
