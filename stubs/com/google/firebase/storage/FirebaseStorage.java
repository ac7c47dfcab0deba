/*
 * Small working replacement of Firebase's Cloud Storage (FirebaseStorage and the classes beside
 * it; firebase-storage is not served): objects are files under a local folder, and download URLs
 * are file URIs to them.
 *
 * Setting: the system property "firebase.storage.dir", or else the environment variable
 * FIREBASE_STORAGE_DIR, names the folder; without it, "firebase-storage" in the temporary folder
 * (java.io.tmpdir) is used. It is read at each operation. An object at "uploads/u1/a.jpg" is the
 * file <folder>/uploads/u1/a.jpg.
 *
 * Uploads run on a worker thread, report their progress after each 64 KiB written, and can be
 * cancelled until they complete; nothing leaves the machine.
 */
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    /** System property naming the storage folder. */
    public static final String DIR_PROPERTY = "firebase.storage.dir";
    /** Environment variable naming the storage folder, when the system property is not set. */
    public static final String DIR_ENV = "FIREBASE_STORAGE_DIR";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    @NonNull
    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /**
     * There is one storage, whatever the app.
     */
    @NonNull
    public static FirebaseStorage getInstance(@NonNull final FirebaseApp app) {
        return INSTANCE;
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference("");
    }

    /**
     * The file that holds the object at this path ("" for the root).
     */
    @NonNull
    static File fileOf(@NonNull final String path) {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            dir = System.getenv(DIR_ENV);
        }
        final File root = dir != null && !dir.isEmpty()
                ? new File(dir)
                : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        return path.isEmpty() ? root : new File(root, path);
    }
}
