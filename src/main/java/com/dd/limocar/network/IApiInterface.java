/*
 * Declares the back end's Retrofit calls. Almost every call is a GET to api/{action}: the first
 * argument fills the path, and each other argument becomes a named query pair. Each call answers
 * with a raw ResponseBody, which callers parse themselves, for instance through ResponseHelper.
 * getMapsPoints is the only call with a fixed path. It is meant for the directions client, so its
 * path resolves against that client's base URL and not the back end's.
 */
package com.dd.limocar.network;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Requests of the passenger back end. Every request names its action as the first argument; the
 * values go in the query. getMapsPoints is for the directions service (ApiClient.getMapClient()).
 */
public interface IApiInterface {

    /**
     * Retrofit fills and encodes the action segment, so an action A becomes
     * api/A?Email=...&Password=...&DeviceToken=...&DeviceType=....
     */
    @GET("api/{action}")
    Call<ResponseBody> getUserLoginInfo(@Path("action") String action, @Query("Email") String email,
                                        @Query("Password") String password, @Query("DeviceToken") String deviceToken,
                                        @Query("DeviceType") String deviceType);

    /**
     * Sends the email under the Email key and nothing else.
     */
    @GET("api/{action}")
    Call<ResponseBody> forgotPassowrd(@Path("action") String action, @Query("Email") String email);

    /**
     * The name goes as FirstName and LastName and the phone apart from its CountryCode. The
     * contact person's four fields and IsAdditionalContact are sent as well. The double and
     * boolean values are sent in their Java text form, e.g. 25.76 and true.
     */
    @GET("api/{action}")
    Call<ResponseBody> registerPassenger(@Path("action") String action, @Query("FirstName") String firstName,
                                         @Query("LastName") String lastName, @Query("Email") String email,
                                         @Query("Password") String password, @Query("Phone") String phone,
                                         @Query("ContactPersonFirstName") String contactFirstName,
                                         @Query("ContactPersonLastName") String contactLastName,
                                         @Query("ContactPersonEmail") String contactEmail,
                                         @Query("ContactPersonPhone") String contactPhone,
                                         @Query("DeviceId") String deviceId, @Query("DeviceToken") String deviceToken,
                                         @Query("Latitude") double latitude, @Query("Longitude") double longitude,
                                         @Query("IsAdditionalContact") boolean isAdditionalContact,
                                         @Query("CountryCode") String countryCode);

    /** Terms and conditions and the FAQ share this request; only the action differs. */
    @GET("api/{action}")
    Call<ResponseBody> getFaqs(@Path("action") String action);

    /**
     * Twelve query values follow the action. A null String argument makes Retrofit leave that pair
     * out. Doubles and ints are always sent, so an unset coordinate goes out as 0.0.
     */
    @GET("api/{action}")
    Call<ResponseBody> getFareEstimations(@Path("action") String action, @Query("VehicleTypeId") int vehicleTypeId,
                                          @Query("NoOfHours") int noOfHours, @Query("BookingTypeId") int bookingTypeId,
                                          @Query("PickUpDate") String pickUpDate,
                                          @Query("FromName") String fromName, @Query("FromAddress") String fromAddress,
                                          @Query("FromLatitude") double fromLatitude, @Query("FromLongitude") double fromLongitude,
                                          @Query("ToName") String toName, @Query("ToAddress") String toAddress,
                                          @Query("ToLatitude") double toLatitude, @Query("ToLongitude") double toLongitude);

    /**
     * Asks for the extras of one vehicle type, keyed only by VehicleTypeId.
     */
    @GET("api/{action}")
    Call<ResponseBody> getAdditionalServiceByVehicle(@Path("action") String action, @Query("VehicleTypeId") int vehicleTypeId);

    /**
     * Uses the same four ContactPerson keys as registerPassenger and updateProfile, tied to an
     * existing passenger by PassengerId.
     */
    @GET("api/{action}")
    Call<ResponseBody> additionalContactInformation(@Path("action") String action, @Query("PassengerId") int passengerId,
                                                    @Query("ContactPersonFirstName") String firstName,
                                                    @Query("ContactPersonLastName") String lastName,
                                                    @Query("ContactPersonEmail") String email,
                                                    @Query("ContactPersonPhone") String phone);

    /**
     * Looks up the profile by PassengerId alone.
     */
    @GET("api/{action}")
    Call<ResponseBody> getProfileInfo(@Path("action") String action, @Query("PassengerId") int passengerId);

