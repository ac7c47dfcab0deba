/*
 * Small working replacement of libaddressinput's AddressField: the fields of a postal address.
 */
package com.google.i18n.addressinput.common;

/**
 * An address field, as the standard checks name them.
 */
public enum AddressField {
    COUNTRY,
    ADMIN_AREA,
    LOCALITY,
    DEPENDENT_LOCALITY,
    POSTAL_CODE,
    SORTING_CODE,
    STREET_ADDRESS,
    ORGANIZATION,
    RECIPIENT
}
