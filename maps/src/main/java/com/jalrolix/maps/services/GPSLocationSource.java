package com.jalrolix.maps.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.jalrolix.maps.util.AppInfo;

/**
 * The location source that takes its fixes from the GPS provider of the device. The application
 * needs the ACCESS_FINE_LOCATION permission.
 */
public class GPSLocationSource implements LocationSource, LocationListener {
    /**
     * Least time between two fixes, in milliseconds
     */
    private static final long MIN_TIME = 1000;

    private LocationManager mLocationManager;
    private OnLocationChangedListener mListener = null;

    /**
     * AppInfo.setAppContext must have been called first; MapView does that in its constructors.
     */
    public GPSLocationSource() {
        mLocationManager = (LocationManager) AppInfo.getAppContext().getSystemService(
                Context.LOCATION_SERVICE);
    }

    // The updates come on the Looper of the calling thread, so activate must run on a thread that
    // has one, such as the UI thread.
    @SuppressLint("MissingPermission")
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, this);
    }

    @Override
    public void deactivate() {
        mLocationManager.removeUpdates(this);
        mListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }

    // The three callbacks below have no default body before Android 11, so they are declared.
    // A provider's status does not change what this source delivers.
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
