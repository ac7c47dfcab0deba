/*
 * Keeps a preference screen and the user's server-side preferences in step, in both directions.
 * While the activity is resumed, local edits reach onSharedPreferenceChanged, which rewrites that
 * item's summary and saves its stored value through the user service. Server snapshots reach
 * valueEventListener, which writes each child into the matching widget and then rewrites its
 * summary. Every summary is built from a template, the summary text first seen for that key,
 * filled with the widget's display text. PreferenceData carries each widget's stored value and its
 * display text between these steps.
 */
package co.fenlafen.android.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.NotificationsPreference;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.ObjectUtil;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@SuppressWarnings("deprecation")
public class SettingsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created in onCreate; every preference lookup and the shared preferences come from its
     * preference screen.
     */
    private PrefsFragment fragment;
    /**
     * The current user's data node; its listener is attached in onResume and removed in onPause,
     * so server updates only arrive while the screen is in front.
     */
    private DatabaseReference prefRef;
    /** The format template of each summary, as first shown, by preference key. */
    private final Map<String, String> summaryTemplates = new HashMap<>();

    /**
     * Each snapshot is applied child by child; a child whose key matches no preference on the
     * screen is dropped by refreshPreference.
     */
    private final ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            Timber.w("Can't read prefs from server: %s", databaseError.getMessage());
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            Timber.i("Got snapshot: %s", dataSnapshot);
            for (DataSnapshot entry : dataSnapshot.getChildren()) {
                applyServerPreference(SettingsActivity.this, entry.getKey(), entry.getValue());
            }
        }
    };

    static void applyServerPreference(SettingsActivity target, String key, Object value) {
        target.refreshPreference(key, value);
    }

    /**
     * Returns the value to save and the text to show, or null for a null preference or a type not
     * listed here. A list shows its selected entry, not its value; a multi-select with values
     * {"a","b"} and entries "Alpha","Beta" gives value "a,b" and display "Alpha, Beta", joined in
     * the set's iteration order, and a value with no entry is left out of the display only.
     */
    private PreferenceData getPreferenceData(Preference p) {
        if (p == null) {
            return null;
        }

        if (p instanceof NotificationsPreference) {
            final NotificationsPreference np = (NotificationsPreference) p;
            return new PreferenceData(np.getValue(), MiscStringUtils.toString(np.getValue()));
        } else if (p instanceof ListPreference) {
            final ListPreference lp = (ListPreference) p;
            return new PreferenceData(lp.getValue(), MiscStringUtils.toString(lp.getEntry()));
        } else if (p instanceof EditTextPreference) {
            final EditTextPreference ep = (EditTextPreference) p;
            final String epText = MiscStringUtils.toString(ep.getText());
            return new PreferenceData(epText, epText);
        } else if (p instanceof MultiSelectListPreference) {
            MultiSelectListPreference mlp = (MultiSelectListPreference) p;
            List<String> values = new ArrayList<>();
            for (String value : mlp.getValues()) {
                int i = mlp.findIndexOfValue(value);
                if (i >= 0) {
                    values.add(mlp.getEntries()[i].toString());
                }
            }
            return new PreferenceData(TextUtils.join(",", mlp.getValues()), TextUtils.join(", ", values));
        } else if (p instanceof PhoneNumberPreference) {
            final String pn = ((PhoneNumberPreference) p).getPhoneNumber();
            return new PreferenceData(pn, pn);
        }

        return null;
    }

    private PreferenceData getPreferenceDefault(String key) {
        return null;
    }

    private void initPreferences() {
        Timber.i("initPreferences");
        updatePreferenceSummary(fragment.getPreferenceScreen());
    }

    /**
     * An empty key is not saved; null data saves null. Only the stored value is sent, never the
     * display text.
     */
    private void persistPreference(String key, PreferenceData data) {
        Timber.i("persistPreference: %s=%s", key, data);

        if (TextUtils.isEmpty(key)) {
            return;
        }

        Services.get().getUserService().savePreference(key, data != null ? MiscStringUtils.toString(data.getValue()) : null);
    }

    /**
     * Writes a server value into the widget with the same key, then rewrites its summary. Setting
     * a widget's value goes through Android's preference storage, so a changed value can also
     * reach onSharedPreferenceChanged while that listener is registered.
     */
    private void refreshPreference(String key, Object value) {
        Preference p = fragment.findPreference(key);
        if (p == null) {
            return;
        }

        Timber.i("Refreshing %s <= %s :: %s", key, value, p);

        if (p instanceof ListPreference) {
            Timber.i("Refreshing list");
            ListPreference lp = (ListPreference) p;
            // A null value leaves the list's selection as it is, while an edit text is cleared to
            // empty below.
            if (value != null) {
                lp.setValue(value.toString());
            }
        } else if (p instanceof EditTextPreference) {
            Timber.i("Refreshing edit");
            EditTextPreference ep = (EditTextPreference) p;
            ep.setText(value != null ? value.toString() : "");
        } else if (p instanceof MultiSelectListPreference) {
            Timber.i("Refreshing multi-list");

            MultiSelectListPreference mle = (MultiSelectListPreference) p;
            final Set<String> values = new HashSet<>();
            if (value != null) {
                // "a,b" becomes {"a","b"}, duplicates collapse in the set, and null gives an empty
                // selection.
                values.addAll(Arrays.asList(value.toString().split(",")));
            }
            mle.setValues(values);
        } else if (p instanceof PhoneNumberPreference) {
            Timber.i("Refreshing phone");

            ((PhoneNumberPreference) p).setPhoneNumber(MiscStringUtils.toString(value));
        } else {
            // The widget is left unchanged, but its summary is still rewritten below.
            Timber.e("Unknown pref type: %s", p);
        }

        updatePreferenceSummary(p);
    }

    /**
     * Groups are walked depth first so every leaf preference under them gets its summary; groups
     * themselves get none.
     */
    private void updatePreferenceSummary(Preference p) {
        Timber.i("updatePreferenceSummary: %s", p);

        if (p == null) {
            return;
        }

        if (p instanceof PreferenceGroup) {
            PreferenceGroup pg = (PreferenceGroup) p;
            for (int i = 0; i < pg.getPreferenceCount(); ++i) {
                final Preference child = pg.getPreference(i);
                Timber.i("recursing in: %s", child);
                updatePreferenceSummary(child);
            }
        } else {
            final PreferenceData data = getPreferenceData(p);
            updateSummary(p, data);
        }
    }

    /**
     * The summary as first shown is the template, kept by key: it must be non-null and is
     * overwritten with the formatted text.
     */
    private void updateSummary(final Preference p, final PreferenceData pValue) {
        PreferenceData value = pValue;
        final String key = p.getKey();
        Timber.i("updateSummary: %s=%s", key, value);

        final String template = summaryTemplates.computeIfAbsent(key, k -> p.getSummary().toString());
        final CharSequence displayvalue;
        // With no data or a null stored value, the default lookup replaces value; only when that
        // is also null does displayvalue become null, which shows as the not-set text below.
        if ((value == null || value.getValue() == null) && (value = getPreferenceDefault(p.getKey())) == null) {
            displayvalue = null;
        } else {
            displayvalue = value.getDisplay();
        }

        String summary = null;
        // These two keys' summaries hold no format argument: the not-set text, or else the text
        // after the colon, is replaced.
        if ("countryCode".equals(key) || "city".equals(key)) {
            // If the template holds the not-set text, that text is swapped for the display value,
            // e.g. "City: <not-set text>" with display "Paris" becomes "City: Paris"; an empty
            // display puts the not-set text back.
            if (template.contains(getString(R.string.settings_not_set))) {
                final String value2 = StringUtils.isEmpty(displayvalue) ? getString(R.string.settings_not_set) : displayvalue.toString();
                final String notSet = getString(R.string.settings_not_set);
                summary = template.replace(notSet, value2);
            } else {
                // The text after "label: " stands for the value
                final String curSummary = template.substring(template.indexOf(":") + 2);
                // With template "City: London", curSummary is "London", and display "Paris" gives
                // "City: Paris". If that text has two characters or fewer, or already equals the
                // value, summary stays null and the format step below runs. With no colon, indexOf
                // gives -1, so the text from index 1 is used.
                final CharSequence value3 = ObjectUtil.firstNonNull(displayvalue, "");
                if (curSummary.length() > 2 && !curSummary.equals(value3.toString())) {
                    summary = template.replace(curSummary, value3.toString());
                }
            }
        }

        if (summary == null) {
            // A template such as "Language: %s" with display "English" gives "Language: English";
            // an empty display shows the not-set text, and a template without a format argument
            // comes back unchanged.
            summary = String.format(template, TextUtils.isEmpty(displayvalue) ? getString(R.string.settings_not_set) : displayvalue);
        }

        p.setSummary(summary);
    }

    /**
     * This no-argument version returns the store behind the fragment's preference screen, not a
     * file named by the caller.
     */
    public SharedPreferences getSharedPreferences() {
        return fragment.getPreferenceScreen().getSharedPreferences();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initActionBar(true, true);
        setScreenTitle(R.string.title_activity_settings);
        fragment = new PrefsFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_fragment_containers, fragment)
                .commit();
        prefRef = Services.get().getUserService().getMyUserDataRef();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        prefRef.removeEventListener(valueEventListener);
    }

    /**
     * The change listener is registered and local summaries are filled before the server listener
     * is attached, so summaries are already built when the first snapshot arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        initPreferences();
        prefRef.addValueEventListener(valueEventListener);
    }

    /**
     * Keys with no preference on the screen are logged and not saved.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Timber.i("onSharedPreferenceChanged: %s", key);

        final Preference p = fragment.findPreference(key);
        if (p != null) {
            updatePreferenceSummary(p);
            persistPreference(key, getPreferenceData(p));
        } else {
            Timber.w("Can't find a preference for %s", key);
        }
    }


    /**
     * Fills the screen from the preferences XML; the public no-argument constructor lets the
     * framework create the fragment again.
     */
    public static class PrefsFragment extends PreferenceFragment {
        public PrefsFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    /**
     * Lombok generates a constructor for both final fields, their getters, equals, hashCode and
     * the toString seen in the logs. value is what gets saved and display is what the summary
     * shows.
     */
    @Data
    static class PreferenceData {
        final String value;
        final String display;
    }
}
