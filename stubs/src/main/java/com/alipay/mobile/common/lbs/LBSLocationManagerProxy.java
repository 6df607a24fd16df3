package com.alipay.mobile.common.lbs;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the LBS service: a location from Android's LocationManager (last known, else the
 * next update), with the city from Android's Geocoder where the device has one. Each answer comes
 * later, on the main thread, after the request has returned.
 */
public class LBSLocationManagerProxy {
    public static final int ERROR_NO_PROVIDER = 12;
    private static final LBSLocationManagerProxy INSTANCE = new LBSLocationManagerProxy();
    private final Map<LBSLocationListener, LocationListener> listeners = new HashMap<>();

    public static LBSLocationManagerProxy getInstance() {
        return INSTANCE;
    }

    /** Whether the device has a location provider turned on. */
    public boolean isEnable() {
        LocationManager manager = (LocationManager) com.alipay.mobile.framework.LauncherApplicationAgent.getInstance()
                .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && !manager.getProviders(true).isEmpty();
    }

    private static LBSLocation toLbs(Context context, Location location) {
        LBSLocation lbs = new LBSLocation(location);
        try {
            if (Geocoder.isPresent()) {
                List<android.location.Address> found = new Geocoder(context)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    lbs.setCity(found.get(0).getLocality());
                }
            }
        } catch (Exception ignored) {
        }
        return lbs;
    }

    @SuppressWarnings("MissingPermission")
    public void requestLocationUpdates(final Context context, final LBSLocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager != null && manager.isProviderEnabled(p)) {
                provider = p;
                break;
            }
        }
        final Handler main = new Handler(Looper.getMainLooper());
        if (provider == null) {
            main.post(() -> listener.onLocationFailed(ERROR_NO_PROVIDER));
            return;
        }
        try {
            final Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                main.post(() -> listener.onLocationUpdate(toLbs(context, last)));
                return;
            }
            LocationListener android = new LocationListener() {
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdate(toLbs(context, location));
                }

                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                public void onProviderEnabled(String p) {
                }

                public void onProviderDisabled(String p) {
                    listener.onLocationFailed(ERROR_NO_PROVIDER);
                }
            };
            synchronized (listeners) {
                listeners.put(listener, android);
            }
            manager.requestLocationUpdates(provider, 0, 0, android, Looper.getMainLooper());
        } catch (SecurityException e) {
            main.post(() -> listener.onLocationFailed(ERROR_NO_PROVIDER));
        }
    }

    public void removeUpdates(Context context, LBSLocationListener listener) {
        LocationListener android;
        synchronized (listeners) {
            android = listeners.remove(listener);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (android != null && manager != null) {
            manager.removeUpdates(android);
        }
    }
}
