/*
 * A mutable bag of booking extras, filled through setters and read back through getters, with no
 * checks or derived values of its own. Unset fields keep Java's defaults: false, 0 and null. So
 * arrival stays null, meaning not given, until setArrival is called. Only setChildSeatPrice
 * returns the object and can be chained; every other setter returns nothing.
 */
package com.dd.limocar.models;

/**
 * Extras of a booking: airport details, meet and greet, child seats, pickup sign, comments and a
 * promo code, with the prices of the extras for the chosen vehicle.
 */
public class OptionalItemModel {
    private boolean airport;
    private int airlineId;
    private String airlineName;
    private String flight;
    private boolean meetNGreet;
    private String pickUpSign;
    private String comments;
    /**
     * A plain count with no range check here; the two seat-type strings beside it are separate
     * fields, and nothing in this class ties them to this count.
     */
    private int carSeat;
    private String carSeatType1;
    private String carSeatType2;
    private String gateNo;
    /**
     * Boxed so that null can mean not given, apart from false; unboxing the result of isArrival()
     * before any value is set throws a NullPointerException.
     */
    private Boolean arrival;
    /**
     * Stored apart from promoCodeUsed and discountPercentange; the class never keeps these three
     * in step, so changing one leaves the others as they were.
     */
    private boolean promoCode;
    private String promoCodeUsed;
    /**
     * A whole percentage stored exactly as given, with no bounds check, so values below 0 or above
     * 100 are kept too.
     */
    private int discountPercentange;
    /**
     * An int, while the meet and greet price below is a double, so arithmetic that mixes the two
     * yields a double.
     */
    private int childSeatPrice;
    private double meetNGreetPrice;

    public boolean isAirport() {
        return airport;
    }

    public void setAirport(boolean airport) {
        this.airport = airport;
    }

    public int getAirlineId() {
        return airlineId;
    }

    public void setAirlineId(int airlineId) {
        this.airlineId = airlineId;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public boolean isMeetNGreet() {
        return meetNGreet;
    }

    public void setMeetNGreet(boolean meetNGreet) {
        this.meetNGreet = meetNGreet;
    }

    public String getPickUpSign() {
        return pickUpSign;
    }

    public void setPickUpSign(String pickUpSign) {
        this.pickUpSign = pickUpSign;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getCarSeat() {
        return carSeat;
    }

    public void setCarSeat(int carSeat) {
        this.carSeat = carSeat;
    }

    public String getCarSeatType1() {
        return carSeatType1;
    }

    public void setCarSeatType1(String carSeatType1) {
        this.carSeatType1 = carSeatType1;
    }

    public String getCarSeatType2() {
        return carSeatType2;
    }

    public void setCarSeatType2(String carSeatType2) {
        this.carSeatType2 = carSeatType2;
    }

    public String getGateNo() {
        return gateNo;
    }

    public void setGateNo(String gateNo) {
        this.gateNo = gateNo;
    }

    /**
     * True for an arrival, false for a departure, null when not given.
     */
    public Boolean isArrival() {
        return arrival;
    }

    public void setArrival(Boolean arrival) {
        this.arrival = arrival;
    }

    public boolean isPromoCode() {
        return promoCode;
    }

    public void setPromoCode(boolean promoCode) {
        this.promoCode = promoCode;
    }

    public String getPromoCodeUsed() {
        return promoCodeUsed;
    }

    public void setPromoCodeUsed(String promoCodeUsed) {
        this.promoCodeUsed = promoCodeUsed;
    }

    public int getDiscountPercentange() {
        return discountPercentange;
    }

    public void setDiscountPercentange(int discountPercentange) {
        this.discountPercentange = discountPercentange;
    }

    public int getChildSeatPrice() {
        return childSeatPrice;
    }

    /**
     * Returns this so the call can follow construction directly, e.g. new
     * OptionalItemModel().setChildSeatPrice(15).
     */
    public OptionalItemModel setChildSeatPrice(int childSeatPrice) {
        this.childSeatPrice = childSeatPrice;
        return this;
    }

    public double getMeetNGreetPrice() {
        return meetNGreetPrice;
    }

    public void setMeetNGreetPrice(double meetNGreetPrice) {
        this.meetNGreetPrice = meetNGreetPrice;
    }
}
