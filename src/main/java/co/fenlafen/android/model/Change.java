package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Old and new value of one edited field, sent to the server in the "changes" map of an update.
 * The keys match the ones of BountyChanges.Changes, so the server reads both the same way.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@IgnoreExtraProperties
public class Change {

    /**
     * Typed Object so any field can be recorded. Either side may be null.
     */
    private Object oldValue;

    private Object newValue;

    /**
     * Both keys are always present; a field that was cleared or newly set has a null on one side.
     */
    @Exclude
    public Map<String, Object> toMap() {
        // HashMap accepts null values, so a null side is still sent under its key.
        Map<String, Object> map = new HashMap<>();
        map.put("oldValue", oldValue);
        map.put("newValue", newValue);
        return map;
    }
}
