/*
 * Part of the Firebase Storage replacement (see FirebaseStorage): a path in the storage folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {

    /** Path below the root, without leading or trailing "/"; "" for the root. */
    private final String path;

    StorageReference(@NonNull final String path) {
        this.path = path;
    }

    /**
     * A reference below this one; pathString may hold several segments ("a/b").
     */
    @NonNull
    public StorageReference child(@NonNull final String pathString) {
        final StringBuilder childPath = new StringBuilder(path);
        for (final String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (childPath.length() > 0) {
                    childPath.append('/');
                }
                childPath.append(segment);
            }
        }
        return new StorageReference(childPath.toString());
    }

    /**
     * A file URI to the object; fails with ERROR_OBJECT_NOT_FOUND when nothing is stored there.
     */
    @NonNull
    public Task<Uri> getDownloadUrl() {
        // Checked at once on the calling thread, giving an already completed task; Firebase asks
        // the server and completes the task later.
        final File file = getFile();
        if (!file.isFile()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND,
                    "Object does not exist at location.", null));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    @NonNull
    File getFile() {
        return FirebaseStorage.fileOf(path);
    }

    /**
     * The last segment of the path, "" for the root.
     */
    @NonNull
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The path with a leading "/", e.g. "/uploads/u1/a.jpg".
     */
    @NonNull
    public String getPath() {
        return "/" + path;
    }

    @NonNull
    public UploadTask putBytes(@NonNull final byte[] bytes) {
        return putBytes(bytes, new StorageMetadata.Builder().build());
    }

    @NonNull
    public UploadTask putBytes(@NonNull final byte[] bytes, @NonNull final StorageMetadata metadata) {
        return UploadTask.start(this, bytes, null, metadata);
    }

    /**
     * Copies the file or content URI's data, read through the app's content resolver.
     */
    @NonNull
    public UploadTask putFile(@NonNull final Uri uri) {
        return putFile(uri, new StorageMetadata.Builder().build());
    }

    @NonNull
    public UploadTask putFile(@NonNull final Uri uri, @NonNull final StorageMetadata metadata) {
        return UploadTask.start(this, null, uri, metadata);
    }

    /**
     * As Firebase writes it: "gs://" and the bucket, here "local", then the path.
     */
    @NonNull
    @Override
    public String toString() {
        return "gs://local" + getPath();
    }
}
