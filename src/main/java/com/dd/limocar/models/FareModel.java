package com.dd.limocar.models;

/**
 * Estimate of GetEstimateFare: fare in dollars, distance in miles, time in minutes.
 */
public class FareModel {
    private double fare;
    private double distance;
    private double time;

    public FareModel(double fare, double distance, double time) {
        this.fare = fare;
        this.distance = distance;
        this.time = time;
    }

    public double getFare() {
        return fare;
    }

    public double getDistance() {
        return distance;
    }

    public double getTime() {
        return time;
    }
}
