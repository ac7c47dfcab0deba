/*
 * Stand-in for Google Maps' LatLng: a point, in degrees. Here only for the bounds of a Places
 * autocomplete query (see com.google.android.gms.location.places.Places).
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Kept as given; Maps' LatLng clamps latitude to ±90 and wraps longitude into [-180, 180).
     */
    public LatLng(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
