/*
 * Stand-in for Google Maps' LatLngBounds: a rectangle of latitude and longitude. Here only for the
 * bounds of a Places autocomplete query (see com.google.android.gms.location.places.Places).
 */
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;

public final class LatLngBounds {

    @NonNull
    public final LatLng northeast;
    @NonNull
    public final LatLng southwest;

    /**
     * Not checked here; Maps' LatLngBounds throws IllegalArgumentException when southwest lies
     * north of northeast.
     */
    public LatLngBounds(@NonNull final LatLng southwest, @NonNull final LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
