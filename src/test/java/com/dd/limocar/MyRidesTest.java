/*
 * Robolectric tests of the My Rides list and the ride details screen, using bookings made on the
 * test server through RideStatusTest.book. Details come up either from a tap in the list or
 * through showDetails, which builds the preview booking from the server's JSON. Both paths leave
 * the details view in the details field, which rows, text and tap read. rows turns the visibility
 * of the optional detail rows into a digit string that each test compares in one assertion.
 */
package com.dd.limocar;

import static com.dd.limocar.RideStatusTest.book;
import static com.dd.limocar.RideStatusTest.clickDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.fragments.RideDetails;
import com.dd.limocar.models.Booking;

import org.json.JSONObject;
import org.junit.Test;

public class MyRidesTest extends AppTestBase {
    /**
     * The optional detail rows, in the order that rows() writes their digits.
     */
    private static final int[] ROWS = {R.id.ll_airline, R.id.ll_flight, R.id.ll_curbmeet_fee, R.id.ll_gate_no,
            R.id.ll_isArrival, R.id.ll_child_seats, R.id.ll_seat_type1, R.id.ll_seat_type2, R.id.ll_noOfHours,
            R.id.ll_Stop2, R.id.driver_main};
    /**
     * Query suffix appended to book's parameters; detailsRowsFollowTheBooking expects such a
     * booking to show as Transfer.
     */
    private static final String LATER = "&BookingTypeLocal=3223";
    private View details;

    /** Which of ROWS show, as 1 and 0. */
    private String rows() {
        // One digit per entry of ROWS, 1 for VISIBLE and 0 for GONE or INVISIBLE.
        StringBuilder shown = new StringBuilder();
        for (int id : ROWS) {
            shown.append(details.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return shown.toString();
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private Intent tap(MainActivity activity, int id) {
        details.findViewById(id).performClick();
        // getNextStartedActivity takes the intent the click launched, so each tap is checked on
        // its own.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void myRidesListsTheRidesAndOpensOneWithItsDriver() {
        int passengerId = signedInPassenger(uniqueEmail()).optInt("PassengerId");
        book(passengerId, LATER);
        // The second booking gets two child seats and an arrival flag. It is the one dispatched as
        // completed, and the dispatch answer holds the driver and vehicle fields compared later.
        int id = book(passengerId, LATER + "&CarSeat=2&CarSeatType1=Infant&CarSeatType2=Booster&IsArrival=true");
        JSONObject driven = serverGet("/dispatch/" + id + "/completed");
        MainActivity activity = startMain();
        clickDrawer(activity, "My Rides");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list fills asynchronously with both bookings, and it is laid out by hand so that its
        // children exist.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("My Rides", title(activity));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The second booking made sits in the first row.
        assertEquals("Booking #" + id, ((TextView) list.getChildAt(0).findViewById(R.id.ride_number)).getText().toString());
        assertEquals("MIAMI AIRPORT to PORT OF MIAMI", ((TextView) list.getChildAt(0).findViewById(R.id.ride_route)).getText().toString());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown(activity) instanceof RideDetails);
        assertEquals(id, Booking.getPreviewBooking().getBookingID());
        details = shown(activity).getView();
        assertEquals("Dec 20, 2030", text(R.id.date));
        assertEquals("10:30", text(R.id.time));
        assertEquals("Transfer", text(R.id.transfer_type));
        // CarSeat=2 shows both seat-type rows, IsArrival shows the arrival row, and the completed
        // dispatch shows the driver block.
        assertEquals("00001111001", rows());
        assertEquals("Arrival", text(R.id.arrival_departure));
        assertEquals("Booster", text(R.id.seat_type2));
        assertEquals(driven.optString("DriverFirstName"), text(R.id.et_drivername));
        assertEquals(driven.optString("VehicleLicense"), text(R.id.lisenceplate));

        // Tapping an address opens a geo: intent that starts with the stored coordinates. The
        // phone rows carry the number as the scheme-specific part.
        assertTrue(tap(activity, R.id.pickuploc).getData().toString().startsWith("geo:25.7959,-80.287?"));
        assertTrue(tap(activity, R.id.drop_off_location).getData().toString().startsWith("geo:25.7781,-80.1794?"));
        assertEquals(driven.optString("DriverPhone"), tap(activity, R.id.ll_driver_number).getData().getSchemeSpecificPart());
        assertEquals("+1-3055550100", tap(activity, R.id.ll_phoneNumber).getData().getSchemeSpecificPart());
    }

    @Test
    public void detailsRowsFollowTheBooking() {
        int passengerId = signedInPassenger(uniqueEmail()).optInt("PassengerId");
        // One plain later transfer, and one hourly airport booking with a stop, flight data, one
        // child seat and a departure.
        int transfer = book(passengerId, LATER);
        int hourly = book(passengerId, "&BookingTypeLocal=3224&BookingTypeId=2&NoOfHours=3&Stop2Name=PORT%20EVERGLADES"
                + "&Stop2Address=Fort%20Lauderdale&Stop2Latitude=26.092&Stop2Longitude=-80.1196&IsAirport=true"
                + "&AirlineName=American%20Airlines&Flight=AA%20123&MeetNGreet=true&CarSeat=1&CarSeatType1=Infant"
                + "&GateNo=D12&IsArrival=false");
        MainActivity activity = startMain();

        // Both bookings are shown in one activity through showDetails, and each replaces the view
        // that rows() and text() read.
        showDetails(activity, transfer);
        assertEquals("Transfer", text(R.id.transfer_type));
        assertEquals("00000000000", rows());

        showDetails(activity, hourly);
        // Reading 11111110110 against ROWS: airline, flight, curbside fee, gate, arrival, child
        // seats and the first seat type show. The second seat type is hidden with CarSeat=1. Hours
        // and the stop show, and no driver block appears, since no dispatch call was made.
        assertEquals("11111110110", rows());
        assertEquals("Hourly", text(R.id.transfer_type));
        assertEquals("3", text(R.id.noOfHour));
        assertEquals("First Stop", text(R.id.drop_off_title));
        assertEquals("PORT EVERGLADES, Fort Lauderdale", text(R.id.tv_stop2));
        assertEquals("American Airlines AA 123 Meet and Greet",
                text(R.id.airlinename) + " " + text(R.id.flightname) + " " + text(R.id.curbside));
        assertEquals("D12 Departure Infant", text(R.id.gate_no) + " " + text(R.id.arrival_departure) + " " + text(R.id.seatType1));
    }

    @Test
    public void hourlyRideToTheSouthShowsItsDestination() {
        int id = book(signedInPassenger(uniqueEmail()).optInt("PassengerId"),
                "&BookingTypeLocal=3224&BookingTypeId=2&NoOfHours=3&ToLatitude=-33.9249&ToLongitude=18.4241");
        showDetails(startMain(), id);
        assertEquals("PORT OF MIAMI, 1015 N America Way,Miami, FL, 33132", text(R.id.drop_off_location));
    }

    private void showDetails(MainActivity activity, int bookingId) {
        // Opens the details without the list. The booking is fetched from the server, set as the
        // preview booking and the screen is swapped in. Idling runs that transaction before the
        // view is taken.
        Booking.setPreviewBooking(Booking.fromJson(serverGet("/api/GetBookingById?BookingId=" + bookingId)));
        activity.replaceWithMyRidesDetails();
        shadowOf(Looper.getMainLooper()).idle();
        details = shown(activity).getView();
    }
}
