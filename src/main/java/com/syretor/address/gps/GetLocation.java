/*
 * Reads the device's coordinates and accuracy through a GPSTracker once fine-location permission
 * is held. The constructor checks the permission at once. If it is granted, the location is read
 * immediately; otherwise the fragment requests permissions with code 36, and the owner must
 * forward the fragment's onRequestPermissionsResult here so the read happens after the grant. When
 * the tracker reports that it cannot get a location, the settings dialog is shown and the tracker
 * is stopped.
 */
package com.syretor.address.gps;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.syretor.address.ActivityMain;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;

public class GetLocation {


    Fragment fragment;
    /**
     * These defaults stay until a read succeeds; an accuracy of -1 shows that no fix was stored.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    float accuracy = -1;

    /**
     * Created with the application context as soon as a GetLocation is constructed, before any
     * permission check.
     */
    GPSTracker gpsTracker = new GPSTracker(G.context);


    public GetLocation(Fragment fragment) {
        this.fragment = fragment;
        checkPermissions();
    }

    public void checkPermissions() {
        // Only the fine permission is checked, but both the fine and the coarse permissions are
        // requested together.
        if (ContextCompat.checkSelfPermission(G.context, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(
                    new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                    36
            );
        } else {
            getLocation();
        }
    }

    private void getLocation() {
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            accuracy = gpsTracker.getAccuracy();
        } else {
            showDialogSetting();
            gpsTracker.stopUsingGPS();
        }
    }

    private void showDialogSetting() {
        DialogLocationManager dialogLocationManager = new DialogLocationManager();
        // The cast requires the fragment to be hosted by ActivityMain; any other host throws
        // ClassCastException here.
        dialogLocationManager.show(((ActivityMain) fragment.getActivity()).getSupportFragmentManager(), "dialogLocationManager");
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Any other request code falls through without action.
            case 36:
                // Only the first result is checked, and it matches ACCESS_FINE_LOCATION because
                // that is first in the request array.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    Common.Log("denied");
                }
                break;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }
}
