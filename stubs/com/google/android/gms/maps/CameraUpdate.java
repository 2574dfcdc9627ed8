package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A stand-in for Google Maps, not the library: a camera move, made by CameraUpdateFactory and
 * applied by GoogleMap.moveCamera / animateCamera.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
