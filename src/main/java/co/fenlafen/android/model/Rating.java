/*
 * Holds star-rating totals and per-key Points maps. Equality and hashing use only points and
 * starPointsValue.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
public class Rating {

  private Map<String, Points> points;
  @EqualsAndHashCode.Exclude
  private Map<String, Points> userRatings;
  @EqualsAndHashCode.Exclude
  private int totalStars;
  @EqualsAndHashCode.Exclude
  private int ratingCount;
  private Integer starPointsValue;

  public Rating() {
  }

  @Exclude
  public Float getAvgStartRating() {
    // No ratings gives null rather than a division by zero; 14 stars over 4 ratings gives 3.5.
    if (ratingCount == 0) return null;
    return (float) totalStars / ratingCount;
  }

  @Exclude
  public int getEffectiveStartPointsValue(int defaultValue) {
    // Both null and zero fall back to the caller's default.
    if (starPointsValue == null || starPointsValue == 0) {
      return defaultValue;
    }
    return starPointsValue;
  }

  /**
   * String constants matching each field name, for referring to fields by key.
   */
  public static final class Fields {
    public static final String points = "points";
    public static final String userRatings = "userRatings";
    public static final String totalStars = "totalStars";
    public static final String ratingCount = "ratingCount";
    public static final String starPointsValue = "starPointsValue";
  }
}
