package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A stand-in for Google Maps, not the library. Nothing is drawn: the map keeps the markers,
 * polylines, camera position and listeners it is given. A short tap on its view (see
 * SupportMapFragment) hits a marker or, elsewhere, is a map click at the tapped LatLng. The
 * "my location" layer takes its fixes from the device's LocationManager providers.
 */
public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /**
         * True when the click is consumed; false lets the map centre the marker and show its info
         * window.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /**
     * getInfoWindow gives the whole window, or null to ask getInfoContents for its content.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /**
     * A tap hits a marker when it falls within this many dp to either side of the marker's point,
     * from half that below it to twice that above it (the pin stands above its point).
     */
    private static final int MARKER_HIT_DP = 24;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View view;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private Marker infoWindowMarker;

    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    private boolean myLocationEnabled;
    private Location myLocation;

    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
            if (marker == infoWindowMarker)
                infoWindowMarker = null;
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (!markers.contains(marker))
                return;
            infoWindowMarker = marker;
            // The real map draws the window from the adapter's view; here the view is only
            // measured and laid out, so it has the size it would be drawn at.
            if (infoWindowAdapter != null) {
                View window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null)
                    window = infoWindowAdapter.getInfoContents(marker);
                if (window != null) {
                    int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    window.measure(unspecified, unspecified);
                    window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
                }
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setMyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(Context context) {
        this.context = context;
    }

    void setView(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerOwner, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * The markers on the map, oldest first.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
    }

    /**
     * Nothing is animated: the camera is moved at once and the callback, if any, told it finished.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, view);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.onMyLocationChangeListener = listener;
    }

    /**
     * Turns the location layer on or off. On: every enabled provider is asked for updates (which
     * throws SecurityException without a location permission, as the real map does), and the
     * newest last known fix, if any, is reported as the first fix right after this call.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled)
            return;
        myLocationEnabled = enabled;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled) {
            Location lastKnown = null;
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime()))
                    lastKnown = location;
            }
            if (lastKnown != null) {
                final Location firstFix = lastKnown;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myLocation == null)
                            setMyLocation(firstFix);
                    }
                });
            }
        } else {
            locationManager.removeUpdates(locationListener);
            myLocation = null;
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The latest fix of the location layer; null while it is off or has none.
     */
    public Location getMyLocation() {
        return myLocation;
    }

    private void setMyLocation(Location location) {
        if (!myLocationEnabled)
            return;
        myLocation = location;
        if (onMyLocationChangeListener != null)
            onMyLocationChangeListener.onMyLocationChange(location);
    }

    /**
     * A short tap at (x, y) on the map view. The newest marker hit gets the click; unless its
     * listener consumes it, the camera centres on it and its info window opens. A tap on no
     * marker closes the open info window and is a map click.
     */
    void tap(float x, float y) {
        Projection projection = getProjection();
        float density = context.getResources().getDisplayMetrics().density;
        float reach = MARKER_HIT_DP * density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(x - point.x) <= reach && y <= point.y + reach / 2 && y >= point.y - 2 * reach) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
                    marker.showInfoWindow();
                }
                return;
            }
        }
        infoWindowMarker = null;
        if (onMapClickListener != null)
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
    }
}
