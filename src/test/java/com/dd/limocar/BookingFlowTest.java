/*
 * Drives MainActivity through the booking screens against the back-end replacement that
 * AppTestBase starts. A passenger is registered and signed in through serverGet, and places are
 * picked from the home screen's suggestion list. Each later screen is reached by clicks and by
 * waitFor, which runs the main looper until a fragment or a view state holds. Results are checked
 * on screen, in Booking's static current booking, and in the booking read back from the server.
 * The private helpers build on each other: choose and estimate reach EstimatedFare, passengers
 * sets a count, toOptionalItems joins them, and payAndBook finishes on the payment screen.
 */
package com.dd.limocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.adapters.LocationAdapter;
import com.dd.limocar.fragments.AdditionalContactFragment;
import com.dd.limocar.fragments.CarDetails;
import com.dd.limocar.fragments.EstimatedFare;
import com.dd.limocar.fragments.NewCreditCard;
import com.dd.limocar.fragments.OptionalItems;
import com.dd.limocar.fragments.SearchingDriverFragment;
import com.dd.limocar.fragments.ThankYou;
import com.dd.limocar.fragments.UseCreditCard;
import com.dd.limocar.helpers.DateHelper;
import com.dd.limocar.models.Booking;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Estimated fare, additional contact, optional items, payment, thank you, searching driver. */
public class BookingFlowTest extends AppTestBase {

