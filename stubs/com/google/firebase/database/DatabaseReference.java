/*
 * Small working replacement of Firebase Realtime Database's DatabaseReference (see
 * FirebaseDatabase): a location of the in-process JSON tree, to read, write and listen to.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Writes take effect at once, are written to the database file and notify the listeners; the
 * returned tasks are already complete. References to the same path are equal, and toString gives
 * the path from the root ("/a/b").
 */
public class DatabaseReference extends Query {

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandomChars = new int[12];

    DatabaseReference(final FirebaseDatabase database, final List<String> path) {
        super(database, path);
    }

    @NonNull
    public DatabaseReference child(@NonNull final String pathString) {
        final List<String> childPath = new ArrayList<>(path);
        childPath.addAll(NodeUtil.parsePath(pathString));
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child with a new key: 8 characters of time, then 12 random ones, so keys sort in the
     * order they were made. Keys made in the same millisecond count up from the last one.
     */
    @NonNull
    public DatabaseReference push() {
        final char[] key = new char[20];
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            final boolean sameTime = now == lastPushTime;
            lastPushTime = now;
            for (int i = 7; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            if (!sameTime) {
                for (int i = 0; i < 12; i++) {
                    lastRandomChars[i] = RANDOM.nextInt(64);
                }
            } else {
                int i = 11;
                while (i >= 0 && lastRandomChars[i] == 63) {
                    lastRandomChars[i] = 0;
                    i--;
                }
                if (i >= 0) {
                    lastRandomChars[i]++;
                }
            }
            for (int i = 0; i < 12; i++) {
                key[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
            }
        }
        return child(new String(key));
    }

    /**
     * Replaces the data here, and its priority; null removes it.
     */
    @NonNull
    public Task<Void> setValue(@Nullable final Object value) {
        // Complete before it is returned; Firebase's task completes only once the server confirms
        // the write.
        database.write(this, value, null, false);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> setValue(@Nullable final Object value, @Nullable final Object priority) {
        database.write(this, value, priority, true);
        return Tasks.forResult(null);
    }

    /**
     * Sets the priority of the data here (a String, a number or null); no data, no priority.
     */
    @NonNull
    public Task<Void> setPriority(@Nullable final Object priority) {
        database.writePriority(this, priority);
        return Tasks.forResult(null);
    }

    /**
     * Sets each value at its path (relative to here, may contain '/') in one change.
     */
    @NonNull
    public Task<Void> updateChildren(@NonNull final Map<String, Object> update) {
        database.update(this, update);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    @NonNull
    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Nullable
    public DatabaseReference getParent() {
        return path.isEmpty() ? null
               : new DatabaseReference(database, path.subList(0, path.size() - 1));
    }

    @NonNull
    public DatabaseReference getRoot() {
        return new DatabaseReference(database, new ArrayList<>());
    }

    @NonNull
    @Override
    public DatabaseReference getRef() {
        return this;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof DatabaseReference
                && ((DatabaseReference) other).database == database
                && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return NodeUtil.joinPath(path);
    }
}
