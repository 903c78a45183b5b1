/*
 * Robolectric tests of the screen where a ride is assembled: the place search and its suggestion
 * rows, the car list and map marker, the date and time pickers, and the checks run before the fare
 * estimate. Each test types into fields and taps views, then polls with waitFor until the
 * asynchronous adapters, map or fragments settle. Where values vary, the test compares them with
 * the server's own answers. The static helpers share no state. A RecyclerView must go through
 * layout before any of its view holders is looked up, which is why clickRow and the car checks
 * call layout first.
 */
package com.dd.limocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.adapters.CarAdapter;
import com.dd.limocar.adapters.LocationAdapter;
import com.dd.limocar.fragments.CarDetails;
import com.dd.limocar.fragments.EstimatedFare;
import com.dd.limocar.helpers.DateHelper;
import com.dd.limocar.models.Booking;
import com.dd.limocar.models.LocationM;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The home screen where a ride is put together. */
public class HomeScreenTest extends AppTestBase {
    @Test
    public void pickupSearchOffersAliasesThenPredictionsAndTheChosenPlaceGetsCarsAndMarker() throws Exception {
        MainActivity activity = startMain();
        // Typing mia fills the shared home_locations list. The alias rows come first, and the
        // place predictions follow further down.
        List<String> rows = search(activity, R.id.home_pickup, "mia");
        assertEquals("MIAMI AIRPORT", rows.get(0));
        assertEquals("Signature Flight Support at MIA", rows.get(1));
        assertTrue(rows.toString(), rows.subList(2, rows.size()).contains("PORT OF MIAMI"));

        // Tapping the first row fills the booking's from location asynchronously with the name,
        // address and coordinates asserted next, and hides the suggestion list.
        clickRow(activity.findViewById(R.id.home_locations), 0);
        waitFor(() -> Booking.getBooking().getFromLocation() != null);
        LocationM from = Booking.getBooking().getFromLocation();
        assertEquals("MIAMI AIRPORT", from.getName());
        assertEquals("2100 NW 42 AVE, MIAMI,FL,33126", from.getAddress());
        assertEquals(25.7959, from.getLatitude(), 1e-6);
        assertEquals(-80.2870, from.getLongitude(), 1e-6);
        assertEquals("MIAMI AIRPORT", text(activity, R.id.home_pickup));
        assertEquals(View.GONE, activity.findViewById(R.id.home_locations).getVisibility());

        // The cars near the pickup, the first one chosen, and its nearest driver in the marker.
        int minutes = serverGet("/api/GetVehicleTypes?Latitude=25.7959&Longitude=-80.287").getJSONArray("list")
                .getJSONObject(0).getInt("NearestDriverTime");
        // The marker's expected text follows the server's NearestDriverTime for the first car: a
        // negative time reads Not in range, 0 reads 1 min through Math.max, and 7 reads 7 min.
        String eta = minutes < 0 ? "Not in range" : Math.max(1, minutes) + " min";
        List<Marker> markers = map(activity).getMarkers();
        waitFor(() -> markers.size() == 1 && eta.equals(
                ((TextView) markers.get(0).getInfoWindowView().findViewById(R.id.tv_eta)).getText().toString()));
        assertEquals(25.7959, markers.get(0).getPosition().latitude, 1e-6);
        // Four cars come back for this pickup, and the first, Sedan, is chosen without any tap.
        assertEquals(4, cars(activity).getItemCount());
        assertEquals("Sedan", Booking.getBooking().getCurrentCar().getName());
    }

    @Test
    public void aliasesMatchTheFirstThreeLettersInsideAnAliasAndPvForShortInput() {
        MainActivity activity = startMain();
        // Only the top rows are checked. A full MIAMI BEACH still brings the two MIA aliases
        // first. Three letters such as oha, ami or For each put one alias first. Two letters, Fo,
        // give a different first row than For, and PV returns exactly one row.
        List<String> rows = search(activity, R.id.home_dropoff, "MIAMI BEACH");
        assertEquals("MIAMI AIRPORT", rows.get(0));
        assertEquals("Signature Flight Support at MIA", rows.get(1));
        assertEquals("Chicago O'Hare International Airport", search(activity, R.id.home_dropoff, "oha").get(0));
        assertEquals("Signature Flight Support at MIA", search(activity, R.id.home_dropoff, "ami").get(0));
        assertEquals("Signature Flight Support at FLL", search(activity, R.id.home_dropoff, "For").get(0));
        assertEquals("FORT LAUDERDALE AIRPORT", search(activity, R.id.home_dropoff, "Fo").get(0));
        assertEquals(List.of("PORT EVERGLADES"), search(activity, R.id.home_dropoff, "PV"));
    }

