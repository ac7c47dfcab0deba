/*
 * Stand-in for libaddressinput's AddressAutocompletePrediction: an address suggested while typing,
 * which PlaceDetailsApi turns into AddressData. No suggestion service is reached here, so the app
 * never gets one.
 */
package com.google.i18n.addressinput.common;

/**
 * A suggested address.
 */
public abstract class AddressAutocompletePrediction {
}
