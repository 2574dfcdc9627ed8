package com.syretor.address.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location from the GPS and network providers. Each look-up takes the newer last known location of
 * the enabled providers and asks them for updates, which then replace it. Without location
 * permission nothing is read: latitude and longitude stay 0.0 and accuracy -1, as in GetLocation.
 */
public class GPSTracker implements LocationListener {

    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final LocationManager locationManager;
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    /**
     * GetLocation builds the tracker before asking for permission, so the look-up is repeated here.
     */
    public boolean canGetLocation() {
        getLocation();
        return canGetLocation;
    }

    private void getLocation() {
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = isGPSEnabled || isNetworkEnabled;

        try {
            if (isNetworkEnabled)
                useProvider(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnabled)
                useProvider(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            // no location permission yet
        }
    }

    private void useProvider(String provider) {
        locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
        Location lastKnown = locationManager.getLastKnownLocation(provider);
        if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime()))
            location = lastKnown;
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    public float getAccuracy() {
        return location != null ? location.getAccuracy() : -1;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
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
}
