/*
 * Models one ride booking and converts it both ways. fromJson builds it from a server booking
 * object, gathering prefixed keys into locations, optional items, fare and driver. toQueryMap
 * flattens it back into string parameters for the booking request. Two static slots hold a working
 * booking and a preview booking, which screens share by reading and replacing them. Nested values
 * such as locations, car, optional items and fare are stored by reference, so mutating an object
 * passed to a setter changes this booking too.
 */
package com.dd.limocar.models;

import com.dd.limocar.essentials.AppController;
import com.dd.limocar.essentials.Constants;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import static com.dd.limocar.helpers.Common.emptyNullsJson;

/**
 * A ride booking. The booking being made and the booking being shown are each kept statically.
 * bookingTypeLocal is 3221 ride-now transfer, 3222 ride-now hourly, 3223 scheduled transfer or
 * 3224 scheduled hourly. Dates are "MM/dd/yyyy HH:mm".
 */
public class Booking {
    /**
     * Null until setBooking is called, so callers must check before use.
     */
    private static Booking mBooking;
    /**
     * Independent of mBooking; setting one slot never touches the other.
     */
    private static Booking mPreviewBooking;

    private int bookingID;
    private LocationM fromLocation;
    private LocationM toLocation;
    private LocationM stop2Location;
    private Car currentCar;
    private int bookingTypeLocal;
    private boolean isRideNow;
    private boolean roundBack;
    /**
     * Defaults to 1; the value 2 on a round trip makes toQueryMap send returnDate as the pickup
     * date.
     */
    private int tripNumber = 1;
    private String returnDate;
    private String pickUpDate;
    private int noOfHours;
    /**
     * Boxed so it can be null, which toQueryMap sends as an empty string rather than 0; fromJson
     * always sets it, to 0 when the key is absent.
     */
    private Integer noOfPassengers;
    private String passengerName;
    private String passengerNumber;
    private OptionalItemModel optionalItemModel;
    private FareModel estimatedFare;
    private CreditCardModel creditCard;
    private boolean editBooking;
    /**
     * Filled by fromJson only when DriverId is positive; otherwise it stays null.
     */
    private Driver currentDriver;
    private int bookingStatusId;

    /**
     * The driver assigned to a booking.
     */
    public static class Driver {
        public String firstName;
        public String phoneNumber;
        public String vehicleLicense;
        public String photoPath;
    }

    /**
     * All fields keep Java defaults except tripNumber, which starts at 1.
     */
    public Booking() {
    }

    public static Booking getBooking() {
        return mBooking;
    }

    /**
     * Replaces the shared booking; passing null clears it.
     */
    public static void setBooking(Booking booking) {
        mBooking = booking;
    }

    public static Booking getPreviewBooking() {
        return mPreviewBooking;
    }

    public static void setPreviewBooking(Booking booking) {
        mPreviewBooking = booking;
    }

