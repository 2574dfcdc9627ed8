package com.google.android.gms.maps.model;

/**
 * A stand-in for Google Maps, not the library: a marker icon, either a drawable resource or the
 * default pin in a hue. Made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {

    /**
     * 0 for the default pin.
     */
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
