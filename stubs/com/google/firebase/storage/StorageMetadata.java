/*
 * Part of the Firebase Storage replacement (see FirebaseStorage): an object's content type and
 * custom metadata as given to an upload, and its size and path once stored. Nothing of it is kept
 * beside the file.
 */
package com.google.firebase.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class StorageMetadata {

    private final String contentType;
    private final Map<String, String> customMetadata;
    private final String path;
    private final long sizeBytes;

    private StorageMetadata(@Nullable final String contentType,
            @NonNull final Map<String, String> customMetadata, @Nullable final String path,
            final long sizeBytes) {
        this.contentType = contentType;
        this.customMetadata = customMetadata;
        this.path = path;
        this.sizeBytes = sizeBytes;
    }

    @Nullable
    public String getContentType() {
        return contentType;
    }

    @Nullable
    public String getCustomMetadata(@NonNull final String key) {
        return customMetadata.get(key);
    }

    /**
     * The last segment of the path; null before the object is stored.
     */
    @Nullable
    public String getName() {
        return path != null ? path.substring(path.lastIndexOf('/') + 1) : null;
    }

    /**
     * The object's path, without a leading "/"; null before the object is stored.
     */
    @Nullable
    public String getPath() {
        return path;
    }

    /**
     * 0 before the object is stored.
     */
    public long getSizeBytes() {
        return sizeBytes;
    }

    /**
     * This metadata for the object stored at the reference with this size.
     */
    @NonNull
    StorageMetadata stored(@NonNull final StorageReference reference, final long size) {
        // Unlike Firebase, the stored metadata gets no bucket, generation, hash or times: only the
        // path and size are added.
        return new StorageMetadata(contentType, customMetadata, reference.getPath().substring(1), size);
    }

    public static class Builder {

        private final Map<String, String> customMetadata = new HashMap<>();
        private String contentType;

        @NonNull
        public StorageMetadata build() {
            return new StorageMetadata(contentType, new HashMap<>(customMetadata), null, 0);
        }

        @NonNull
        public Builder setContentType(@Nullable final String contentType) {
            this.contentType = contentType;
            return this;
        }

        @NonNull
        public Builder setCustomMetadata(@NonNull final String key, @Nullable final String value) {
            customMetadata.put(key, value);
            return this;
        }
    }
}
