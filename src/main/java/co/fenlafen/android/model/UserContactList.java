package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A named list of the user's contacts that a bounty can be sent to as a whole. The id is the
 * node key, set when the list is read.
 */
@Data
@NoArgsConstructor
@IgnoreExtraProperties
public class UserContactList implements HasId {

    /**
     * Excluded so the key is never written back as a field. The reader fills it from the node key.
     */
    @Exclude
    private String id;

    private String name;

    /**
     * Number of contacts on the list; it picks the plural form in the send dialogs.
     */
    private int count;
}
