package co.fenlafen.android.model;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * The parser never returns null: empty or unrecognised keys, matched case-insensitively, fall back
 * to OTHER.
 */
public enum PaymentMethod {

  STRIPE, PAYROLL, OTHER;

  public static PaymentMethod asEnum(String key) {
    if (StringUtils.isEmpty(key)) {
      return OTHER;
    }
    try {
      return PaymentMethod.valueOf(key.toUpperCase(Locale.US));
    } catch (IllegalArgumentException e) {
      return OTHER;
    }
  }

}
