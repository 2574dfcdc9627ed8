package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for Google Maps, not the library: a line GoogleMap.addPolyline drew, with its points.
 */
public final class Polyline {

    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
