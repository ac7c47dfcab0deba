/*
 * Firebase-mapped ranking entry for one user; compareTo orders entries by ascending rank.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import com.google.firebase.database.IgnoreExtraProperties;

import lombok.Data;

@IgnoreExtraProperties
@Data
public class Ranking implements Comparable<Ranking> {
  private User user;
  private int rank;
  private Points points;
  private int vouchers;

  @Override
  public int compareTo(@NonNull Ranking ranking) {
    return rank - ranking.rank;
  }

  public Ranking() {
  }
}