    /**
     * Reads a booking object of GetBookingById or GetPassengerBookings.
     */
    public static Booking fromJson(JSONObject json) {
        // The opt* reads give 0 or false for missing keys rather than throwing, so a sparse object
        // still parses.
        Booking booking = new Booking();
        booking.bookingID = json.optInt("BookingId");
        booking.passengerName = emptyNullsJson(json, "PassengerName");
        booking.passengerNumber = emptyNullsJson(json, "PassengerPhone");
        booking.bookingTypeLocal = json.optInt("BookingTypeLocal");
        booking.isRideNow = json.optBoolean("IsRideNow");
        booking.roundBack = json.optBoolean("RoundTrip");
        // A missing TripNumber falls back to 1, matching the field default, so a plain booking
        // reads as the first leg.
        booking.tripNumber = json.optInt("TripNumber", 1);
        booking.pickUpDate = emptyNullsJson(json, "PickUpDate");
        booking.returnDate = emptyNullsJson(json, "ReturnDate");
        booking.noOfHours = json.optInt("NoOfHours");
        // optInt gives 0 when the key is absent, so noOfPassengers is never null after parsing.
        booking.noOfPassengers = json.optInt("NoOfPassengers");
        // The whole booking object goes to Gson, which picks the car's id, seats, image and name
        // (through the alternate VehicleTypeName key) and ignores the other keys.
        booking.currentCar = new Gson().fromJson(json.toString(), Car.class);
        // From and To are always built, even when their keys are missing, which gives coordinates
        // 0,0.
        booking.fromLocation = location(json, "From");
        booking.toLocation = location(json, "To");
        // The second stop is built only when it has a name or address, so a booking without one
        // keeps stop2Location null and toQueryMap sends empty Stop2 fields.
        if (!emptyNullsJson(json, "Stop2Name").isEmpty() || !emptyNullsJson(json, "Stop2Address").isEmpty()) {
            booking.stop2Location = location(json, "Stop2");
        }
        OptionalItemModel items = new OptionalItemModel();
        items.setAirport(json.optBoolean("IsAirport"));
        items.setAirlineId(json.optInt("AirlineId"));
        items.setAirlineName(emptyNullsJson(json, "AirlineName"));
        items.setFlight(emptyNullsJson(json, "Flight"));
        items.setMeetNGreet(json.optBoolean("MeetNGreet"));
        items.setPickUpSign(emptyNullsJson(json, "PickUpSign"));
        items.setComments(emptyNullsJson(json, "Comments"));
        items.setCarSeat(json.optInt("CarSeat"));
        items.setCarSeatType1(emptyNullsJson(json, "CarSeatType1"));
        items.setCarSeatType2(emptyNullsJson(json, "CarSeatType2"));
        // org.json isNull is true for an explicit null or a missing key, so GateNo and IsArrival
        // stay null then, keeping an unknown value apart from a real one.
        items.setGateNo(json.isNull("GateNo") ? null : json.optString("GateNo"));
        items.setArrival(json.isNull("IsArrival") ? null : json.optBoolean("IsArrival"));
        // The promo flag is derived from the code: a non-empty PromoCode such as "SAVE10" sets
        // isPromoCode true, which toQueryMap needs before it sends the code and discount.
        String promoCode = emptyNullsJson(json, "PromoCode");
        items.setPromoCode(!promoCode.isEmpty());
        items.setPromoCodeUsed(promoCode);
        items.setDiscountPercentange(json.optInt("DiscountPercentage"));
        booking.optionalItemModel = items;
        // Fare, distance and time default to 0 when absent, so estimatedFare is never null after
        // parsing.
        booking.estimatedFare = new FareModel(json.optDouble("Fare", 0), json.optDouble("Distance", 0), json.optDouble("Time", 0));
        booking.bookingStatusId = json.optInt("BookingStatusId");
        // A positive DriverId means a driver is assigned; 0 or a missing key leaves currentDriver
        // null.
        if (json.optInt("DriverId") > 0) {
            Driver driver = new Driver();
            driver.firstName = emptyNullsJson(json, "DriverFirstName");
            driver.phoneNumber = emptyNullsJson(json, "DriverPhone");
            driver.vehicleLicense = emptyNullsJson(json, "VehicleLicense");
            driver.photoPath = emptyNullsJson(json, "DriverPhotoPath");
            booking.currentDriver = driver;
        }
        return booking;
    }

    /**
     * Reads four keys sharing a prefix, e.g. "From" reads FromName, FromLatitude, FromLongitude
     * and FromAddress; missing coordinates become 0.
     */
    private static LocationM location(JSONObject json, String prefix) {
        return new LocationM(emptyNullsJson(json, prefix + "Name"), json.optDouble(prefix + "Latitude", 0),
                json.optDouble(prefix + "Longitude", 0), emptyNullsJson(json, prefix + "Address"));
    }

