/*
 * Lombok data holder wrapping one Money value.
 */
package co.fenlafen.android.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MoneyReward {
  private Money money;
}
