/*
 * Lets an object be dismissed or reactivated, with dismiss and reactivate returning the changed
 * field and its new value as a non-null FieldChange.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import java.util.Objects;

public interface Dismissible {
    boolean isDismissed();
    @NonNull
    FieldChange dismiss();
    @NonNull
    FieldChange reactivate();

    /**
     * Used by methods to return the field that has been updated
     */
    class FieldChange {
        @NonNull
        public final String field;
        @NonNull
        public final String value;
        public FieldChange(@NonNull String field, @NonNull String value) {
            // Throws NullPointerException with these messages on null input, so a FieldChange
            // never holds null.
            Objects.requireNonNull(field, "field is marked non-null but is null");
            Objects.requireNonNull(value, "value is marked non-null but is null");
            this.field = field;
            this.value = value;
        }
    }
}
