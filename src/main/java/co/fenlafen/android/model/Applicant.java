/*
 * Plain data holder for an applicant's name, phone number and email, with constructors, accessors,
 * equality and toString generated by Lombok.
 */
package co.fenlafen.android.model;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@ToString
@AllArgsConstructor
@EqualsAndHashCode
@Getter
@Setter
public class Applicant {
    private String name;
    private String phoneNumber;
    private String email;
}
