/*
 * Maps an action string to a fixed action type by full name or one-letter code,
 * case-insensitively, so "p" or "Play" gives PLAY.
 */
package co.fenlafen.android.model;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public enum UserActionType {
  NONE(null),
  VIEW("V"),
  PLAY("P"),
  SHOW("S"),
  CLICK("C"),
  UNKNOWN(null);

  private final String code;

  UserActionType(String code) {
    this.code = code;
  }

  /**
   * Empty input gives NONE, and no match gives UNKNOWN.
   */
  public static UserActionType asEnum(@Nullable String input) {
    if (StringUtils.isEmpty(input)) {
      return NONE;
    }

    for (UserActionType ua : UserActionType.values()) {
      if (input.equalsIgnoreCase(ua.name())) {
        return ua;
      } else if (input.equalsIgnoreCase(ua.code)) {
        return ua;
      }
    }
    return UNKNOWN;
  }

  public String getCode() {
    return code;
  }
}