    @Test
    public void carListShowsDriverTimesForNowNamesForLaterAndSelects() throws Exception {
        MainActivity activity = startMain();
        // Waits for the four cars, then lays the list out so that their view holders exist.
        waitFor(() -> cars(activity).getItemCount() == 4);
        RecyclerView rv = activity.findViewById(R.id.home_cars);
        layout(rv);
        // Each row's time is compared with the server's answer for that car at the same
        // coordinates: -1 shows 0, 0 shows 1 min, and 5 shows 5 min.
        for (int i = 0; i < 4; i++) {
            int minutes = serverGet("/api/GetVehicleTypes?Latitude=25.7616822&Longitude=-80.1917946")
                    .getJSONArray("list").getJSONObject(i).getInt("NearestDriverTime");
            assertEquals(minutes == -1 ? "0" : Math.max(1, minutes) + " min", rowText(rv, i, R.id.nearest_car_time));
        }
        // A tap on another car chooses it; a tap on the chosen car opens its details.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("SUV", Booking.getBooking().getCurrentCar().getName());
        // The list is laid out again between the taps, so the second click goes to a holder bound
        // after the choice changed.
        layout(rv);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shown(activity) instanceof CarDetails);
        assertEquals("SUV", text(activity, R.id.car_details_name));
        assertEquals("Seats: 6", text(activity, R.id.car_details_seats));
        assertEquals("Car Details", title(activity));
        // Returns to the home screen for the ride-later part, with SUV still the chosen car.
        activity.startHomeScreen();

