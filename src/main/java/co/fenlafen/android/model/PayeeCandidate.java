/*
 * Lombok bean pairing a User with an action type string, a last-interaction time and a checked
 * flag that is marked @Exclude. getActionTypeAsEnum parses the action type, falling back to NONE.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class PayeeCandidate {
  private User user;
  private String actionType;
  private long lastInteractionAt;
  @Exclude
  private boolean checked;

  public enum ActionType {
    NONE, CLAIM, CHAT, RESPONSE, COMMENT;

    /**
     * Case-insensitive; empty or unrecognised names give NONE rather than null.
     */
    public static ActionType asEnum(String name) {
      if (StringUtils.isEmpty(name)) {
        return NONE;
      }
      try {
        return ActionType.valueOf(name.toUpperCase(Locale.US));
      } catch (IllegalArgumentException outOfSync) {
        return NONE;
      }
    }
  }

  @Exclude
  public ActionType getActionTypeAsEnum() {
    return ActionType.asEnum(actionType);
  }
}
