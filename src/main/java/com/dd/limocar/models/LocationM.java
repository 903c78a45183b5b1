package com.dd.limocar.models;

import android.text.TextUtils;

/**
 * A named place with its coordinates and address text.
 */
public class LocationM {
    private String name;
    private double latitude;
    private double longitude;
    private String address;

    public LocationM(String name, double latitude, double longitude, String address) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Name and address joined by ", ", leaving out an empty part.
     */
    public String getCompleteAddress() {
        if (TextUtils.isEmpty(name)) return address;
        return TextUtils.isEmpty(address) ? name : name + ", " + address;
    }
}