    /**
     * A round trip booked now from the Miami airport. The first leg goes through the estimate,
     * optional items and payment, and its ThankYou offers Continue to the return leg with the
     * places swapped. That leg's ThankYou ends with Done, back on an emptied home screen.
     */
    @Test
    public void rideNowRoundTripIsBookedLegByLegFromHomeToThankYou() throws Exception {
        // The PassengerId from the login answer is used to put a card on file, which payAndBook
        // expects to find.
        addCard(signedInPassenger(uniqueEmail()).getInt("PassengerId"));
        MainActivity activity = startMain();
        choose(activity, R.id.home_pickup, "mia", "MIAMI AIRPORT");
        choose(activity, R.id.home_dropoff, "Brickell", "Brickell City Centre");
        activity.findViewById(R.id.home_round_trip).performClick();
        // The date is formatted by the app's own DateHelper, so it compares equal to the stored
        // ReturnDate and, later, to the return leg's PickUpDate.
        String back = date(1);
        ((TextView) activity.findViewById(R.id.home_return_date)).setText(back);
        estimate(activity);

        // The estimate shows the server's answer.
        JSONObject fare = serverGet("/api/GetEstimateFare?VehicleTypeId=1&NoOfHours=0&BookingTypeId=1"
                + "&FromLatitude=25.7959&FromLongitude=-80.287&ToLatitude=25.767&ToLongitude=-80.1931");
        // The fare is asked of the server directly with fixed coordinates, the destination
        // latitude 25.767 being the one the stored booking is later checked for. Distance and fare
        // appear with two decimals, the time as the plain double followed by " min".
        assertEquals("Information", title(activity));
        assertEquals(String.format("%.2f MILES", fare.getDouble("Distance")), text(activity, R.id.distance));
        assertEquals(fare.getDouble("Time") + " min", text(activity, R.id.estimatedtime));
        String fareText = String.format("ESTIMATED FARE: $ %.2f", fare.getDouble("Fare"));
        assertEquals(fareText, text(activity, R.id.fare));
        assertEquals("MIAMI AIRPORT", text(activity, R.id.fromlocationname));
        assertEquals("Brickell City Centre", text(activity, R.id.tolocationname));
        assertEquals("To", text(activity, R.id.to));
        // Book now is refused with a toast until a passenger count has been chosen.
        activity.findViewById(R.id.book_now).performClick();
        assertEquals("Please select the number of passengers", lastToast());
        passengers(activity, 1);
        // The stored count is the spinner position plus one: position 1 gives 2 passengers, as
        // position 5 gives 6 in the hourly test.
        assertEquals(2, (int) Booking.getBooking().getNoOfPassengers());
        activity.findViewById(R.id.book_now).performClick();

        // A Miami airport pickup now: airlines, flight prefix, gate, promo code, no child seats.
        waitFor(() -> shown(activity) instanceof OptionalItems && visible(activity, R.id.sv_main));
        assertEquals("Optional Items", title(activity));
        // For this airport pickup booked now, the promo code and arrival gate rows are shown and
        // the child seat row is hidden.
        assertTrue(visible(activity, R.id.ll_promo_code) && visible(activity, R.id.ll_arrival_gate));
        assertFalse(visible(activity, R.id.ll_carseats));
        TextView airline = activity.findViewById(R.id.airlinename);
        // A partial airline name leaves the flight prefix empty; only the full name "American
        // Airlines" fills it with "AA".
        airline.setText("American");
        assertEquals("", text(activity, R.id.flightname));
        airline.setText("American Airlines");
        assertEquals("AA", text(activity, R.id.flightname));
        ((EditText) activity.findViewById(R.id.et_flight)).setText("123");
        // The meet-and-greet price reaches the checkbox label after a request, so the test waits
        // for the text rather than reading it at once.
        waitFor(() -> text(activity, R.id.meetngreet).equals("$25.0 extra for Meet and Greet"));
        assertEquals("$15 extra per child seat", text(activity, R.id.tvAdditionalSeatPrice));
        // No extra charges starts checked, and it excludes meet and greet: each click below on one
        // of them unchecks the other.
        CheckBox noCharges = activity.findViewById(R.id.addtionalcharge), meet = activity.findViewById(R.id.meetngreet);
        assertTrue(noCharges.isChecked());
        meet.performClick();
        assertFalse(noCharges.isChecked());
        noCharges.performClick();
        assertFalse(meet.isChecked());
        meet.performClick();
        assertTrue(meet.isChecked() && !noCharges.isChecked());
        EditText name = activity.findViewById(R.id.etName), phone = activity.findViewById(R.id.etPhone);
        // Next checks the name first, then a phone number that is not 10 digits, each with its own
        // toast.
        name.setText("");
        activity.findViewById(R.id.next).performClick();
        assertEquals("Please enter your name", lastToast());
        phone.setText("123");
        activity.findViewById(R.id.next).performClick();
        assertEquals("Please enter a valid phone number of 10 digits", lastToast());
        name.setText("Bob Stone");
        phone.setText("3055550111");
        activity.findViewById(R.id.next).performClick();

        // The card on file pays; the booking holds everything chosen. A first leg ends on ThankYou.
        int first = payAndBook(activity, fareText);
        waitFor(() -> shown(activity) instanceof ThankYou);
        JSONObject booking = serverGet("/api/GetBookingById?BookingId=" + first);
        // The first leg is stored as ride now, round trip, TripNumber 1, with the return date and
        // the chosen extras. The entered phone 3055550111 is stored as "+1-3055550111", with the
        // country code and a dash in front.
        assertEquals(3221, booking.getInt("BookingTypeLocal"));
        assertTrue(booking.getBoolean("IsRideNow") && booking.getBoolean("RoundTrip"));
        assertEquals(1, booking.getInt("TripNumber"));
        assertEquals(back, booking.getString("ReturnDate"));
        assertEquals("MIAMI AIRPORT", booking.getString("FromName"));
        assertEquals(25.767, booking.getDouble("ToLatitude"), 1e-6);
        assertEquals(2, booking.getInt("NoOfPassengers"));
        assertEquals("American Airlines", booking.getString("AirlineName"));
        assertTrue(booking.getBoolean("MeetNGreet"));
        assertEquals("Bob Stone", booking.getString("PassengerName"));
        assertEquals("+1-3055550111", booking.getString("PassengerPhone"));

        // The first leg's thank you continues with the way back, booked for the return date.
        assertEquals("Thank You", title(activity));
        // Only the start is compared, because the text goes on after the booking number.
        assertTrue(text(activity, R.id.bookingnno).startsWith("Your booking number is " + first + "."));
        assertEquals("Continue", text(activity, R.id.continuemyrides));
        // Continue replaces the current booking with the return leg: TripNumber 2, another type
        // code, and from and to swapped. The estimate screen is then shown again.
        activity.findViewById(R.id.continuemyrides).performClick();
        waitFor(() -> shown(activity) instanceof EstimatedFare && visible(activity, R.id.spinner_nop));
        assertEquals(2, Booking.getBooking().getTripNumber());
        assertEquals(3223, Booking.getBooking().getBookingTypeLocal());
        assertEquals("Brickell City Centre", text(activity, R.id.fromlocationname));
        assertEquals("MIAMI AIRPORT", text(activity, R.id.tolocationname));
        activity.findViewById(R.id.book_now).performClick();
        waitFor(() -> shown(activity) instanceof OptionalItems && visible(activity, R.id.sv_main));
        // The return leg offers no promo code row.
        assertFalse(visible(activity, R.id.ll_promo_code));
        ((Spinner) activity.findViewById(R.id.carseatspinner)).setSelection(2);
        frame(activity);
        assertTrue(visible(activity, R.id.ll_seat_type1) && visible(activity, R.id.ll_seat_type2));
        activity.findViewById(R.id.next).performClick();
        // A null fare skips payAndBook's fare check.
        int second = payAndBook(activity, null);
        waitFor(() -> shown(activity) instanceof ThankYou);
        booking = serverGet("/api/GetBookingById?BookingId=" + second);
        assertEquals(3223, booking.getInt("BookingTypeLocal"));
        // The return leg is neither ride now nor meet and greet, and its pickup date is the return
        // date given on the first leg.
        assertFalse(booking.getBoolean("IsRideNow") || booking.getBoolean("MeetNGreet"));
        assertEquals(2, booking.getInt("TripNumber"));
        assertEquals(back, booking.getString("PickUpDate"));
        assertEquals("Brickell City Centre", booking.getString("FromName"));
        assertEquals(2, booking.getInt("CarSeat"));
        assertEquals("Toddler", booking.getString("CarSeatType2"));
        assertEquals("Done", text(activity, R.id.continuemyrides));
        // Done ends the flow: no fragment is left in the container, and the current booking's
        // pickup is cleared.
        activity.findViewById(R.id.continuemyrides).performClick();
        waitFor(() -> shown(activity) == null);
        assertNull(Booking.getBooking().getFromLocation());
        assertEquals("", text(activity, R.id.home_pickup));
        assertEquals("Limo Car", title(activity));

        // The place of the booking is offered again in an emptied field.
        EditText pickUpField = activity.findViewById(R.id.home_pickup);
        // Typing and then clearing the field brings back the list of recent places, where a place
        // of the booked legs comes first.
        pickUpField.setText("b");
        pickUpField.setText("");
        LocationAdapter recent = (LocationAdapter) ((RecyclerView) activity.findViewById(R.id.home_locations)).getAdapter();
        assertEquals("Brickell City Centre", recent.getItem(0).primaryLocation);
    }

