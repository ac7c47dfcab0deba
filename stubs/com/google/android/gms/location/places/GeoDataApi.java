/*
 * Stand-in for the Places API's GeoDataApi (see Places): place autocomplete.
 */
package com.google.android.gms.location.places;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;

public interface GeoDataApi {

    /**
     * Predictions for the query, within the bounds and kept by the filter when they are given.
     */
    @NonNull
    PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(@NonNull GoogleApiClient client,
            @Nullable String query, @Nullable LatLngBounds bounds, @Nullable AutocompleteFilter filter);
}
