/*
 * Shows a preference whose dialog lists notification priority choices as two-line radio rows and
 * stores the chosen value as a string. The constructor builds the entries from three string-array
 * resources and picks the starting entry from the user's saved maximum notification priority. A
 * row tap marks the row, then after a short delay acts as a positive click and closes the dialog.
 * Closing the dialog then hands the marked entry's value to setValue, which persists it. The
 * current entry, the marked row index and the summary text have to be kept in step by every path
 * that changes one of them.
 */
package co.fenlafen.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NotificationsPreference extends DialogPreference {

    /**
     * Fallback index used when there is no saved priority or no entry matches a value, so the
     * entry list must hold at least four entries.
     */
    private static final int DEFAULT_INDEX = 3;

    /**
     * Filled once in the constructor and never changed afterwards, so list positions are stable
     * and dialog rows map straight to them.
     */
    private final List<Entry> mEntries = new ArrayList<>();
    /**
     * The entry whose value is currently stored.
     */
    private Entry mEntry;
    /**
     * Stays false until the first setValue call, so that first call always persists even when the
     * value is unchanged.
     */
    private boolean mValueSet;
    /**
     * Row marked in the dialog: it drives which radio button is checked and which value
     * onDialogClosed saves.
     */
    private int mClickedDialogEntryIndex;

    public NotificationsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indices 0, 1 and 2 are read in declaration order as the resource ids of the
        // display-name, value and subtitle arrays.
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.NotificationsPreference);

        String[] displayNames = context.getResources().getStringArray(ta.getResourceId(0, 0));
        String[] values = context.getResources().getStringArray(ta.getResourceId(1, 0));
        String[] subtitles = context.getResources().getStringArray(ta.getResourceId(2, 0));

        // The values array sets the entry count; a shorter names or subtitles array leaves the
        // extra entries with null name or subtitle.
        for (int i = 0; i < values.length; i++) {
            String displayName = (i < displayNames.length) ? displayNames[i].toString() : null;
            String subtitle = (i < subtitles.length) ? subtitles[i].toString() : null;
            mEntries.add(new Entry(values[i].toString(), displayName, subtitle));
        }

        Integer priority = Services.get().getUserService().getSettings().getMaxNotificationPriority();
        // A saved priority of 5 is looked up as the string "5"; if no entry has that value,
        // findIndexOfValue also returns the default index.
        int index = priority != null ? findIndexOfValue(Integer.toString(priority)) : DEFAULT_INDEX;

        Timber.i("NotificationsPreference priority settings=%s index=%s", priority, index);
        mEntry = mEntries.get(index);

        // Starts the dialog with the current entry's row marked and shows its name as the summary.
        mClickedDialogEntryIndex = getValueIndex();
        setSummaryByIndex(mClickedDialogEntryIndex);

        // The resource ids have already been read, so the typed array can be released here.
        ta.recycle();

        setDialogLayoutResource(R.layout.notifications_dialog_layout);
    }

    /**
     * Scans from the end, so if two entries share a value the later one wins; a null or unmatched
     * value gives the default index rather than -1.
     */
    private int findIndexOfValue(String value) {
        if (value != null) {
            for (int i = mEntries.size() - 1; i >= 0; i--) {
                if (mEntries.get(i).value.equals(value)) {
                    return i;
                }
            }
        }
        return DEFAULT_INDEX;
    }

    private int getValueIndex() {
        return findIndexOfValue(mEntry.value);
    }

    private void setSummaryByIndex(int index) {
        String name = mEntries.get(index).name;
        Timber.i("NotificationsPreference setSummaryByIndex -> %s", name);
        setSummary(name);
    }

    /**
     * Returns the stored entry's value, which may differ from the persisted string if setValue
     * received a value that no entry has.
     */
    public String getValue() {
        return mEntry.value;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        ListView listView = view.findViewById(R.id.notifications_list_view);

        String[] displayNames = new String[mEntries.size()];
        for (int i = 0; i < mEntries.size(); i++) {
            displayNames[i] = mEntries.get(i).name;
        }

        // Selecting a row confirms the choice and closes the dialog
        TwoLinesListAdapter adapter = new TwoLinesListAdapter(getContext(), displayNames,
                (parent, view1, position, id) -> {
                    // The click is posted with a delay, so the dialog may already be gone when it
                    // runs.
                    if (getDialog() == null) {
                        return;
                    }
                    setSummaryByIndex(position);
                    // Records a positive click so that dismissing the dialog calls
                    // onDialogClosed(true), which saves the marked entry.
                    onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                    getDialog().dismiss();
                });
        listView.setAdapter(adapter);
    }

    @Override
    protected View onCreateDialogView() {
        return super.onCreateDialogView();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Uses the row marked by the adapter's click handler, not the position passed to the item
        // listener.
        if (positiveResult && mClickedDialogEntryIndex >= 0) {
            String value = mEntries.get(mClickedDialogEntryIndex).value;
            // A change listener returning false rejects the value, leaving the stored entry and
            // persisted string unchanged.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Removes the OK button; a row tap is the only way to confirm a choice.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The framework-supplied default is only logged; the entry chosen in the constructor
        // serves as the default instead.
        Timber.i("NotificationsPreference onSetInitialValue -> %s %s %s", restoreValue, defaultValue, mEntry.value);
        // When restoring, the current entry's value is the fallback if nothing has been persisted
        // yet.
        setValue(restoreValue ? getPersistedString(mEntry.value) : mEntry.value);
        // Marks the restored entry's row and refreshes the summary so the dialog and the summary
        // match the stored value.
        mClickedDialogEntryIndex = getValueIndex();
        if (mClickedDialogEntryIndex >= 0 && mClickedDialogEntryIndex < mEntries.size()) {
            setSummaryByIndex(mClickedDialogEntryIndex);
        }
    }

    @Override
    protected boolean persistString(String value) {
        boolean rv = super.persistString(value);
        Timber.i("NotificationsPreference persistString %s -> %s", value, rv);
        return rv;
    }

    public void setValue(String value) {
        // TextUtils.equals treats two nulls as equal and a null and a string as different.
        final boolean changed = !TextUtils.equals(mEntry.value, value);
        if (changed || !mValueSet) {
            // An unknown value selects the default entry, but the string passed in is what gets
            // persisted.
            mEntry = mEntries.get(findIndexOfValue(value));
            mValueSet = true;
            persistString(value);
            if (changed) {
                // Only an actual change triggers notifyChanged; the first call with an unchanged
                // value persists silently.
                notifyChanged();
            }
        }
    }

    /**
     * Holds one choice: the stored value, its display name and its subtitle; all three may be null
     * except the value from the values array.
     */
    public static class Entry {
        private final String value;
        private final String name;
        private final String subtitle;

        public Entry(String value, String name, String subtitle) {
            this.value = value;
            this.name = name;
            this.subtitle = subtitle;
        }

        /**
         * Lets equals stay symmetric with subclasses: both sides must accept each other's type.
         */
        protected boolean canEqual(Object other) {
            return other instanceof Entry;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Entry)) {
                return false;
            }
            Entry other = (Entry) o;
            if (!other.canEqual((Object) this)) {
                return false;
            }
            String this$value = getValue();
            String other$value = other.getValue();
            // Fields are compared null-safely: two nulls match, one null and one non-null do not.
            if (this$value == null ? other$value != null : !this$value.equals(other$value)) {
                return false;
            }
            String this$name = getName();
            String other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name)) {
                return false;
            }
            String this$subtitle = getSubtitle();
            String other$subtitle = other.getSubtitle();
            return this$subtitle == null ? other$subtitle == null : this$subtitle.equals(other$subtitle);
        }

        public String getName() {
            return name;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // Each field is folded in with multiplier 59 and 43 stands in for null; with all three
            // fields null the hash is ((1*59+43)*59+43)*59+43 = 357642.
            int result = 1;
            String $value = getValue();
            result = result * 59 + ($value == null ? 43 : $value.hashCode());
            String $name = getName();
            result = result * 59 + ($name == null ? 43 : $name.hashCode());
            String $subtitle = getSubtitle();
            result = result * 59 + ($subtitle == null ? 43 : $subtitle.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "NotificationsPreference.Entry(value=" + getValue() + ", name=" + getName() + ", subtitle=" + getSubtitle() + ")";
        }
    }

    /**
     * Rows are bound from the enclosing preference's entries and marked row, so the adapter reads
     * shared state rather than keeping its own copy.
     */
    private class TwoLinesListAdapter extends ArrayAdapter<String> {
        private final AdapterView.OnItemClickListener mOnItemClickListener;
        /**
         * Posts the delayed confirmation to the main thread, where dialog and view calls must run.
         */
        private final Handler uiHandler = new Handler(Looper.getMainLooper());

        TwoLinesListAdapter(@NonNull Context context, @NonNull String[] titles, AdapterView.OnItemClickListener onItemClickListener) {
            super(context, R.layout.two_lines_list_preference_row, titles);
            mOnItemClickListener = onItemClickListener;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled row already carries its ViewHolder in its tag, so the findViewById
            // lookups run only when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.two_lines_list_preference_row, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.two_lines_title);
                holder.subTitle = convertView.findViewById(R.id.two_lines_subtitle);
                holder.selectedIndicator = convertView.findViewById(R.id.two_lines_selector);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NotificationsPreference.Entry entry = mEntries.get(position);

            holder.title.setText(entry.name);
            holder.subTitle.setText(entry.subtitle);
            // Exactly one row shows as checked: the one matching the marked index, or none if the
            // index is out of range.
            holder.selectedIndicator.setChecked(position == mClickedDialogEntryIndex);

            ViewUtils.letTouchPass(holder.selectedIndicator);

            View view = convertView;
            // The listener is set on the whole row, replacing any listener a recycled row carried
            // from an earlier position.
            view.setOnClickListener(v -> {
                mClickedDialogEntryIndex = position;
                // Redraws all rows so the radio button moves to the tapped row before the dialog
                // closes.
                notifyDataSetChanged();
                // The 100 ms delay lets the user see the new selection; the item listener gets a
                // null parent and the position as the id.
                uiHandler.postDelayed(() -> mOnItemClickListener.onItemClick(null, view, position, position), 100);
            });

            return convertView;
        }
    }

    /**
     * Caches a row's three child views so binding a recycled row skips view lookups.
     */
    static class ViewHolder {
        TextView title;
        TextView subTitle;
        RadioButton selectedIndicator;
    }
}
