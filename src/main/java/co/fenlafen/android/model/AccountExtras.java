/*
 * Holds an account's badges as a Lombok data class with generated accessors and field-name
 * constants.
 */
package co.fenlafen.android.model;

import lombok.Data;
import lombok.experimental.FieldNameConstants;

@FieldNameConstants
@Data
public class AccountExtras {
    private Badges badges;
}
