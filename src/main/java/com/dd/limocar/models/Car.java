/*
 * Describes one vehicle type for booking lists. Gson fills the id, name, seats, image and
 * nearest-driver time through their SerializedName keys. The fields without annotations hold list
 * state such as selection.
 */
package com.dd.limocar.models;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle type as GetVehicleTypes answers it (a booking names it with VehicleTypeName).
 * NearestDriverTime is in minutes, -1 when no driver of the type is near.
 */
public class Car {
    @SerializedName("VehicleTypeId")
    private int vehicleTypeId;
    /**
     * Accepts either Name or VehicleTypeName, so both the vehicle list and a booking object can
     * fill it.
     */
    @SerializedName(value = "Name", alternate = "VehicleTypeName")
    private String name;
    @SerializedName("NoOfSeats")
    private int noOfSeats;
    @SerializedName("VehicleTypeImage")
    private String vehicleTypeImage;
    @SerializedName("NearestDriverTime")
    private int nearestDriverTime;
    /**
     * Changed only through setSelected; updating and distanceFromYou have no setters here.
     */
    private boolean isSelected;
    private boolean updating;
    private String distanceFromYou;

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public String getName() {
        return name;
    }

    public int getNoOfSeats() {
        return noOfSeats;
    }

    public String getVehicleTypeImage() {
        return vehicleTypeImage;
    }

    public int getNearestDriverTime() {
        return nearestDriverTime;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isUpdating() {
        return updating;
    }

    public String getDistanceFromYou() {
        return distanceFromYou;
    }
}
