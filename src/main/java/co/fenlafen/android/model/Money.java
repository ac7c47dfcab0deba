/*
 * Money keeps its amount and currency as plain strings, so it maps field for field to Firebase and
 * Jackson. Every calculation reparses the amount through getAmountAsBigDecimal, where an empty or
 * unparseable amount counts as zero. Arithmetic and conversion return a new object or this
 * unchanged; only the setters mutate. Adding or subtracting different currency strings throws
 * MixedCurrenciesException unless the other amount is zero. The null-tolerant static helpers route
 * to the instance methods.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@IgnoreExtraProperties
public class Money implements Comparable<Money> {

  /**
   * Decimal text such as "12.50"; null or empty reads as zero.
   */
  private String amount;
  private String currency;

  /**
   * Used by compare in place of a null operand when unknownMeans is true.
   */
  public static final Money ZERO_USD = new Money(0, Currency.USD);

  /**
   * A null source leaves both fields null instead of throwing.
   */
  public Money(Money money) {
    if (money != null) {
      amount = money.getAmount();
      currency = money.getCurrency();
    }
  }

  public Money() {  // needed for firebase
  }

  public Money(String amount, String currency) {
    this.amount = amount;
    this.currency = currency;
  }

  public Money(int amount, Currency currency) {
    this(new BigDecimal(amount), currency);
  }

  public Money(BigDecimal amount, Currency currency) {
    // toPlainString keeps exponents out of the stored text, so a BigDecimal of 1E+3 is stored as
    // "1000".
    this.amount = amount != null ? amount.toPlainString() : null;
    this.currency = currency != null ? currency.toString() : null;
  }

  /**
   * A null first operand returns the second unchanged, possibly null; otherwise the instance add
   * applies its zero and currency rules.
   */
  @Nullable
  public static Money add(@Nullable Money money1, @Nullable Money money2) {
    return money1 != null ? money1.add(money2) : money2;
  }

  /**
   * Expects "amount currency" split on one space, such as "12.50 USD". Text without a space fails
   * at parts[1] with ArrayIndexOutOfBoundsException, and a bad amount throws NumberFormatException
   * after the currency check.
   */
  public static Money valueOf(String text) {
    if (StringUtils.isBlank(text)) {
      return null;
    }
    String[] parts = text.trim().split(" ");
    Currency currency = Currency.asEnum(parts[1]);
    if (currency == Currency.NONE || currency == Currency.UNKNOWN) {
      throw new IllegalArgumentException("Unknown currency: " + text);
    }
    BigDecimal amount = new BigDecimal(parts[0]);
    return new Money(amount, currency);
  }

  /**
   * Compares two money values; a null value is treated according to {@code unknownMeans}.
   *
   * @param a            first
   * @param b            second
   * @param unknownMeans - if true, null is treated as zero; if false, null is smaller than any non-null value
   * @return zero if same, positive if first is BIGGER, negative if first is SMALLER
   */
  public static int compare(@Nullable Money a, @Nullable Money b, boolean unknownMeans) {
    // 5 USD vs null gives 1 when unknownMeans is false, else 5 vs 0 gives a positive result; null
    // vs 5 USD gives -1 or the negated 5-vs-0 result; two nulls give 0.
    if (a != null) {
      if (b == null) {
        if (!unknownMeans) {
          return 1;
        }
        b = ZERO_USD;
      }
      return a.compareTo(b);
    } else {
      return b != null ? unknownMeans ? -b.compareTo(ZERO_USD) : -1 : 0;
    }
  }

  /**
   * A null price counts only when the discount is also null. Otherwise 10 vs 8 is true and 10 vs
   * 10 false, and a null discount leaves the price itself, so any nonzero price is true. Different
   * currencies throw.
   */
  public static boolean isDiscount(@Nullable Money nullPrice, @Nullable Money nullDiscount) {
    if (nullPrice == null) return nullDiscount == null;
    Money prices = Money.subtract(nullPrice, nullDiscount);
    return prices != null && !prices.isZero();
  }

  /**
   * Truncated float percentage: price 10 and discounted 8 give (10 - 8) / 10 * 100 = 20. The zero
   * checks use equals, so they match only amounts that come back as BigDecimal.ZERO itself.
   */
  public static int discountPercent(@Nullable Money nullPrice, @Nullable Money nullDiscount) {
    if (nullPrice == null || BigDecimal.ZERO.equals(nullPrice.getAmountAsBigDecimal())) return 0;
    if (nullDiscount == null || BigDecimal.ZERO.equals(nullDiscount.getAmountAsBigDecimal())) return 100;
    float price = nullPrice.getAmountAsBigDecimal().floatValue();
    float discounted = nullDiscount.getAmountAsBigDecimal().floatValue();
    return (int) ((price - discounted) / price * 100f);
  }

  /**
   * NONE and UNKNOWN fall back to USD; zero(Money) relies on this, so a null Money yields 0 USD.
   */
  @NonNull
  public static Money zero(Currency currency) {
    if (currency == Currency.NONE || currency == Currency.UNKNOWN) {
      currency = Currency.USD;
    }
    return new Money("0", currency.name());
  }

  @NonNull
  public static Money zero(Money money) {
    return zero(money != null ? money.getCurrencyAsEnum() : Currency.NONE);
  }

  /**
   * Never returns null. Empty text, "0", "0.0" and unparseable text give BigDecimal.ZERO. Other
   * text keeps its own scale, so "0.00" becomes 0.00: the equals-based zero checks here miss it,
   * while isZero catches it.
   */
  @NonNull
  public static BigDecimal getAmountAsBigDecimal(@Nullable String amount) {
    final BigDecimal result;
    if (StringUtils.isEmpty(amount) || amount.equals("0") || amount.equals("0.0")) {
      result = BigDecimal.ZERO;
    } else {
      try {
        result = new BigDecimal(amount);
      } catch (NumberFormatException e) {
        return BigDecimal.ZERO;
      }
    }
    return result;
  }

  @Nullable
  public static Money subtract(@Nullable Money a, @Nullable Money b) {
    // A null b returns a as is; a null a returns the negated b, so null - 3 USD is -3 USD.
    if (b == null) return a;
    if (a == null) return b.negate();
    return a.subtract(b);
  }

  public String getAmount() {
    return amount;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  @JsonIgnore
  @Exclude
  @NonNull
  public BigDecimal getAmountAsBigDecimal() {
    return getAmountAsBigDecimal(amount);
  }

  @JsonIgnore
  @Exclude
  @NonNull
  public Currency getCurrencyAsEnum() {
    return Currency.asEnum(currency);
  }

  @JsonIgnore
  @Exclude
  public boolean isZero() {
    // A numeric test, so "0.00" and "-0" also count as zero.
    return (amount == null || StringUtils.isEmpty(amount) || BigDecimal.ZERO.compareTo(getAmountAsBigDecimal()) == 0);
  }

  @JsonIgnore
  @Exclude
  public boolean isNegative() {
    return BigDecimal.ZERO.compareTo(getAmountAsBigDecimal()) > 0;
  }

  /**
   * A null or zero factor gives zero in this currency, and a zero amount or factor 1 returns this
   * instance. Otherwise the product rounds HALF_UP to the currency's default fraction digits: with
   * two digits, 1.25 × 1.1 = 1.375 becomes 1.38.
   */
  @NonNull
  public Money multiply(BigDecimal fx) {
    Currency fxCurr = getCurrencyAsEnum();
    if (fx == null || fx.equals(BigDecimal.ZERO)) {
      return new Money(BigDecimal.ZERO, fxCurr);
    } else if (isZero() || fx.doubleValue() == 1d) {
      return this;
    } else {
      BigDecimal orig = getAmountAsBigDecimal();
      BigDecimal computedFx = orig.multiply(fx).setScale(fxCurr.getDefaultFractionDigits(), RoundingMode.HALF_UP);
      return new Money(computedFx, fxCurr);
    }
  }

  @NonNull
  public Money multiply(double fx) {
    if (isZero() || fx == 1) {
      return this;
    } else if (fx == 0) {
      return new Money(BigDecimal.ZERO, getCurrencyAsEnum());
    } else {
      // new BigDecimal(double) takes the exact binary value, so 0.1 arrives with many extra
      // digits; the rounding in the BigDecimal overload trims them.
      return multiply(new BigDecimal(fx));
    }
  }

  @Nullable
  public static Money multiply(@Nullable Money m, @Nullable Integer fx) {
    // The Integer is unboxed and widened, so this reaches multiply(double).
    return m != null && fx != null ? m.multiply(fx) : null;
  }

  /**
   * A null or zero argument returns a fresh copy of this, while a zero receiver returns the
   * argument instance itself. Currency strings are compared raw; 1.5 USD + 2.25 USD stores "3.75".
   */
  @Nullable
  public Money add(@Nullable Money money) {
    if (money == null || BigDecimal.ZERO.equals(money.getAmountAsBigDecimal())) {
      return new Money(amount, currency);
    }
    if (!StringUtils.equals(currency, money.currency)) {
      throw new MixedCurrenciesException("add", getCurrencyAsEnum(), money.getCurrencyAsEnum());
    }
    BigDecimal left = getAmountAsBigDecimal();
    if (left.equals(BigDecimal.ZERO)) {
      return money;
    } else {
      BigDecimal result = left.add(money.getAmountAsBigDecimal());
      return new Money(result.toPlainString(), currency);
    }
  }

  @Nullable
  public Money subtract(@Nullable Money money) {
    if (money == null || BigDecimal.ZERO.equals(money.getAmountAsBigDecimal())) {
      return new Money(amount, currency);
    }
    if (!StringUtils.equals(currency, money.currency)) {
      throw new MixedCurrenciesException("subtract", getCurrencyAsEnum(), money.getCurrencyAsEnum());
    }
    BigDecimal left = getAmountAsBigDecimal();
    // A zero receiver gives the negated argument: 0 USD - 3 USD is -3 USD.
    if (left.equals(BigDecimal.ZERO)) {
      return money.negate();
    } else {
      BigDecimal result = left.subtract(money.getAmountAsBigDecimal());
      return new Money(result.toPlainString(), currency);
    }
  }

  /**
   * A null or zero amount returns this; otherwise a new Money with the sign flipped, such as "2.5"
   * to "-2.5".
   */
  @NonNull
  public Money negate() {
    if (amount == null) {
      return this;
    }
    BigDecimal decimal = getAmountAsBigDecimal();
    return decimal.equals(BigDecimal.ZERO) ? this : new Money(decimal.negate().toPlainString(), currency);
  }

  @Exclude
  Money convertOpt(Currency toCur, FxConverter converter) {
    // Returns this for an unusable target, the same currency or no converter. It also returns this
    // when the converter has no rate, so the result may stay in the source currency.
    if (toCur == null || !toCur.isValid() || getCurrencyAsEnum() == toCur || converter == null) return this;
    if (isZero()) return new Money(BigDecimal.ZERO, toCur);
    BigDecimal rate = converter.getFxRate(getCurrencyAsEnum(), toCur);
    return rate != null ? convertTo(toCur, rate) : this;
  }

  @Nullable
  public Money convertTo(@NonNull Currency currency, BigDecimal rate) {
    Currency origCurr = getCurrencyAsEnum();
    if (origCurr == currency) {
      return this;
    }
    BigDecimal orig = getAmountAsBigDecimal();
    BigDecimal unscaled = orig.multiply(rate);
    int scale = currency.getDefaultFractionDigits();
    // Rounds HALF_UP to the target's fraction digits: 10 × 0.8333 = 8.3330, which scales by 10^2
    // to 833.30, rounds to 833 and moves back to 8.33.
    BigDecimal translated = unscaled.scaleByPowerOfTen(scale).setScale(0, RoundingMode.HALF_UP).movePointLeft(scale);
    return new Money(translated.toPlainString(), currency.name());
  }

  @Override
  @NotNull
  public String toString() {
    // Gives the text valueOf reads back when the amount is non-null and the currency is
    // recognised.
    return String.format("%s %s", amount, currency);
  }

  @Override
  public int compareTo(@NotNull Money another) {
    // "1.0 USD" and "1 USD" compare as 0, yet equals, which compares strings, calls them
    // different; equal amounts fall back to the Currency enum order.
    if (equals(another)) {
      return 0;
    } else {
      BigDecimal first = getAmountAsBigDecimal();
      BigDecimal second = another.getAmountAsBigDecimal();
      int terms = first.compareTo(second);
      if (terms != 0) {
        return terms;
      } else {  // same amount: order by currency
        return getCurrencyAsEnum().compareTo(another.getCurrencyAsEnum());
      }
    }
  }

  protected boolean canEqual(Object other) {
    return other instanceof Money;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof Money)) {
      return false;
    }
    Money other = (Money) o;
    // Lets a subclass that overrides canEqual refuse equality with a plain Money.
    if (!other.canEqual(this)) {
      return false;
    }
    String thisAmount = getAmount();
    String otherAmount = other.getAmount();
    if (thisAmount == null ? otherAmount != null : !thisAmount.equals(otherAmount)) {
      return false;
    }
    String thisCurrency = getCurrency();
    String otherCurrency = other.getCurrency();
    if (thisCurrency == null ? otherCurrency != null : !thisCurrency.equals(otherCurrency)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    String thisAmount = getAmount();
    // Built from the same two strings as equals, so equal objects hash alike.
    int result = (thisAmount == null ? 43 : thisAmount.hashCode()) + 59;
    String thisCurrency = getCurrency();
    return result * 59 + (thisCurrency != null ? thisCurrency.hashCode() : 43);
  }

  @Exclude
  public Money cloneMoney() {
    return new Money(amount, currency);
  }

  @Exclude
  public Map<String, Object> toMap() {
    HashMap<String, Object> result = new HashMap<>();
    // Null fields are kept as null map values.
    result.put("amount", amount);
    result.put("currency", currency);

    return result;
  }

  public interface FxConverter {
    /**
     * A null rate makes convertOpt leave the amount unconverted.
     */
    BigDecimal getFxRate(Currency from, Currency to);
  }

  /**
   * Unchecked, so callers of add and subtract need not declare it.
   */
  public static class MixedCurrenciesException extends RuntimeException {
    public MixedCurrenciesException(String action, Currency c1, Currency c2) {
      super("Cannot " + action + " different currencies: " + c1 + " & " + c2);
    }
  }

}
