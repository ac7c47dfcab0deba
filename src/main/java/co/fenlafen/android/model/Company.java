/*
 * A company record with an owner, the owner's pending assignment contacts, email domains and
 * settings. Its equality and hash code depend only on id.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@IgnoreExtraProperties
public class Company implements HasId {

    /**
     * String constants that spell the property names, so that database keys can be referenced
     * without literal typos.
     */
    public static final class Fields {
        public static final String domains = "domains";
        public static final String id = "id";
        public static final String ownerAssignment = "ownerAssignment";
        public static final String ownerId = "ownerId";
        public static final String settings = "settings";
        public static final String user = "user";
    }

    @Data
    @NoArgsConstructor
    public static class OwnerAssignment {

        private String email;

        private String phone;

        /**
         * The no-argument constructor from Lombok is still there for Firebase deserialisation.
         */
        public OwnerAssignment(
                String email,
                String phone
        ) {
            this.email = email;
            this.phone = phone;
        }

    }

    @EqualsAndHashCode.Include
    private String id;

    private String ownerId;

    private OwnerAssignment ownerAssignment;

    private User user;

    private List<String> domains;

    private CompanySettings settings;

}
