package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A stand-in for Google Maps, not the library: converts between points on the map view (pixels
 * from its top left) and LatLng, in Web Mercator. The camera target is at the view's centre and
 * the world is 256 dp wide at zoom 0, doubling with each zoom level.
 */
public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.width = view == null ? 0 : view.getWidth();
        this.height = view == null ? 0 : view.getHeight();
        float density = view == null ? 1 : view.getResources().getDisplayMetrics().density;
        this.worldSize = 256 * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double x = worldX(location.longitude) - worldX(camera.target.longitude) + width / 2.0;
        double y = worldY(location.latitude) - worldY(camera.target.latitude) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - width / 2.0 + worldX(camera.target.longitude);
        double y = point.y - height / 2.0 + worldY(camera.target.latitude);
        double longitude = x / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
