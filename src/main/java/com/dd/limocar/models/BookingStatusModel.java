/*
 * Holds a booking's status, assigned driver and vehicle, and its pickup and drop-off coordinates.
 * fromJson turns the org.json object back into text and lets Gson fill the fields through their
 * SerializedName keys. Unlisted keys are ignored, and missing ones leave 0 or null. After parsing
 * the object has no setters and exposes each field through a getter.
 */
package com.dd.limocar.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The GetBookingStatus answer: the passenger's open ride, its state and its driver.
 */
public class BookingStatusModel implements Serializable {
    @SerializedName("BookingId")
    private int bookingId;
    @SerializedName("BookingStatusId")
    private int bookingStatusId;
    /**
     * Gson leaves 0 here when the key is missing or null.
     */
    @SerializedName("DriverId")
    private int driverId;
    @SerializedName("Driver")
    private String driver;
    @SerializedName("DriverPhone")
    private String driverPhone;
    @SerializedName("VehicleType")
    private String vehicleType;
    @SerializedName("VehicleLicense")
    private String vehicleLicense;
    @SerializedName("DriverPhotoPath")
    private String driverPhotoPath;
    @SerializedName("VehiclePhoto")
    private String vehiclePhoto;
    @SerializedName("Rating")
    private double rating;
    @SerializedName("FromLatitude")
    private double fromLatitude;
    @SerializedName("FromLongitude")
    private double fromLongitude;
    @SerializedName("ToLatitude")
    private double toLatitude;
    @SerializedName("ToLongitude")
    private double toLongitude;

    /**
     * Gson throws JsonSyntaxException when a field holds a value of the wrong type, e.g. text in
     * Rating.
     */
    public static BookingStatusModel fromJson(JSONObject json) {
        return new Gson().fromJson(json.toString(), BookingStatusModel.class);
    }

    public int getBookingId() {
        return bookingId;
    }

    public int getBookingStatusId() {
        return bookingStatusId;
    }

    public int getDriverId() {
        return driverId;
    }

    public String getDriver() {
        return driver;
    }

    /**
     * The driver's phone with its country code, e.g. "+1-3055550199".
     */
    public String getCompleteNumber() {
        // Returns DriverPhone unchanged and adds no code here, so the country code is present only
        // if the answer includes it.
        return driverPhone;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVehilceLicense() {
        return vehicleLicense;
    }

    public String getDriverPhotoPath() {
        return driverPhotoPath;
    }

    public String getVehiclePhoto() {
        return vehiclePhoto;
    }

    public double getRating() {
        return rating;
    }

    public double getFromLatitude() {
        return fromLatitude;
    }

    public double getFromLongitude() {
        return fromLongitude;
    }

    public double getToLatitude() {
        return toLatitude;
    }

    public double getToLongitude() {
        return toLongitude;
    }
}
