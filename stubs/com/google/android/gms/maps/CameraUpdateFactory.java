package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A stand-in for Google Maps, not the library: makes camera moves.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
