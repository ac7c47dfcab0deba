/*
 * Small working replacement of Firebase Realtime Database's ServerValue (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/**
 * Placeholders that a write replaces with a value of its own.
 */
public class ServerValue {

    /**
     * Becomes the time of the write, in milliseconds since the epoch.
     */
    public static final Map<String, String> TIMESTAMP =
            Collections.singletonMap(".sv", "timestamp");
}
