/*
 * Conversions between Firebase snapshots, model objects and plain data. The getValue overloads all
 * lead to one method that deserializes a snapshot, reports a null snapshot or a parse failure
 * through Analytics when asked, and then lets setKey fill the object's id from the snapshot key.
 * isInvalidKey and isOutboundBountyCollection inspect keys and paths, cloneObj and toMap use a
 * Gson JSON round trip, and listenForOutboundBountyStatsValue ties a counter listener to a
 * lifecycle.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Bulletin;
import co.fenlafen.android.model.Country;
import co.fenlafen.android.model.HasId;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.service.Analytics;
import co.fenlafen.android.service.Services;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataUtils {

    // copy obj to new object
    public static <T> T cloneObj(T obj, Class<T> typeOfClass) {
        if (obj == null) {
            return obj;
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(obj), typeOfClass);
    }

    @Nullable
    public static String getBountyDescription(@Nullable Bounty bounty) {
        if (bounty == null) {
            return "";
        }
        if (bounty.getTypeAsEnum().isSurveyType()) {
            Survey survey = bounty.getAsSurvey();
            return survey != null ? survey.getQuestion() : "";
        }
        return bounty.getDescription() != null ? bounty.getDescription().getText() : "";
    }

    public static List<Country> getListCountry(Context context) {
        // Pairs the two resource arrays by index, so the names and codes must be listed in the
        // same order.
        String[] countryNames = context.getResources().getStringArray(R.array.country_names);
        String[] countryCodes = context.getResources().getStringArray(R.array.country_codes);
        List<Country> countries = new ArrayList<>(countryNames.length);
        // Assumes country_codes is at least as long.
        for (int i = 0 ; i < countryNames.length; i++) {
            countries.add(new Country(countryNames[i], countryCodes[i]));
        }
        return countries;
    }

    public static <T> T getValue(DataSnapshot dataSnapshot, @NonNull Class<T> toClass) {
        // These overloads default to reporting errors and to no adapter class, which is only used
        // as a log field.
        return getValue(dataSnapshot, toClass, true);
    }

    public static <T> T getValue(DataSnapshot dataSnapshot, @NonNull Class<T> toClass, Class<?> adapterClass) {
        return getValue(dataSnapshot, toClass, adapterClass, true);
    }

    public static <T> T getValue(DataSnapshot dataSnapshot, @NonNull Class<T> toClass, boolean reportErrors) {
        return getValue(dataSnapshot, toClass, null, reportErrors);
    }

    /**
     * Returns null for a null snapshot or a DatabaseException while parsing, logging each case
     * when reportErrors is set; the parse failure log also carries the reference and the snapshot
     * text. A parsed object then gets its id from setKey.
     */
    public static <T> T getValue(DataSnapshot dataSnapshot, @NonNull Class<T> toClass, Class<?> adapterClass, boolean reportErrors) {
        if (dataSnapshot == null) {
            if (reportErrors) {
                Analytics.log(new NullPointerException(), "No data snapshot",
                    "model", toClass.getName(),
                    "adapter", adapterClass
                );
            }
            return null;
        }
        T result = null;
        try {
            result = dataSnapshot.getValue(toClass);
        }
        catch (DatabaseException exc) {
            if (reportErrors) {
                Analytics.log(exc, "Cannot parse data",
                    "model", toClass.getName(),
                    "adapter", adapterClass,
                    "ref", dataSnapshot.getRef(),
                    "snap", dataSnapshot.toString()
                );
            }
        }
        if (result != null) {
            setKey(dataSnapshot, result);
        }
        return result;
    }

    /**
     * Keys of child nodes that must not be used as object ids.
     */
    public static boolean isInvalidKey(String key) {
        // Example: "bounty", "bulletin" and "response" give true; null, "" and any other key give
        // false.
        return !TextUtils.isEmpty(key) && (
            key.equals("bounty") ||
            key.equals("bulletin") ||
            key.equals("response")
        );
    }

    /**
     * Walks from ref up through its parents to the root, where getParent returns null; any
     * ancestor or ref itself keyed "userSents" gives true, for example a reference at
     * users/u1/userSents/x.
     */
    public static boolean isOutboundBountyCollection(DatabaseReference ref) {
        DatabaseReference parent = ref;

        while(parent != null) {
            String key = parent.getKey();
            if (key != null && key.equals("userSents")) {
                return true;
            }
            parent = parent.getParent();
        }

        return false;
    }

    /**
     * Applies only to HasId instances. An id equal to a reserved key is cleared first, and an
     * empty id is then replaced by the snapshot key; a non-empty id is kept.
     */
    public static <T> void setKey(DataSnapshot dataSnapshot, @NonNull T instance) {
        final String key;
        if (instance instanceof HasId) {
            if (isInvalidKey(((HasId)instance).getId())) {
                ((HasId)instance).setId(null);
            }

            if (TextUtils.isEmpty(((HasId)instance).getId())) {
                key = dataSnapshot.getKey();

                Class instanceClass = instance.getClass();
                // When a Bounty, Bulletin or BountyResponse was read from a child named after its
                // kind, the id comes from the parent: a Bounty at abc/bounty gets id "abc".
                boolean isChildsKeyInstance = (instanceClass == Bounty.class && "bounty".equals(key)) ||
                    (instanceClass == Bulletin.class && "bulletin".equals(key)) ||
                    (instanceClass == BountyResponse.class && "response".equals(key));

                String finalKey = isChildsKeyInstance ?
                    dataSnapshot.getRef().getParent().getKey() :
                    key;

                    ((HasId)instance).setId(finalKey);
            }
        }
    }

    /**
     * Gson reads numbers into an untyped Map as doubles, so an int field of 5 comes back as 5.0; a
     * null instance gives null.
     */
    public static Map<String, Object> toMap(Object instance) {
        if (instance == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(instance), Map.class);
    }

    /**
     * Delivers a stats counter only while the owner is resumed: the listener is added on ON_RESUME
     * and removed on ON_PAUSE, so each resume reports the current value again.
     */
    public static void listenForOutboundBountyStatsValue(
            @NonNull LifecycleOwner lifecycleOwner,
            @NonNull String userKey,
            @NonNull BountyUtils.BountyStatsType statsType,
            @NonNull CountChangeListener countListener
    ) {

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                AppUtil.onFirebaseDataError("Cannot read current count", databaseError);
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Integer counter = dataSnapshot.getValue(Integer.class);
                // A missing value is reported as 0.
                countListener.onCountChange(counter != null ? counter : 0);
            }
        };
        final Query query = Services.get().getBountyService().getOutboundBountyStatsRef(userKey, statsType);
        lifecycleOwner.getLifecycle().addObserver(
            new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                private void onResume() {
                    query.addValueEventListener(valueEventListener);
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                private void onPause() {
                    query.removeEventListener(valueEventListener);
                }
            }
        );

    }
}
