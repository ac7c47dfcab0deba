/*
 * Small working replacement of libaddressinput's AddressProblemType: the kinds of problem an
 * address field can have.
 */
package com.google.i18n.addressinput.common;

/**
 * What is wrong with an address field.
 */
public enum AddressProblemType {
    /**
     * The field is filled in but the country's address format has no such field.
     */
    UNEXPECTED_FIELD,
    /**
     * The country's address format requires the field and it is empty.
     */
    MISSING_REQUIRED_FIELD,
    /**
     * The value is not one of the known values of the field (e.g. an unknown state).
     */
    UNKNOWN_VALUE,
    /**
     * The value doesn't have the field's format (e.g. a malformed postal code).
     */
    INVALID_FORMAT,
    /**
     * The value has the right format but doesn't match the other fields (e.g. a postal code of
     * another state).
     */
    MISMATCHING_VALUE
}
