/*
 * Lombok holder for a list of payee candidates under the key users.
 */
package co.fenlafen.android.model;

import java.util.List;

import lombok.Data;

@Data
public class PayeeCandidates {

  private List<PayeeCandidate> users;

}
