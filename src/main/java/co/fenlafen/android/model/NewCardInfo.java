/*
 * A card-add result whose success test is a case-sensitive match of status against "SUCCESS";
 * null, FAILURE or any other text reads as failure.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class NewCardInfo {

  private String status;
  private String message;

  @Exclude
  public boolean isSuccessful() {
    return Status.SUCCESS.toString().equals(status);
  }

  public enum Status {
    SUCCESS, FAILURE
  }

}
