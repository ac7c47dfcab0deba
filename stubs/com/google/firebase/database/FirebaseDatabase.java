/*
 * Small working replacement of Firebase's Realtime Database (FirebaseDatabase and the classes
 * beside it): one JSON tree held in this process, with Firebase's writes, queries and listeners.
 *
 * Setting: the system property "firebase.database.file", or else the environment variable
 * FIREBASE_DATABASE_FILE, names the JSON file that holds the data. It is read at first use (and
 * again by reset()) and written back after each change. The layout is that of a Firebase export:
 * plain JSON, with a priority under ".priority" (and a leaf that has one as {".value": v,
 * ".priority": p}). Without the setting the tree starts empty and lives only in memory.
 *
 * Hook: FirebaseDatabase.reset() drops every listener and reloads the tree from the setting, for
 * tests and for the backend stand-in. References made before it stay usable.
 *
 * Listeners get their events on the Android main thread, posted after the write, as Firebase
 * does; ".info/connected" is always true. Nothing leaves the process.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import timber.log.Timber;

public class FirebaseDatabase {

    /** System property naming the database file. */
    public static final String FILE_PROPERTY = "firebase.database.file";
    /** Environment variable naming the database file, when the system property is not set. */
    public static final String FILE_ENV = "FIREBASE_DATABASE_FILE";

    private static final Map<String, Object> INFO = Collections.singletonMap("connected", true);
    private static final ObjectMapper JSON = new ObjectMapper()
            .enable(SerializationFeature.INDENT_OUTPUT)
            .enable(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS);

    private static FirebaseDatabase instance;

    private final Object lock = new Object();
    private final List<Registration> registrations = new ArrayList<>();
    private File file;
    private Object root;

    private FirebaseDatabase() {
        load();
    }

    @NonNull
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * There is one database, whatever the app.
     */
    @NonNull
    public static FirebaseDatabase getInstance(@NonNull final FirebaseApp app) {
        // This stub ignores the app argument and returns the one database, unlike Firebase, which
        // keeps a separate database instance for each app.
        return getInstance();
    }

    /**
     * Removes every listener and reads the tree again from the file the setting names now (or
     * starts it empty without one).
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance.load();
        }
    }

    @NonNull
    public DatabaseReference getReference(@NonNull final String path) {
        // This stub does not check the path, unlike Firebase, which throws DatabaseException for a
        // path with characters such as '#', '$', '[' or ']'.
        return new DatabaseReference(this, NodeUtil.parsePath(path));
    }

    /**
     * The data is always kept: in the file when the setting names one, else in memory.
     */
    public void setPersistenceEnabled(final boolean enabled) {
    }

    private void load() {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            path = System.getenv(FILE_ENV);
        }
        final File newFile = path == null || path.isEmpty() ? null : new File(path);
        Object newRoot = null;
        if (newFile != null && newFile.length() > 0) {
            try {
                newRoot = NodeUtil.normalize(JSON.readValue(newFile, Object.class),
                        System.currentTimeMillis());
            } catch (final IOException e) {
                throw new DatabaseException("Cannot read the database file " + newFile, e);
            }
        }
        synchronized (lock) {
            for (final Registration registration : registrations) {
                registration.removed = true;
            }
            registrations.clear();
            file = newFile;
            root = newRoot;
        }
        Timber.i("Database %s", file != null ? "in " + file : "in memory");
    }

    private void save() {
        if (file == null) {
            return;
        }
        try {
            final File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                Files.createDirectories(dir.toPath());
            }
            final File temp = new File(dir, file.getName() + ".tmp");
            JSON.writeValue(temp, root != null ? root : Collections.emptyMap());
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (final IOException e) {
            Timber.e(e, "Cannot write the database file %s", file);
        }
    }

    private Object read(final List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            return NodeUtil.getAt(INFO, path.subList(1, path.size()));
        }
        return NodeUtil.getAt(root, path);
    }

    // ---- writes ----

    void write(final DatabaseReference ref, final Object value, final Object priority,
            final boolean withPriority) {
        final long now = System.currentTimeMillis();
        Object node = NodeUtil.normalize(ClassMapper.serialize(value), now);
        if (withPriority) {
            node = NodeUtil.withPriority(node,
                    NodeUtil.normalize(ClassMapper.serialize(priority), now));
        }
        apply(Collections.singletonList(new AbstractMap.SimpleEntry<>(ref.path, node)));
    }

    void writePriority(final DatabaseReference ref, final Object priority) {
        final Object node = NodeUtil.normalize(ClassMapper.serialize(priority),
                System.currentTimeMillis());
        synchronized (lock) {
            apply(Collections.singletonList(new AbstractMap.SimpleEntry<>(ref.path,
                    NodeUtil.withPriority(read(ref.path), node))));
        }
    }

    void update(final DatabaseReference ref, final Map<String, Object> update) {
        final long now = System.currentTimeMillis();
        final List<Map.Entry<List<String>, Object>> changes = new ArrayList<>();
        for (final Map.Entry<String, Object> entry : update.entrySet()) {
            final List<String> path = new ArrayList<>(ref.path);
            // This stub does not reject keys that overlap, unlike Firebase's updateChildren, which
            // throws when one path in the update is an ancestor of another.
            path.addAll(NodeUtil.parsePath(entry.getKey()));
            changes.add(new AbstractMap.SimpleEntry<>(path,
                    NodeUtil.normalize(ClassMapper.serialize(entry.getValue()), now)));
        }
        apply(changes);
    }

    /**
     * Puts each node at its path as one change, saves the file and sends the events it causes.
     */
    private void apply(final List<Map.Entry<List<String>, Object>> changes) {
        final List<Event> events = new ArrayList<>();
        synchronized (lock) {
            for (final Map.Entry<List<String>, Object> change : changes) {
                root = NodeUtil.setAt(root, change.getKey(), 0, change.getValue());
            }
            save();
            for (final Registration registration : registrations) {
                if (registration.once) {
                    continue;
                }
                for (final Map.Entry<List<String>, Object> change : changes) {
                    if (NodeUtil.related(registration.query.path, change.getKey())) {
                        events.addAll(events(registration));
                        break;
                    }
                }
            }
            post(events);
        }
    }

    // ---- listeners ----

    DataSnapshot snapshot(final Query query) {
        synchronized (lock) {
            final View view = view(query);
            return new DataSnapshot(query.getRef(), view.node,
                    new ArrayList<>(view.children.keySet()));
        }
    }

    void addListener(final Query query, final Object listener, final boolean child,
            final boolean once) {
        final Registration registration = new Registration(query, listener, child, once);
        synchronized (lock) {
            registrations.add(registration);
            post(events(registration));
        }
    }

    /**
     * Removes the listener from the query, or from every query at the location when called on a
     * plain location.
     */
    void removeListener(final Query query, final Object listener, final boolean child) {
        final String spec = query.spec();
        final boolean allQueries = spec.equals(query.getRef().spec());
        final Set<String> done = new HashSet<>();
        synchronized (lock) {
            for (final Registration registration : new ArrayList<>(registrations)) {
                if (registration.listener == listener && registration.child == child
                        && registration.query.path.equals(query.path)
                        && (allQueries || registration.spec.equals(spec))
                        && done.add(registration.spec)) {
                    registration.removed = true;
                    registrations.remove(registration);
                }
            }
        }
    }

    private View view(final Query query) {
        final Object full = read(query.path);
        final Map<String, Object> children = query.view(full);
        final Object node = !query.isFiltered() ? full : children.isEmpty() ? null : children;
        return new View(node, children);
    }

    /**
     * The events of one registration since its last view, in Firebase's order: removed, added,
     * moved and changed children, then the value.
     */
    private List<Event> events(final Registration registration) {
        final Query query = registration.query;
        final DatabaseReference ref = query.getRef();
        final View view = view(query);
        final View last = registration.last;
        registration.last = view;
        final List<Event> events = new ArrayList<>();
        if (!registration.child) {
            if (last == null || !Objects.equals(last.node, view.node)) {
                final DataSnapshot snapshot = new DataSnapshot(ref, view.node,
                        new ArrayList<>(view.children.keySet()));
                final ValueEventListener listener = (ValueEventListener) registration.listener;
                events.add(new Event(registration, Event.VALUE,
                        () -> listener.onDataChange(snapshot)));
            }
            return events;
        }
        final ChildEventListener listener = (ChildEventListener) registration.listener;
        final Map<String, Object> before = last != null ? last.children : Collections.emptyMap();
        for (final Map.Entry<String, Object> entry : before.entrySet()) {
            if (!view.children.containsKey(entry.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()),
                        entry.getValue(), null);
                events.add(new Event(registration, Event.REMOVED,
                        () -> listener.onChildRemoved(snapshot)));
            }
        }
        String previous = null;
        for (final Map.Entry<String, Object> entry : view.children.entrySet()) {
            final String key = entry.getKey();
            final String previousKey = previous;
            previous = key;
            final DataSnapshot snapshot = new DataSnapshot(ref.child(key), entry.getValue(), null);
            final Object old = before.get(key);
            if (old == null) {
                events.add(new Event(registration, Event.ADDED,
                        () -> listener.onChildAdded(snapshot, previousKey)));
            } else if (!old.equals(entry.getValue())) {
                if (!Objects.equals(query.indexValue(old), query.indexValue(entry.getValue()))) {
                    events.add(new Event(registration, Event.MOVED,
                            () -> listener.onChildMoved(snapshot, previousKey)));
                }
                events.add(new Event(registration, Event.CHANGED,
                        () -> listener.onChildChanged(snapshot, previousKey)));
            }
        }
        return events;
    }

    /**
     * Runs the events on the main thread, grouped by query and by kind as Firebase raises them,
     * skipping listeners removed in the meantime. Called under the lock, so events keep the order
     * of the writes.
     */
    private void post(final List<Event> events) {
        if (events.isEmpty()) {
            return;
        }
        final Map<String, List<Event>> byQuery = new LinkedHashMap<>();
        for (final Event event : events) {
            byQuery.computeIfAbsent(event.registration.spec, k -> new ArrayList<>()).add(event);
        }
        final List<Event> ordered = new ArrayList<>();
        for (final List<Event> group : byQuery.values()) {
            group.sort((a, b) -> Integer.compare(a.kind, b.kind));
            ordered.addAll(group);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (final Event event : ordered) {
                final Registration registration = event.registration;
                if (registration.once) {
                    synchronized (lock) {
                        registrations.remove(registration);
                    }
                }
                if (!registration.removed) {
                    registration.removed = registration.once;
                    event.callback.run();
                }
            }
        });
    }

    /**
     * What a query saw: its node (only the selected children for a filtered query) and its
     * children in query order.
     */
    private static final class View {

        final Object node;
        final Map<String, Object> children;

        View(final Object node, final Map<String, Object> children) {
            this.node = node;
            this.children = children;
        }
    }

    private static final class Registration {

        final Query query;
        final String spec;
        final Object listener;
        final boolean child;
        final boolean once;
        View last;
        volatile boolean removed;

        Registration(final Query query, final Object listener, final boolean child,
                final boolean once) {
            this.query = query;
            this.spec = query.spec();
            this.listener = listener;
            this.child = child;
            this.once = once;
        }
    }

    private static final class Event {

        static final int REMOVED = 0;
        static final int ADDED = 1;
        static final int MOVED = 2;
        static final int CHANGED = 3;
        static final int VALUE = 4;

        final Registration registration;
        final int kind;
        final Runnable callback;

        Event(final Registration registration, final int kind, final Runnable callback) {
            this.registration = registration;
            this.kind = kind;
            this.callback = callback;
        }
    }
}