    /**
     * The CreateBooking parameters of this booking, charged to the given payment profile. Absent
     * values are sent as "".
     */
    public Map<String, String> toQueryMap(int paymentProfileId) {
        Map<String, String> map = new HashMap<>();
        // The passenger comes from the app-wide session, not from the booking; with no passenger,
        // PassengerId is sent empty.
        Passenger passenger = AppController.getPassenger();
        // When none is set, a fresh OptionalItemModel supplies its default values, so every item
        // key is still present in the map.
        OptionalItemModel items = optionalItemModel == null ? new OptionalItemModel() : optionalItemModel;
        put(map, "BookingId", bookingID);
        put(map, "PassengerId", passenger == null ? null : passenger.getPassengerId());
        put(map, "PassengerName", passengerName);
        put(map, "PassengerPhone", passengerNumber);
        // Derived from bookingTypeLocal on each call, so the two type keys always agree.
        put(map, "BookingTypeId", getBookingTypeId());
        put(map, "BookingTypeLocal", bookingTypeLocal);
        put(map, "IsRideNow", isRideNow);
        put(map, "RoundTrip", roundBack);
        put(map, "TripNumber", tripNumber);
        // The way back of a round trip starts on the return date, as its estimate does.
        put(map, "PickUpDate", roundBack && tripNumber == 2 ? returnDate : pickUpDate);
        // ReturnDate itself is sent unchanged on both legs.
        put(map, "ReturnDate", returnDate);
        put(map, "NoOfHours", noOfHours);
        put(map, "NoOfPassengers", noOfPassengers);
        // Each car key is sent empty when no car has been chosen.
        put(map, "VehicleTypeId", currentCar == null ? null : currentCar.getVehicleTypeId());
        put(map, "VehicleTypeName", currentCar == null ? null : currentCar.getName());
        put(map, "VehicleTypeImage", currentCar == null ? null : currentCar.getVehicleTypeImage());
        put(map, "NoOfSeats", currentCar == null ? null : currentCar.getNoOfSeats());
        putLocation(map, "From", fromLocation);
        putLocation(map, "To", toLocation);
        // Stop2 keys are always present and are empty when there is no second stop.
        putLocation(map, "Stop2", stop2Location);
        put(map, "IsAirport", items.isAirport());
        put(map, "AirlineId", items.getAirlineId());
        put(map, "AirlineName", items.getAirlineName());
        put(map, "Flight", items.getFlight());
        put(map, "MeetNGreet", items.isMeetNGreet());
        put(map, "PickUpSign", items.getPickUpSign());
        put(map, "Comments", items.getComments());
        put(map, "CarSeat", items.getCarSeat());
        // Seat types are sent only for as many seats as CarSeat counts: with CarSeat 1,
        // CarSeatType1 is sent and CarSeatType2 is empty; with 0 both are empty.
        put(map, "CarSeatType1", items.getCarSeat() > 0 ? items.getCarSeatType1() : null);
        put(map, "CarSeatType2", items.getCarSeat() > 1 ? items.getCarSeatType2() : null);
        put(map, "GateNo", items.getGateNo());
        put(map, "IsArrival", items.isArrival());
        // Code and discount depend on isPromoCode; without it the code is sent empty and the
        // discount as "0".
        put(map, "PromoCode", items.isPromoCode() ? items.getPromoCodeUsed() : null);
        put(map, "DiscountPercentage", items.isPromoCode() ? items.getDiscountPercentange() : 0);
        put(map, "PaymentProfileId", paymentProfileId);
        // Without an estimate, Fare, Distance and Time are sent as empty strings.
        put(map, "Fare", estimatedFare == null ? null : estimatedFare.getFare());
        put(map, "Distance", estimatedFare == null ? null : estimatedFare.getDistance());
        put(map, "Time", estimatedFare == null ? null : estimatedFare.getTime());
        return map;
    }

    /**
     * Values are turned into text with String.valueOf, e.g. true becomes "true" and 2.5 becomes
     * "2.5"; null becomes "" so no key is left out.
     */
    private static void put(Map<String, String> map, String key, Object value) {
        map.put(key, value == null ? "" : String.valueOf(value));
    }

    /**
     * Writes the four prefixed keys that location() reads, e.g. FromName, FromAddress,
     * FromLatitude and FromLongitude; a null location writes all four as empty.
     */
    private static void putLocation(Map<String, String> map, String prefix, LocationM location) {
        put(map, prefix + "Name", location == null ? null : location.getName());
        put(map, prefix + "Address", location == null ? null : location.getAddress());
        put(map, prefix + "Latitude", location == null ? null : location.getLatitude());
        put(map, prefix + "Longitude", location == null ? null : location.getLongitude());
    }

