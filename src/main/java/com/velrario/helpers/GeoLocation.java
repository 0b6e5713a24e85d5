/*
 * Tracks the device location for an activity. The constructor checks the fine-location permission.
 * If it is held, the constructor registers for updates; if not, it only asks the activity for the
 * permission, so startLocationUpdates must be called again once the permission is granted.
 * startLocationUpdates seeds the stored fix with the newest last-known fix from the enabled
 * providers and subscribes this object to each of them. Each update then replaces the stored fix
 * and fires the optional callback. getDistance and getLocation read that shared fix.
 */
package com.velrario.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Keeps the latest location fix from the enabled providers and tells the callback of each new one.
 */
public class GeoLocation implements LocationListener {
    /**
     * The grant comes back through the activity's permission result with this request code, which
     * is how the caller knows to call startLocationUpdates.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;
    /**
     * Passed to requestLocationUpdates as the minimum time between updates: 60 × 1000 = 60 000 ms.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 100;

    private final Activity activity;
    private final LocationManager locationManager;
    /**
     * Null until a last-known fix or an update arrives; getDistance returns null while it is null.
     */
    private Location location;
    /**
     * Null until setCallbackInterface is called; updates that arrive before then are only stored.
     */
    private CallbackInterface<Void> callback;

    public GeoLocation(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (hasPermission()) {
            startLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void setCallbackInterface(CallbackInterface<Void> callback) {
        this.callback = callback;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates() {
        // Without the permission, getLastKnownLocation and requestLocationUpdates would throw a
        // SecurityException, so the call becomes a no-op instead.
        if (!hasPermission()) {
            return;
        }
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            // Keeps the newest fix by timestamp: a GPS fix at time 5000 beats a network fix at
            // time 3000, and an older fix never replaces a newer one already stored.
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Distance from the latest fix in whole kilometres; null without a fix.
     */
    public Integer getDistance(double latitude, double longitude) {
        if (location == null) {
            return null;
        }
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0].
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        // The float metres divided by 1000 are rounded to the nearest kilometre: 11 120 m gives
        // 11.12, then 11; 1 500 m gives 2.
        return Math.round(results[0] / 1000);
    }

    /**
     * No activity is started for a result here, so every result is someone else's.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Unlike the seeding loop, an update replaces the fix without comparing times.
        location = newLocation;
        if (callback != null) {
            // The callback receives null as its Void argument, so it must call getLocation to read
            // the new fix.
            callback.onCallback(null);
        }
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
