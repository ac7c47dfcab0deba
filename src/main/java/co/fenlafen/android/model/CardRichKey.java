/*
 * Holds the stored parts of a card key as plain strings and one Boolean. Getters marked @Exclude
 * turn the key type and card type strings into enums when read, and Fields lists each property
 * name as a constant.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class CardRichKey {
  private String keyType;
  private String cardType;
  private String listId;
  private String creatorId;
  private String bountyId;
  private String responseKey;
  private String userSpecial;
  private String companySpecial;
  private Boolean outbound;

  public enum KeyType {
    STREAM, UNKNOWN;

    /**
     * Empty or null input counts as STREAM. Any other value is upper-cased and matched by name,
     * and a value that matches nothing, such as "chat", becomes UNKNOWN.
     */
    public static KeyType asEnum(String str) {
      if (StringUtils.isEmpty(str)) {
        return STREAM;
      }
      try {
        return KeyType.valueOf(str.toUpperCase(Locale.US));
      }
      catch (Exception e) {
        return UNKNOWN;
      }
    }
  }

  @Exclude
  public KeyType getKeyTypeAsEnum() {
    return KeyType.asEnum(this.keyType);
  }

  @Exclude
  public Card.CardType getCardTypeAsEnum() {
    return Card.CardType.asEnum(this.cardType);
  }

  /**
   * Each constant equals its field's name, so renaming a field means changing its constant too.
   */
  public static final class Fields {
    public static final String keyType = "keyType";
    public static final String cardType = "cardType";
    public static final String listId = "listId";
    public static final String creatorId = "creatorId";
    public static final String bountyId = "bountyId";
    public static final String responseKey = "responseKey";
    public static final String userSpecial = "userSpecial";
    public static final String companySpecial = "companySpecial";
    public static final String outbound = "outbound";
  }
}