    /**
     * A 20% code makes the fare shown on payment 0.8 times the estimate, for example an estimate
     * of 50.00 becomes "ESTIMATED FARE: $ 40.00".
     */
    @Test
    public void rideNowWithPromoCodeSearchesADriverUntilHeIsOnLocation() throws Exception {
        addCard(signedInPassenger(uniqueEmail()).getInt("PassengerId"));
        MainActivity activity = startMain();
        toOptionalItems(activity, "Bayside", "Bayside Marketplace", "Ocean", "Ocean Drive");
        String fare = String.format("ESTIMATED FARE: $ %.2f", Booking.getBooking().getEstimatedFare().getFare() * 0.8);
        assertTrue(visible(activity, R.id.ll_promo_code));
        activity.findViewById(R.id.ll_promo_code).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.et_promo_code);
        // A wrong code keeps the dialog open with a toast from the server's answer. The accepted
        // code closes it, shows the code with its percentage and disables the row, so no second
        // code can be applied.
        code.setText("BOGUS");
        dialog.findViewById(R.id.save).performClick();
        waitFor(() -> "Invalid promo code".equals(lastToast()));
        code.setText("first20");
        dialog.findViewById(R.id.save).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("You Have Successfully Avail Discount Of 20%", lastToast());
        assertEquals("first20 (20% off)", text(activity, R.id.tvPromoCode));
        assertFalse(activity.findViewById(R.id.ll_promo_code).isEnabled());
        activity.findViewById(R.id.next).performClick();
        int id = payAndBook(activity, fare);
        JSONObject booking = serverGet("/api/GetBookingById?BookingId=" + id);
        assertEquals(3221, booking.getInt("BookingTypeLocal"));
        assertEquals("first20", booking.getString("PromoCode"));
        assertEquals(20, booking.getInt("DiscountPercentage"));

