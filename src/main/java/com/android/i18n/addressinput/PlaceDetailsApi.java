/*
 * Resolves an address autocomplete prediction into full address data, delivered asynchronously
 * through a future.
 */
package com.android.i18n.addressinput;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.i18n.addressinput.common.AddressAutocompletePrediction;
import com.google.i18n.addressinput.common.AddressData;

public interface PlaceDetailsApi {
    ListenableFuture<AddressData> getAddressData(AddressAutocompletePrediction address);
}
