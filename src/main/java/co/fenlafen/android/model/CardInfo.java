/*
 * Models a stored payment card with a card type string, a redacted number, and an expiry month and
 * year. Firebase skips the id and every getter marked @Exclude. The raw values are kept exactly as
 * stored, and the enum, display and expiry helpers rebuild their views on each call. getExpDate
 * and toDisplayableText both rely on the private month and year checks, which also guard the
 * Integer fields against null before they are unboxed.
 */
package co.fenlafen.android.model;

import co.fenlafen.android.util.DateUtil;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@IgnoreExtraProperties
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CardInfo implements HasId {
  @Exclude
  private String id;
  private String cardType;
  private String redactedNumber;
  private Integer expMonth;
  private Integer expYear;

  public enum CardType {
    AMEX, MC, VISA, GENERIC;

    /**
     * Input is trimmed and upper-cased in Locale.US before matching, so " master card " becomes
     * "MASTER CARD" and maps to MC. Empty, null or unmatched input throws
     * IllegalArgumentException.
     */
    public static CardType fromString(String str) {
      if (StringUtils.isEmpty(str)) {
        throw new IllegalArgumentException("No value");
      }
      str = str.trim().toUpperCase(Locale.US);
      if (str.equals("AMEX") || str.equals("AMERICANEXPRESS") || str.equals("AMERICAN EXPRESS")) {
        return AMEX;
      }
      else if (str.equals("MC") || str.equals("MASTERCARD") || str.equals("MASTER CARD")) {
        return MC;
      }
      else if (str.equals("VISA")) {
        return VISA;
      }
      else if (str.equals("GENERIC") || str.equals("OTHER")) {
        return GENERIC;
      }
      throw new IllegalArgumentException("Unknown value: " + str);
    }
  }

  @Exclude
  public CardType getCardTypeAsEnum() {
    // This getter never throws: any value that fromString rejects, including null or an empty
    // string, is logged as a warning and reported as GENERIC.
    try {
      return CardType.fromString(cardType);
    }
    catch (IllegalArgumentException e) {
      Timber.w("Unknown type: %s", cardType);
      return CardType.GENERIC;
    }
  }

  @Exclude
  public String getExpDate() {
    // Validation runs first so that expMonth and expYear are known to be non-null when they are
    // unboxed below. An invalid or past expiry gives an empty string rather than a partial date.
    if (!validateExpiryDate()) {
      return "";
    }

    /* Recreate the date string with leading zero on month. */
    final StringBuilder builder = new StringBuilder();
    final String month;
    final String year;
    if (this.expMonth <= 9) {
      month = "0" + this.expMonth;
    }
    else {
      month = String.valueOf(this.expMonth);
    }

    /* Convert dates of form 2022 to 22 */
    if (this.expYear > 99) {
      final String yearString = String.valueOf(this.expYear);
      year = yearString.substring(yearString.length() - 2);
    }
    else {
      year = String.valueOf(this.expYear);
    }

    return builder.append(month).append("/").append(year).toString();
  }


  private boolean validateExpMonth() {
    return this.expMonth != null && this.expMonth >= 1 && this.expMonth <= 12;
  }

  private boolean validateExpYear() {
    return this.expYear != null && !DateUtil.hasYearPassed(this.expYear);
  }

  public boolean validateExpiryDate() {
    if (!validateExpMonth()) {
      return false;
    }
    if (!validateExpYear()) {
      return false;
    }
    // The month check runs last so that both fields are known to be valid and non-null before
    // DateUtil.hasMonthPassed receives them.
    return !DateUtil.hasMonthPassed(this.expYear, this.expMonth);
  }

  @Exclude
  public String toDisplayableText() {
    final StringBuilder builder = new StringBuilder();
    if (this.cardType != null) {
      builder.append(this.cardType).append(", ");
    }
    builder.append(this.redactedNumber);
    // With type "VISA", number "****1234", month 7 and year 2030, the result is "VISA, ****1234,
    // 07/2030". The year stays four digits here, unlike getExpDate. The year is omitted if its
    // check fails, and both parts are omitted if the month check fails.
    if (validateExpMonth()) {
      builder.append(", ");
      if (this.expMonth < 10) {
        builder.append("0");
      }
      builder.append(this.expMonth);

      if (validateExpYear()) {
        builder.append("/").append(this.expYear);
      }
    }
    return builder.toString();
  }

}
