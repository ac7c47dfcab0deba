/*
 * Gathers tags into a map keyed by tag id, created only on the first add, either one tag at a time
 * or by merging another collection's map.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("SpellCheckingInspection")
@lombok.Data
@lombok.NoArgsConstructor
public class Tags {
    public static final Tags EMPTY = new Tags();

    private Map<String, Tag> tags;

    public Tags(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Exclude
    public void add(Tag tag) {
        if (tag == null) {
            return;
        }
        if (tags == null) {
            tags = new HashMap<>();
        }
        // A tag whose id is already present replaces the earlier entry.
        tags.put(tag.id, tag);
    }

    @Exclude
    public void add(Tags tags) {
        if (tags == null) {
            return;
        }
        if (tags.tags == null) {
            return;
        }
        if (this.tags == null) {
            // The other collection's map is taken as the same instance, so later adds through
            // either object change both.
            this.tags = tags.tags;
        } else {
            // On equal ids, the argument's entries overwrite existing ones.
            this.tags.putAll(tags.tags);
        }
    }

    @lombok.Data
    @lombok.AllArgsConstructor
    @lombok.NoArgsConstructor
    public static class Tag {
        private String id;
        private String displayName;

        public static final class Fields {
            public static final String id = "id";
            public static final String displayName = "displayName";
        }
    }

    public static final class Fields {
        public static final String tags = "tags";
    }
}