        // The search shows the pickup, pulses and waits.
        waitFor(() -> shown(activity) instanceof SearchingDriverFragment);
        assertEquals("Searching Driver", title(activity));
        // The pickup's coordinates are kept in the preferences, and the map holds exactly one
        // marker, at the pickup's longitude.
        assertEquals(25.7785, prefs().getLatLng().lat, 1e-6);
        // (Robolectric ends infinite animations, so the pulsator is checked by its visibility.)
        assertTrue(visible(activity, R.id.pulsator) && visible(activity, R.id.loading));
        // map waits for getMapAsync's callback, which arrives through the main looper.
        List<Marker> markers = map(shown(activity), R.id.maps).getMarkers();
        assertEquals(1, markers.size());
        assertEquals(-80.1868, markers.get(0).getPosition().longitude, 1e-6);

        // The server's dispatch path puts the driver on location. Moving the looper clock 5
        // seconds runs the delayed tasks due in that time, after which the search screen is gone
        // and the driver sheet shows.
        serverGet("/dispatch/" + id + "/onlocation");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> shown(activity) == null && visible(activity, R.id.driver_sheet));
        serverGet("/dispatch/" + id + "/completed");
    }

    /**
     * After one minute of looper time the search still pulses. One minute and one second later,
     * just past two minutes in all, the pulse and loader are hidden and the not-found dialog is
     * shown. Its positive button returns to home.
     */
    @Test
    public void searchingDriverTellsWhenNoDriverIsFoundInTwoMinutesAndGoesHome() throws Exception {
        addCard(signedInPassenger(uniqueEmail()).getInt("PassengerId"));
        MainActivity activity = startMain();
        toOptionalItems(activity, "Las Olas", "Las Olas Boulevard", "Fort Lauderdale Beach", "Fort Lauderdale Beach");
        activity.findViewById(R.id.next).performClick();
        payAndBook(activity, null);
        waitFor(() -> shown(activity) instanceof SearchingDriverFragment);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(visible(activity, R.id.pulsator) && visible(activity, R.id.loading));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
        assertFalse(visible(activity, R.id.pulsator) || visible(activity, R.id.loading));
        android.app.AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We couldn't connect you with a driver, try again later or call us, please",
                shadowOf(notFound).getMessage().toString());
        notFound.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(activity) == null);
        assertEquals("Limo Car", title(activity));
    }

    /**
     * An hourly ride turns the destination into "First Stop" and shows the second stop with "-" as
     * its address. Car row 1 has 6 seats, so the spinner has 6 entries and position 5 stores 6
     * passengers.
     */
    @Test
    public void estimateOfAnHourlyRideShowsStopsClampsPassengersToSeatsAndShowsTheCar() {
        signedInPassenger(uniqueEmail());
        MainActivity activity = startMain();
        choose(activity, R.id.home_pickup, "Brickell", "Brickell City Centre");
        activity.findViewById(R.id.home_hourly).performClick();
        choose(activity, R.id.home_dropoff, "Miracle", "Miracle Mile");
        choose(activity, R.id.home_stop2, "Bal Harbour", "Bal Harbour Shops");
        carRow(activity, 1).performClick();
        estimate(activity);
        assertEquals("First Stop", text(activity, R.id.to));
        assertTrue(visible(activity, R.id.ll_stop2));
        assertEquals("Bal Harbour Shops", text(activity, R.id.stop2locationname));
        assertEquals("-", text(activity, R.id.stop2locationaddress));
        passengers(activity, 5);
        assertEquals(6, ((Spinner) activity.findViewById(R.id.spinner_nop)).getCount());
        assertEquals(6, (int) Booking.getBooking().getNoOfPassengers());

        activity.findViewById(R.id.cardetail).performClick();
        waitFor(() -> shown(activity) instanceof CarDetails);
        assertEquals("SUV", text(activity, R.id.car_details_name));
        assertEquals("Seats: 6", text(activity, R.id.car_details_seats));
        // Back from CarDetails returns to EstimatedFare, and Cancel there returns to the home
        // layout with no fragment shown.
        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof EstimatedFare);
        activity.findViewById(R.id.cancel).performClick();
        waitFor(() -> shown(activity) == null && visible(activity, R.id.home_layout));

        // A smaller car: the stored count is cut to its seats.
        carRow(activity, 0).performClick();
        estimate(activity);
        // The spinner is filled after the estimate answers, and its preselection is posted, so the
        // test waits for it and then lays out a frame.
        waitFor(() -> visible(activity, R.id.spinner_nop));
        frame(activity);
        Spinner spinner = activity.findViewById(R.id.spinner_nop);
        assertEquals(3, spinner.getCount());
        assertEquals("3", spinner.getSelectedItem());
        assertEquals(3, (int) Booking.getBooking().getNoOfPassengers());
    }

    /**
     * With the preference set, Book now leads to AdditionalContactFragment, which checks name,
     * then email, then phone. Saving clears the preference and stores the contact on the server.
     * "Kim Ray" gives the last name "Ray", and the phone is stored as "+1-3055550122".
     */
    @Test
    public void additionalContactIsAskedWhenTheAccountRequiresItThenOptionalItems() throws Exception {
        int passengerId = signedInPassenger(uniqueEmail()).getInt("PassengerId");
        prefs().setAdditionalContact(true);
        MainActivity activity = startMain();
        choose(activity, R.id.home_pickup, "Bayside", "Bayside Marketplace");
        choose(activity, R.id.home_dropoff, "Brickell", "Brickell City Centre");
        estimate(activity);
        passengers(activity, 0);
        activity.findViewById(R.id.book_now).performClick();
        waitFor(() -> shown(activity) instanceof AdditionalContactFragment);
        assertEquals("Additional Information", title(activity));
        activity.findViewById(R.id.additional_save).performClick();
        assertEquals("Please enter your name", lastToast());
        ((EditText) activity.findViewById(R.id.additional_fullname)).setText("Kim Ray");
        ((EditText) activity.findViewById(R.id.additional_email)).setText("kim@");
        activity.findViewById(R.id.additional_save).performClick();
        assertEquals("Please enter a valid email address", lastToast());
        ((EditText) activity.findViewById(R.id.additional_email)).setText("kim@example.com");
        ((EditText) activity.findViewById(R.id.additional_phonenumber)).setText("305555");
        activity.findViewById(R.id.additional_save).performClick();
        assertEquals("Please enter a valid phone number of 10 digits", lastToast());
        ((EditText) activity.findViewById(R.id.additional_phonenumber)).setText("3055550122");
        activity.findViewById(R.id.additional_save).performClick();
        waitFor(() -> shown(activity) instanceof OptionalItems);
        assertFalse(prefs().getAdditionalContact());
        JSONObject passenger = serverGet("/api/GetPassengerInfo?PassengerId=" + passengerId);
        assertEquals("Ray", passenger.getString("ContactPersonLastName"));
        assertEquals("+1-3055550122", passenger.getString("ContactPersonPhone"));
    }

    /**
     * Without a card the payment screen says so once its loader is hidden, Book stays disabled,
     * and changing the card opens NewCreditCard.
     */
    @Test
    public void withoutACardOnFileTheRideCannotBePaidAndACardCanBeAdded() throws Exception {
        signedInPassenger(uniqueEmail());
        MainActivity activity = startMain();
        toOptionalItems(activity, "Bayside", "Bayside Marketplace", "Brickell", "Brickell City Centre");
        activity.findViewById(R.id.next).performClick();
        waitFor(() -> shown(activity) instanceof UseCreditCard && !visible(activity, R.id.pb_wait));
        assertEquals("No card on file. Please add one.", text(activity, R.id.card_on_file));
        assertFalse(activity.findViewById(R.id.book).isEnabled());
        activity.findViewById(R.id.change_card).performClick();
        waitFor(() -> shown(activity) instanceof NewCreditCard);
    }

    /** Waits for the card on file, checks the fare shown, books; returns the new booking's id. */
    private static int payAndBook(MainActivity activity, String fare) {
        // The card is loaded by a request, so the test waits until Book is enabled. The card is
        // shown masked as added by addCard.
        waitFor(() -> shown(activity) instanceof UseCreditCard && activity.findViewById(R.id.book).isEnabled());
        assertEquals("Payment", title(activity));
        assertEquals("Visa xxxxxxxxxxxx-1111  12/40", text(activity, R.id.card_on_file));
        if (fare != null) {
            assertEquals(fare, text(activity, R.id.card_fare));
        }
        activity.findViewById(R.id.book).performClick();
        // The new id is read from the static current booking once the payment screen has been
        // left.
        waitFor(() -> !(shown(activity) instanceof UseCreditCard));
        return Booking.getBooking().getBookingID();
    }

    /** Get estimate (with the reminder of a ride for later), until the estimate is shown. */
    private static void estimate(MainActivity activity) {
        activity.findViewById(R.id.home_next).performClick();
        // Any booking type other than ride now first shows a reminder dialog, which must be
        // confirmed before the estimate loads.
        if (!((android.widget.RadioButton) activity.findViewById(R.id.home_ride_now)).isChecked()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        }
        waitFor(() -> shown(activity) instanceof EstimatedFare && visible(activity, R.id.sv_main));
    }

    /** Opens the passenger count and picks the position. */
    private static void passengers(MainActivity activity, int position) {
        // The selection is posted, so frame must run before the count reaches the booking.
        activity.findViewById(R.id.maxsize).performClick();
        ((Spinner) activity.findViewById(R.id.spinner_nop)).setSelection(position);
        frame(activity);
    }

    private static View carRow(MainActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.home_cars);
        // The four vehicles come from a request, and view holders exist only after measure and
        // layout. Without them findViewHolderForAdapterPosition returns null.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void choose(MainActivity activity, int field, String text, String name) {
        ((EditText) activity.findViewById(field)).setText(text);
        RecyclerView rv = activity.findViewById(R.id.home_locations);
        AtomicReference<Integer> row = new AtomicReference<>(-1);
        waitFor(() -> {
            LocationAdapter adapter = (LocationAdapter) rv.getAdapter();
            for (int i = 0; i < adapter.getItemCount() && row.get() < 0; i++) {
                row.set(name.equals(adapter.getItem(i).primaryLocation) ? i : -1);
            }
            return row.get() >= 0;
        });
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        rv.findViewHolderForAdapterPosition(row.get()).itemView.performClick();
        // The click is done only when the field holds the chosen place's name.
        waitFor(() -> text(activity, field).equals(name));
    }

    /** Lays the screen out, as a frame does, and runs what that posts (spinner selections). */
    private static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // An exact 1080 by 1920 layout gives every view a size, so the posted work that the layout
        // leads to can run in the idle that follows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String date(int daysAhead) {
        // 86400000 ms is one day. The long literal keeps the product from overflowing int: 25 days
        // would already pass 2147483647.
        return DateHelper.getInstance().getBookingDateString(new Date(System.currentTimeMillis() + daysAhead * 86400000L));
    }




    private static GoogleMap map(Fragment parent, int id) {
        // An AtomicReference carries the map out of the callback.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) parent.getChildFragmentManager().findFragmentById(id)).getMapAsync(map::set);
        waitFor(() -> map.get() != null);
        return map.get();
    }

    /** From the home screen through the estimate (one passenger) to the optional items. */
    private static void toOptionalItems(MainActivity activity, String from, String fromName, String to, String toName) {
        choose(activity, R.id.home_pickup, from, fromName);
        choose(activity, R.id.home_dropoff, to, toName);
        estimate(activity);
        passengers(activity, 0);
        activity.findViewById(R.id.book_now).performClick();
        waitFor(() -> shown(activity) instanceof OptionalItems);
    }

    /**
     * With no car chosen, proceedFurther estimates with the first vehicle of VehicleRepo. Paths
     * under /images/ answer with HTTP errors, so the airline, promo and estimate requests each end
     * in the no-connectivity dialog. After that, an unreachable server is hit by screens that are
     * left at once.
     */
    @Test
    public void estimateWithoutACarTakesTheFirstAndBookingScreensBearHttpErrorsAndLateFailures() {
        signedInPassenger(uniqueEmail());
        MainActivity activity = startMain();
        choose(activity, R.id.home_pickup, "mia", "MIAMI AIRPORT");
        choose(activity, R.id.home_dropoff, "Brickell", "Brickell City Centre");
        Booking.getBooking().setCurrentCar(null);
        activity.proceedFurther();
        waitFor(() -> shown(activity) instanceof EstimatedFare && visible(activity, R.id.sv_main));
        assertEquals(com.dd.limocar.helpers.VehicleRepo.getInstance().getVehicleList().get(0).getName(), text(activity, R.id.carname));
        passengers(activity, 0);

        // Airlines, promo code and estimate answered with HTTP errors: the no-connectivity dialog.
        serverAnswersErrors();
        activity.findViewById(R.id.book_now).performClick();
        waitFor(() -> shown(activity) instanceof OptionalItems);
        offline();
        activity.findViewById(R.id.ll_promo_code).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.et_promo_code)).setText("first20");
        promo.findViewById(R.id.save).performClick();
        offline();
        // After the failed promo request the dialog's progress bar is hidden again.
        assertFalse(promo.findViewById(R.id.pb_wait_dialog).getVisibility() == View.VISIBLE);
        promo.dismiss();
        activity.findViewById(R.id.cancel).performClick();
        waitFor(() -> shown(activity) instanceof EstimatedFare);
        offline();

        // Failures that arrive after the screen was left are dropped.
        serverUnreachable();
        activity.replaceWithOptioanlItemsFragment();
        leaveAtOnce(activity);
        activity.showEstimatedFareFragment();
        leaveAtOnce(activity);
    }

    /** Shows the screen just put and leaves it before its requests answer; waits for them. */
    private static void leaveAtOnce(MainActivity activity) {
        // Running the pending transaction adds the screen so it starts its requests. Popping it at
        // once leaves before any answer comes. The wait on OkHttp's dispatcher ends when no call
        // is running or queued, and the last idle delivers the failures to the main looper after
        // the screen is gone.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        okhttp3.Dispatcher requests = ((okhttp3.OkHttpClient) com.dd.limocar.network.ApiClient.getClient().callFactory()).dispatcher();
        waitFor(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the no-connectivity dialog and closes it. */
    private static void offline() {
        // The dismissed dialog stays the latest but no longer shows, so the next call waits for a
        // new dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }
}
