package com.google.android.gms.maps.model;

/**
 * A stand-in for Google Maps, not the library: where the camera looks (target) and its zoom.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