    /**
     * 2 for the hourly types, 1 for transfers.
     */
    public int getBookingTypeId() {
        // Any other value, including 0 from a booking without a type, counts as a transfer.
        return bookingTypeLocal == 3222 || bookingTypeLocal == 3224 ? 2 : 1;
    }

    public int getBookingID() {
        return bookingID;
    }

    public void setBookingID(int bookingID) {
        this.bookingID = bookingID;
    }

    public LocationM getFromLocation() {
        return fromLocation;
    }

    public void setFromLocation(LocationM fromLocation) {
        this.fromLocation = fromLocation;
    }

    public LocationM getToLocation() {
        return toLocation;
    }

    public void setToLocation(LocationM toLocation) {
        this.toLocation = toLocation;
    }

    public LocationM getStop2Location() {
        return stop2Location;
    }

    public void setStop2Location(LocationM stop2Location) {
        this.stop2Location = stop2Location;
    }

    public Car getCurrentCar() {
        return currentCar;
    }

    public void setCurrentCar(Car currentCar) {
        this.currentCar = currentCar;
    }

    public int getBookingTypeLocal() {
        return bookingTypeLocal;
    }

    public void setBookingTypeLocal(int bookingTypeLocal) {
        this.bookingTypeLocal = bookingTypeLocal;
    }

    public boolean getIsRideNow() {
        return isRideNow;
    }

    public void setIsRideNow(boolean isRideNow) {
        this.isRideNow = isRideNow;
    }

    public boolean getRoundBack() {
        return roundBack;
    }

    public void setRoundBack(boolean roundBack) {
        this.roundBack = roundBack;
    }

    public int getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(int tripNumber) {
        this.tripNumber = tripNumber;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getPickUpDate() {
        return pickUpDate;
    }

    public void setPickUpDate(String pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public int getNoOfHours() {
        return noOfHours;
    }

    public void setNoOfHours(int noOfHours) {
        this.noOfHours = noOfHours;
    }

    public Integer getNoOfPassengers() {
        return noOfPassengers;
    }

    public void setNoOfPassengers(Integer noOfPassengers) {
        this.noOfPassengers = noOfPassengers;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    /**
     * The passenger's phone with its code, e.g. "+1-3055550100".
     */
    public String getPassengerNumber() {
        return passengerNumber;
    }

    public void setPassengerNumber(String passengerNumber) {
        this.passengerNumber = passengerNumber;
    }

    /**
     * The code part of the passenger's phone; the default code while there is none.
     */
    public String getPassengerCountryCode() {
        // Splits at the first dash: "+1-3055550100" gives "+1"; a null number or one without a
        // dash gives the default code.
        int dash = passengerNumber == null ? -1 : passengerNumber.indexOf('-');
        return dash < 0 ? Constants.DEFAULT_COUNTRY_CODE : passengerNumber.substring(0, dash);
    }

    public String getPassengerNumberWithoutCOuntryCode() {
        // Everything after the first dash; with no dash indexOf gives -1, so the whole number is
        // returned, e.g. "3055550100" stays as it is, and null gives "".
        return passengerNumber == null ? "" : passengerNumber.substring(passengerNumber.indexOf('-') + 1);
    }

    public OptionalItemModel getOptionalItemModel() {
        return optionalItemModel;
    }

    public void setOptionalItemModel(OptionalItemModel optionalItemModel) {
        this.optionalItemModel = optionalItemModel;
    }

    public FareModel getEstimatedFare() {
        return estimatedFare;
    }

    public void setEstimatedFare(FareModel estimatedFare) {
        this.estimatedFare = estimatedFare;
    }

    public void setCreditCard(CreditCardModel creditCard) {
        this.creditCard = creditCard;
    }

    public boolean isEditBooking() {
        return editBooking;
    }

    /**
     * The assigned driver, null while there is none.
     */
    public Driver getCurrentDriver() {
        return currentDriver;
    }

    public int getBookingStatusId() {
        return bookingStatusId;
    }
}
