/*
 * Holds a visibility setting made of a forced flag and a visibility type string, and combines
 * several settings by filling each unset field from the earliest argument that has it. Type
 * strings that are null, empty or unknown read as DEFAULT, which mergeAll finally turns into
 * VISIBLE.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class VisibilityMode {
  public static final VisibilityMode DEFAULT = new VisibilityMode(true, VisibilityType.VISIBLE.toString());
  private Boolean forced;
  private String visibilityType;

  /**
   * Falls back to DEFAULT's name when the profile or its mode is null.
   */
  public static String getVisibilityMode(@Nullable HasVisibilityMode profile) {
    VisibilityType visibilityType = VisibilityType.DEFAULT;
    if (profile != null && profile.getVisibilityMode() != null) {
      visibilityType = profile.getVisibilityMode().getVisibilityTypeAsEnum();
    }
    return visibilityType.name();
  }

  /**
   * Each field takes the first value supplied, and the loop stops once both are set; for example,
   * merging (null, "private") then (true, "visible") gives forced true and type "private".
   */
  public static VisibilityMode mergeAll(VisibilityMode... modes) {
    VisibilityMode result = new VisibilityMode();
    for (VisibilityMode mode : modes) {
      if (result.isComplete()) {
        break;
      }
      result.merge(mode);
    }
    // The forced flag can still be null here if no mode supplied one.
    if (result.getVisibilityTypeAsEnum() == VisibilityType.DEFAULT) {
      result.visibilityType = VisibilityType.VISIBLE.toString();
    }
    return result;
  }

  @Exclude
  public boolean isComplete() {
    return this.forced != null && getVisibilityTypeAsEnum() != VisibilityType.DEFAULT;
  }

  @Exclude
  public boolean isEnforced() {
    return this.forced != null && this.forced;
  }

  @Exclude
  public VisibilityType getVisibilityTypeAsEnum() {
    return VisibilityType.asEnum(visibilityType);
  }

  public void merge(VisibilityMode mode) {
    if (mode == null)
      return;
    if (this.forced == null) {
      this.forced = mode.forced;
    }
    // A stored string that parses to DEFAULT, including an unrecognised one, gets overwritten.
    if (getVisibilityTypeAsEnum() == VisibilityType.DEFAULT) {
      this.visibilityType = mode.visibilityType;
    }
  }

  public enum VisibilityType {
    DEFAULT,
    VISIBLE,
    PRIVATE;

    /**
     * Matching ignores case, and null, empty or unknown text yields DEFAULT instead of an
     * exception.
     */
    public static VisibilityType asEnum(String visibilityTypeAsString) {
      if (StringUtils.isEmpty(visibilityTypeAsString)) {
        return DEFAULT;
      }
      try {
        return VisibilityType.valueOf(visibilityTypeAsString.toUpperCase(Locale.US));
      } catch (IllegalArgumentException e) {
        return DEFAULT;
      }
    }
  }
}
