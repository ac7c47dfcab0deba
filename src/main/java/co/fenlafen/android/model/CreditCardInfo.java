package co.fenlafen.android.model;

import java.time.LocalDate;

import lombok.Data;

/**
 * Lombok generates the accessors, equals, hashCode and toString.
 */
@Data
public class CreditCardInfo {
    /** Credit card number. */
    private String creditCardNo;
    /** Valid until date. */
    private LocalDate validUntil;
    /** Credit card holder. */
    private String holder;
}
