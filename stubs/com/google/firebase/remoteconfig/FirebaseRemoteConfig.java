/*
 * Small working replacement of Firebase Remote Config's FirebaseRemoteConfig (firebase-config is
 * not served, and its values come from Google's servers).
 *
 * Defaults come from the XML resource given to setDefaultsAsync(int), laid out as Firebase's:
 * <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>. The fetched values
 * come from a local file that a setting names: the system property "firebase.remoteconfig.file",
 * or else the environment variable FIREBASE_REMOTECONFIG_FILE. A file whose name ends in
 * ".properties" is read as Java properties, any other as one JSON object of key/value pairs.
 * fetch() reads it (no file set: nothing fetched), activate() makes the fetched values the active
 * ones. All calls are done when they return.
 *
 * A get call answers the active value, else the default, else Firebase's static default ("", 0,
 * false). A value that is no number or boolean falls through in the same order, as in Firebase.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

public class FirebaseRemoteConfig {

    /** System property naming the file of fetched values. */
    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";
    /** Environment variable naming the file of fetched values, when the property is not set. */
    public static final String FILE_ENV = "FIREBASE_REMOTECONFIG_FILE";

    private static final List<String> TRUE_VALUES = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static final List<String> FALSE_VALUES = Arrays.asList("0", "false", "f", "no", "n", "off", "");

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    @Nullable
    private Map<String, String> fetched;
    /**
     * Starts empty in each process; Firebase keeps activated values on disk across launches.
     */
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    @NonNull
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * There is one config, whatever the app.
     */
    @NonNull
    public static FirebaseRemoteConfig getInstance(@NonNull final FirebaseApp app) {
        return INSTANCE;
    }

    @Nullable
    private static Long parseLong(@Nullable final String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @NonNull
    private static Map<String, String> readFile(@NonNull final String name) throws IOException, JSONException {
        final Map<String, String> values = new HashMap<>();
        if (name.endsWith(".properties")) {
            final Properties properties = new Properties();
            try (Reader reader = new InputStreamReader(new FileInputStream(name), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            for (final String key : properties.stringPropertyNames()) {
                values.put(key, properties.getProperty(key));
            }
        } else {
            final JSONObject json = new JSONObject(
                    new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8));
            for (final Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                values.put(key, String.valueOf(json.get(key)));
            }
        }
        return values;
    }

    /**
     * True when fetched values were made active, false when there were none new to activate.
     */
    @NonNull
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    /**
     * Reads the file the setting names. A file that cannot be read fails the task; no setting
     * fetches nothing.
     */
    @NonNull
    public Task<Void> fetch() {
        String name = System.getProperty(FILE_PROPERTY);
        if (name == null || name.isEmpty()) {
            name = System.getenv(FILE_ENV);
        }
        if (name == null || name.isEmpty()) {
            return Tasks.forResult(null);
        }
        try {
            final Map<String, String> values = readFile(name);
            synchronized (this) {
                fetched = values;
            }
            return Tasks.forResult(null);
        } catch (IOException | JSONException e) {
            return Tasks.forException(new IOException("Cannot read remote config file " + name, e));
        }
    }

    public boolean getBoolean(@NonNull final String key) {
        for (final String value : valuesOf(key)) {
            if (value != null) {
                final String lower = value.trim().toLowerCase(Locale.ROOT);
                if (TRUE_VALUES.contains(lower)) {
                    return true;
                }
                if (FALSE_VALUES.contains(lower)) {
                    return false;
                }
            }
        }
        return false;
    }

    public long getLong(@NonNull final String key) {
        for (final String value : valuesOf(key)) {
            final Long number = parseLong(value);
            if (number != null) {
                return number;
            }
        }
        return 0L;
    }

    @NonNull
    public String getString(@NonNull final String key) {
        for (final String value : valuesOf(key)) {
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    /**
     * Taken and not used: a local file has no fetch interval to keep.
     */
    @NonNull
    public Task<Void> setConfigSettingsAsync(@NonNull final FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Replaces the defaults with the entries of the XML resource. As in Firebase, an unreadable
     * resource is logged and leaves what was read of it.
     */
    @NonNull
    public Task<Void> setDefaultsAsync(@XmlRes final int resourceId) {
        final Map<String, String> values = new HashMap<>();
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext()
                .getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            values.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
            }
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Timber.e(e, "Cannot read the remote config defaults");
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(values);
        }
        return Tasks.forResult(null);
    }

    /**
     * The active value, then the default (either may be null).
     */
    @NonNull
    private synchronized String[] valuesOf(@NonNull final String key) {
        return new String[]{active.get(key), defaults.get(key)};
    }
}