    /**
     * Sends the same profile keys as registerPassenger, adds PassengerId, and has no Password,
     * device or location values.
     */
    @GET("api/{action}")
    Call<ResponseBody> updateProfile(@Path("action") String action, @Query("PassengerId") int passengerId,
                                     @Query("FirstName") String firstName, @Query("LastName") String lastName,
                                     @Query("Email") String email, @Query("Phone") String phone,
                                     @Query("CountryCode") String countryCode,
                                     @Query("ContactPersonFirstName") String contactFirstName,
                                     @Query("ContactPersonLastName") String contactLastName,
                                     @Query("ContactPersonEmail") String contactEmail,
                                     @Query("ContactPersonPhone") String contactPhone);

    /**
     * Each card and billing field is its own query pair, and PassengerId ties the card to its
     * owner. ExpirationDate is a string passed on as given, with no format fixed here.
     */
    @GET("api/{action}")
    Call<ResponseBody> addCreditCard(@Path("action") String action, @Query("FirstName") String firstName,
                                     @Query("LastName") String lastName, @Query("CardType") String cardType,
                                     @Query("CardNumber") String cardNumber, @Query("SecurityCode") String securityCode,
                                     @Query("ZipCode") String zipCode, @Query("PassengerId") int passengerId,
                                     @Query("ExpirationDate") String expirationDate, @Query("Address") String address,
                                     @Query("City") String city, @Query("State") String state,
                                     @Query("Country") String country);

    /**
     * Lists the cards of one passenger by PassengerId.
     */
    @GET("api/{action}")
    Call<ResponseBody> getCreditCardInfo(@Path("action") String action, @Query("PassengerId") int passengerId);

    @GET("api/{action}")
    Call<ResponseBody> getAirlineSuggestions(@Path("action") String action);

    /**
     * Checks one promo code for one passenger.
     */
    @GET("api/{action}")
    Call<ResponseBody> checkPromoCodeEligibilty(@Path("action") String action, @Query("PassengerId") int passengerId,
                                                @Query("PromoCode") String promoCode);

    /**
     * Sends the referred address together with the referring passenger's id.
     */
    @GET("api/{action}")
    Call<ResponseBody> referThisEmail(@Path("action") String action, @Query("Email") String email,
                                      @Query("PassengerId") int passengerId);

    @GET("api/{action}")
    Call<ResponseBody> getTotalRefrelCount(@Path("action") String action, @Query("PassengerId") int passengerId);

    /**
     * Rating is a float, sent in Java's text form, e.g. 4.5 or 5.0, and the booking, driver and
     * passenger are each named by id.
     */
    @GET("api/{action}")
    Call<ResponseBody> rateDriver(@Path("action") String action, @Query("BookingId") int bookingId,
                                  @Query("DriverId") int driverId, @Query("PassengerId") int passengerId,
                                  @Query("Rating") float rating, @Query("Comments") String comments);

    /**
     * Needs only the booking id.
     */
    @GET("api/{action}")
    Call<ResponseBody> updateFeedBackBit(@Path("action") String action, @Query("BookingId") int bookingId);

    @GET("api/{action}")
    Call<ResponseBody> checkGoldEligibility(@Path("action") String action, @Query("PassengerId") int passengerId);

    @GET("api/{action}")
    Call<ResponseBody> getBooking(@Path("action") String action, @Query("BookingId") int bookingId);

    /**
     * Keyed by passenger, while getBooking above is keyed by a single booking id.
     */
    @GET("api/{action}")
    Call<ResponseBody> getPassengerBookings(@Path("action") String action, @Query("PassengerId") int passengerId);

    /**
     * The position is sent as two doubles in text form, e.g. 40.7128 and -74.006.
     */
    @GET("api/{action}")
    Call<ResponseBody> getVehicleTypes(@Path("action") String action, @Query("Latitude") double latitude,
                                       @Query("Longitude") double longitude);

    /** The booking's values, keyed by the names of Booking.toQueryMap(). */
    @GET("api/{action}")
    Call<ResponseBody> createBooking(@Path("action") String action, @QueryMap Map<String, String> booking);

    /**
     * Takes the passenger id, not a booking id.
     */
    @GET("api/{action}")
    Call<ResponseBody> getBookingStatus(@Path("action") String action, @Query("PassengerId") int passengerId);

    /**
     * The relative path has no leading slash, so it resolves under the map client's base URL,
     * which ApiClient always ends with a slash; sensor, alternatives and optimize go out as true
     * or false.
     */
    @GET("maps/api/directions/json")
    Call<ResponseBody> getMapsPoints(@Query("origin") String origin, @Query("destination") String destination,
                                     @Query("sensor") boolean sensor, @Query("alternatives") boolean alternatives,
                                     @Query("optimize") boolean optimize);
}
