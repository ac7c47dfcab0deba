/*
 * Builds, once at class load, a read-only table of the kinds of problem that are checked for each
 * address field. The static block fills a local HashMap through addToMap and only then publishes
 * it as PROBLEM_MAP, so the table is complete before any reader sees it. All nine listed fields
 * are checked for UNEXPECTED_FIELD and MISSING_REQUIRED_FIELD. The four region-like fields also
 * get UNKNOWN_VALUE, while POSTAL_CODE gets INVALID_FORMAT and MISMATCHING_VALUE instead.
 */
package com.google.i18n.addressinput.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Standard set of checks that need to be performed.
 */
public final class StandardChecks {
  /**
   * The class has only static members, so creating instances is blocked.
   */
  private StandardChecks() {}

  /**
   * A field with no entry maps to null from get, not to an empty list.
   */
  public static final Map<AddressField, List<AddressProblemType>> PROBLEM_MAP;

  static {
    Map<AddressField, List<AddressProblemType>> problemMap =
        new HashMap<AddressField, List<AddressProblemType>>();
    addToMap(
        problemMap,
        AddressField.COUNTRY,
        AddressProblemType.UNEXPECTED_FIELD,
        AddressProblemType.MISSING_REQUIRED_FIELD,
        AddressProblemType.UNKNOWN_VALUE);
    addToMap(
        problemMap,
        AddressField.ADMIN_AREA,
        AddressProblemType.UNEXPECTED_FIELD,
        AddressProblemType.MISSING_REQUIRED_FIELD,
        AddressProblemType.UNKNOWN_VALUE);
    addToMap(
        problemMap,
        AddressField.LOCALITY,
        AddressProblemType.UNEXPECTED_FIELD,
        AddressProblemType.MISSING_REQUIRED_FIELD,
        AddressProblemType.UNKNOWN_VALUE);
    addToMap(
        problemMap,
        AddressField.DEPENDENT_LOCALITY,
        AddressProblemType.UNEXPECTED_FIELD,
        AddressProblemType.MISSING_REQUIRED_FIELD,
        AddressProblemType.UNKNOWN_VALUE);
    addToMap(
        problemMap,
        AddressField.POSTAL_CODE,
        AddressProblemType.UNEXPECTED_FIELD,
        AddressProblemType.MISSING_REQUIRED_FIELD,
        AddressProblemType.INVALID_FORMAT,
        AddressProblemType.MISMATCHING_VALUE);
    addToMap(
        problemMap,
        AddressField.STREET_ADDRESS,
        AddressProblemType.UNEXPECTED_FIELD,
        AddressProblemType.MISSING_REQUIRED_FIELD);

    addToMap(
        problemMap,
        AddressField.SORTING_CODE,
        AddressProblemType.UNEXPECTED_FIELD,
        AddressProblemType.MISSING_REQUIRED_FIELD);

    addToMap(
        problemMap,
        AddressField.ORGANIZATION,
        AddressProblemType.UNEXPECTED_FIELD,
        AddressProblemType.MISSING_REQUIRED_FIELD);

    addToMap(
        problemMap,
        AddressField.RECIPIENT,
        AddressProblemType.UNEXPECTED_FIELD,
        AddressProblemType.MISSING_REQUIRED_FIELD);
    // Wrapping happens after all puts, so callers can change neither the map nor any of its lists.
    PROBLEM_MAP = Collections.unmodifiableMap(problemMap);
  }

  private static void addToMap(
      Map<AddressField, List<AddressProblemType>> map,
      AddressField field,
      AddressProblemType... types) {
    // Arrays.asList gives a fixed-size list backed by the varargs array, and the wrapper also
    // blocks set; a second call for the same field would replace the earlier list.
    map.put(field, Collections.unmodifiableList(Arrays.asList(types)));
  }
}