        // In ride-later mode the rows show car names. The chosen row, SUV at position 1, shows its
        // large layout.
        activity.findViewById(R.id.home_ride_later).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(rv);
        assertEquals("Stretch Limo", rowText(rv, 2, R.id.car_name_small));
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.parentViewLarge).getVisibility());
        // This tap goes to the small layout's parentView of row 2. It moves the choice to Stretch
        // Limo and the large layout from row 1 to row 2.
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.parentView).performClick();
        layout(rv);
        assertEquals("Stretch Limo", Booking.getBooking().getCurrentCar().getName());
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.parentViewLarge).getVisibility());
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.parentViewLarge).getVisibility());
    }

    @Test
    public void getEstimateChecksTheChoicesSignsInAGuestAndSetsTheBookingType() {
        MainActivity activity = startMain();
        TextView pickUpDate = activity.findViewById(R.id.home_pickup_date);
        TextView returnDate = activity.findViewById(R.id.home_return_date);
        // Each press of next stops at the first missing or bad choice, in this order: pickup,
        // drop-off, a future pickup time, a return after the pickup, then sign-in.
        activity.findViewById(R.id.home_next).performClick();
        assertEquals("Please choose a pickup location", lastToast());
        choose(activity, R.id.home_pickup, "Bayside", "Bayside Marketplace");
        activity.findViewById(R.id.home_next).performClick();
        assertEquals("Please choose a drop-off location", lastToast());
        choose(activity, R.id.home_dropoff, "Ocean", "Ocean Drive");
        // Ride later opens the date field. Picking today at 0:00 sets its text, but that time is
        // already past, so next refuses it.
        activity.findViewById(R.id.home_ride_later).performClick();
        assertEquals(pick(activity, R.id.home_pickup_date, 0, 0, 0), pickUpDate.getText().toString());
        activity.findViewById(R.id.home_next).performClick();
        assertEquals("Please choose a pickup date and time in the future", lastToast());
        String pickUp = pick(activity, R.id.home_pickup_date, 2, 10, 30);
        // Round trip shows the return field. A return one day ahead falls before the pickup two
        // days ahead and is refused; three days ahead at 9:00 passes.
        activity.findViewById(R.id.home_round_trip).performClick();
        assertEquals(View.VISIBLE, returnDate.getVisibility());
        pick(activity, R.id.home_return_date, 1, 10, 30);
        activity.findViewById(R.id.home_next).performClick();
        assertEquals("Please choose a return date and time after the pickup", lastToast());
        String back = pick(activity, R.id.home_return_date, 3, 9, 0);

        // A guest signs in first; the booking goes on when he is back.
        activity.findViewById(R.id.home_next).performClick();
        assertEquals("Please sign in to book a ride", lastToast());
        // The guest's press started SignIn for a result. The passenger is signed in before that
        // result is handed back, the same order a real return from SignIn gives.
        android.content.Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SignIn.class.getName(), signIn.getComponent().getClassName());
        signedInPassenger(uniqueEmail());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        // The dialog shown after sign-in must be confirmed with ok before the EstimatedFare screen
        // appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> shown(activity) instanceof EstimatedFare);
        // The later parts check this same Booking reference after each new estimate.
        Booking booking = Booking.getBooking();
        assertEquals(3223, booking.getBookingTypeLocal());
        assertFalse(booking.getIsRideNow());
        assertTrue(booking.getRoundBack());
        assertEquals(pickUp, booking.getPickUpDate());
        assertEquals(back, booking.getReturnDate());
        assertEquals("Ann Lee", booking.getPassengerName());

        // Hourly, later: hours and the second stop.
        activity.startHomeScreen();
        activity.findViewById(R.id.home_hourly).performClick();
        activity.findViewById(R.id.home_round_trip).performClick();
        ((Spinner) activity.findViewById(R.id.home_hours)).setSelection(2);
        // The second stop is filled through the same suggestion list as the pickup and drop-off.
        choose(activity, R.id.home_stop2, "Navy", "Navy Pier");
        activity.findViewById(R.id.home_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> shown(activity) instanceof EstimatedFare);
        assertEquals(3224, booking.getBookingTypeLocal());
        assertEquals(4, booking.getNoOfHours());
        assertEquals("Navy Pier", booking.getStop2Location().getName());
        // With hourly chosen and round trip pressed again, the booking has no return trip and an
        // empty return date.
        assertFalse(booking.getRoundBack());
        assertEquals("", booking.getReturnDate());

        activity.startHomeScreen();
        // Ride now needs no date, and no dialog ok is pressed before the estimate appears here.
        activity.findViewById(R.id.home_ride_now).performClick();
        activity.findViewById(R.id.home_next).performClick();
        waitFor(() -> shown(activity) instanceof EstimatedFare);
        assertEquals(3222, booking.getBookingTypeLocal());
        assertTrue(booking.getIsRideNow());

        activity.startHomeScreen();
        // Switching to transfer clears the hourly data: no hours and no second stop.
        activity.findViewById(R.id.home_transfer).performClick();
        activity.findViewById(R.id.home_next).performClick();
        waitFor(() -> shown(activity) instanceof EstimatedFare);
        assertEquals(3221, booking.getBookingTypeLocal());
        assertEquals(0, booking.getNoOfHours());
        assertNull(booking.getStop2Location());
    }

    /** Picks a day (days from today) and a time with the field's date and time pickers. */
    private static String pick(MainActivity activity, int id, int daysAhead, int hour, int minute) {
        // Only the date, hour and minute are set; the seconds and milliseconds keep the current
        // time's values.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        // Clicking the field opens a DatePickerDialog. Idling lets it show before it is fetched as
        // the latest dialog.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the TimePickerDialog, which then becomes the latest dialog.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        // The result is formatted with the app's own DateHelper, so it compares directly with the
        // field text and the booking dates.
        return DateHelper.getInstance().getBookingDateString(day.getTime());
    }

    /**
     * Sets the field's text and polls the shared home_locations adapter until it has rows, then
     * returns their primaryLocation values. rows is cleared on each poll, so it holds the first
     * non-empty snapshot.
     */
    private static List<String> search(MainActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        RecyclerView rv = activity.findViewById(R.id.home_locations);
        List<String> rows = new ArrayList<>();
        waitFor(() -> {
            rows.clear();
            LocationAdapter adapter = (LocationAdapter) rv.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                rows.add(adapter.getItem(i).primaryLocation);
            }
            return !rows.isEmpty();
        });
        return rows;
    }

    private static void choose(MainActivity activity, int field, String text, String name) {
        // If name is not among the rows, indexOf gives -1, no view holder is found, and the click
        // throws.
        clickRow(activity.findViewById(R.id.home_locations), search(activity, field, text).indexOf(name));
        // The field shows the chosen name only asynchronously, so the test waits for it.
        waitFor(() -> text(activity, field).equals(name));
    }

    private static void clickRow(RecyclerView rv, int position) {
        layout(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Measuring with unspecified sizes, then laying out in a fixed 1000 by 3000 frame, makes a
     * RecyclerView bind its visible rows. Without this, findViewHolderForAdapterPosition finds no
     * holder.
     */
    private static void layout(View view) {
        view.measure(0, 0);
        view.layout(0, 0, 1000, 3000);
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }


    private static CarAdapter cars(MainActivity activity) {
        return (CarAdapter) ((RecyclerView) activity.findViewById(R.id.home_cars)).getAdapter();
    }


    private static GoogleMap map(MainActivity activity) {
        // getMapAsync hands the map to a callback. The AtomicReference gives the lambda a place to
        // store it, and waitFor polls until it is set.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_map)).getMapAsync(map::set);
        waitFor(() -> map.get() != null);
        return map.get();
    }
}
