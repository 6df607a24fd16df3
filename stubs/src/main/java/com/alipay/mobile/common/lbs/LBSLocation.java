package com.alipay.mobile.common.lbs;

import android.location.Location;

/**
 * Stand-in for the LBS location: Android's Location, with the city fields left as the device
 * gives them (none, without a geocoder).
 */
public class LBSLocation {
    private final Location location;
    private String city;
    private String adCode;
    private String address;

    public LBSLocation(Location location) {
        this.location = location;
    }

    public long getLocationtime() {
        return location.getTime();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }
}
