/*
 * Robolectric tests follow MainActivity through a ride's status as the test server's
 * `/dispatch/{id}/{state}` route moves a booking between pending, onlocation, inride and
 * completed. The activity polls the booking status on the paused main looper, and `nextPoll` steps
 * that loop five seconds and waits for the network answer to schedule the next poll. `book` and
 * `openRide` create the booking each test starts from. The tests cover the driver sheet, the route
 * map, feedback, rides for later, answers that arrive while stopped, failed requests with their
 * retry dialog, and HTTP errors from the maps client.
 */
package com.dd.limocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.limocar.design.ApiCallFailedDialog;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.fragments.DriverOnLocation;
import com.dd.limocar.fragments.Feedback;
import com.dd.limocar.fragments.MapLocationFragment;
import com.dd.limocar.fragments.SearchingDriverFragment;
import com.dd.limocar.network.ApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

public class RideStatusTest extends AppTestBase {

    /** Creates a booking of a new signed-in passenger from Miami airport to the port, with a card on file. */
    static int book(int passengerId, String extra) {
        // `addCard` gives the payment profile id. The pickup is at 25.7959,-80.287 and the
        // drop-off at 25.7781,-80.1794, which the route assertions check later. `extra` is
        // appended as is, so it must start with `&`. `optInt` gives 0 if the answer has no
        // `BookingId`.
        return serverGet("/api/CreateBooking?PassengerId=" + passengerId + "&PaymentProfileId=" + addCard(passengerId)
                + "&VehicleTypeId=2&NoOfPassengers=2&PickUpDate=12/20/2030%2010:30"
                + "&FromName=MIAMI%20AIRPORT&FromAddress=2100%20NW%2042%20AVE,%20MIAMI,FL,33126&FromLatitude=25.7959"
                + "&FromLongitude=-80.287&ToName=PORT%20OF%20MIAMI&ToAddress=1015%20N%20America%20Way,Miami,%20FL,%2033132"
                + "&ToLatitude=25.7781&ToLongitude=-80.1794" + extra).optInt("BookingId");
    }

    /** A ride-now booking of a new signed-in passenger, moved by the driver side to the state. */
    static int openRide(String state) {
        int id = book(signedInPassenger(uniqueEmail()).optInt("PassengerId"), "&IsRideNow=true&BookingTypeLocal=3221");
        // The driver side moves the booking to `state` before any activity is started.
        serverGet("/dispatch/" + id + "/" + state);
        return id;
    }


    static void clickDrawer(MainActivity activity, String name) {
        clickRow(activity, name);
        // Idling runs the fragment work the row click posted, so callers see the new screen at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the next status poll run and waits until its answer has scheduled the one after. */
    private static void nextPoll() {
        // Advancing five seconds runs the poll that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The answer comes back off the main thread, so the test waits until its handler has
        // posted the following poll, at least five seconds after now. For example, at uptime 10000
        // it waits for a task scheduled at 15000 or later.
        long due = SystemClock.uptimeMillis() + 5000;
        waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= due);
    }

    @Test
    public void rideGoesFromDriverSheetToRouteMapToFeedback() {
        // The driver is already on location before the app starts, so the first status answer
        // opens the sheet.
        int id = openRide("onlocation");
        // Read straight from the server so the sheet's fields can be compared with it.
        JSONObject status = serverGet("/api/GetBookingStatus?PassengerId=" + AppController.getPassenger().getPassengerId());
        MainActivity activity = startMain();
        View sheet = activity.findViewById(R.id.driver_sheet);
        waitFor(() -> sheet.getVisibility() == View.VISIBLE);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.driver_sheet) instanceof DriverOnLocation);
        assertEquals(status.optString("Driver"), ((TextView) sheet.findViewById(R.id.drivername)).getText().toString());
        assertEquals("SUV", ((TextView) sheet.findViewById(R.id.vehiclename)).getText().toString());
        assertEquals(status.optString("VehicleLicense"), ((TextView) sheet.findViewById(R.id.lisenceplate)).getText().toString());
        assertEquals(status.optDouble("Rating"), ((RatingBar) sheet.findViewById(R.id.rating)).getRating(), 0.5);
        assertTrue(drawerItems(activity).contains("See My Driver"));

        sheet.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone is the dial URI's scheme-specific part, the text after `tel:`.
        assertEquals(status.optString("DriverPhone"), dial.getData().getSchemeSpecificPart());
        sheet.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, sheet.getVisibility());
        nextPoll();
        // The next poll returns the same status; the sheet must stay closed, so an unchanged
        // status is not shown again.
        assertEquals("unchanged status reopened the sheet", View.GONE, sheet.getVisibility());
        clickDrawer(activity, "See My Driver");
        waitFor(() -> sheet.getVisibility() == View.VISIBLE);

        serverGet("/dispatch/" + id + "/inride");
        nextPoll();
        // Once the ride starts, the next poll replaces the screen with the route map and hides the
        // sheet.
        waitFor(() -> shown(activity) instanceof MapLocationFragment);
        assertEquals(View.GONE, sheet.getVisibility());
        assertEquals("Enjoy your Ride", title(activity));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) shown(activity).getChildFragmentManager().findFragmentById(R.id.map_fragment))
                .getMapAsync(m -> map[0] = m);
        // The map is handed over through a posted callback and the route arrives later, so this
        // waits for both.
        waitFor(() -> map[0] != null && map[0].getPolylines().size() == 1);
        // Two markers, the second at the drop-off; the route's first point is at the pickup
        // latitude and its last at the drop-off longitude.
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(new LatLng(25.7781, -80.1794), map[0].getMarkers().get(1).getPosition());
        List<LatLng> route = map[0].getPolylines().get(0).getPoints();
        assertEquals(20, route.size());
        assertEquals(25.7959, route.get(0).latitude, 1e-5);
        assertEquals(-80.1794, route.get(19).longitude, 1e-5);
        Fragment rideMap = shown(activity);
        clickDrawer(activity, "See My Driver");
        // During the ride, See My Driver opens a new route map rather than the sheet.
        waitFor(() -> shown(activity) instanceof MapLocationFragment && shown(activity) != rideMap);
        assertEquals(View.GONE, sheet.getVisibility());

        serverGet("/dispatch/" + id + "/completed");
        // The completed status is answered by the poll due within these five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> shown(activity) instanceof Feedback);
        // Feedback leaves one back stack entry, and the drawer no longer offers the driver.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(!drawerItems(activity).contains("See My Driver"));
    }

    /** A ride for later is the passenger's ride once the dispatcher has moved it, not while pending. */
    @Test
    public void rideForLaterShowsItsStatusOnceMoved() {
        // A ride for later that the dispatcher has not moved yet.
        int id = book(signedInPassenger(uniqueEmail()).optInt("PassengerId"), "&IsRideNow=false&BookingTypeLocal=3223");
        Dispatcher requests = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        MainActivity pending = startMain();
        // Waiting until no calls are running, then idling, lets the status answer's posted work
        // finish, so the hidden sheet is not just an early look.
        waitFor(() -> requests.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pending.findViewById(R.id.driver_sheet).getVisibility());
        assertTrue(!drawerItems(pending).contains("See My Driver"));

        serverGet("/dispatch/" + id + "/onlocation");
        // A fresh activity, since the first one already saw the pending status.
        MainActivity activity = startMain();
        waitFor(() -> visible(activity, R.id.driver_sheet));
        serverGet("/dispatch/" + id + "/inride");
        nextPoll();
        waitFor(() -> shown(activity) instanceof MapLocationFragment);
        serverGet("/dispatch/" + id + "/completed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> shown(activity) instanceof Feedback);
    }

    /** A status answered while the screen is stopped can't be shown then, and must not count as shown. */
    @Test
    public void driverArrivingWhileInBackgroundShowsOnReturn() {
        int id = openRide("pending");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A poll scheduled in the future shows that the first answer arrived and polling is under
        // way before the activity is stopped.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        controller.pause().stop();
        serverGet("/dispatch/" + id + "/onlocation");
        // This poll's answer, a driver on location, arrives while the activity is stopped.
        nextPoll();
        controller.start().resume();
        // After resuming, the next poll must still open the sheet for the same status.
        nextPoll();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.driver_sheet).getVisibility());
        serverGet("/dispatch/" + id + "/completed");
    }

    @Test
    public void failedStatusRequestOffersRetryAndHome() throws Exception {
        signedInPassenger(uniqueEmail());
        // Port 0 picks a free port, and the socket is closed again, so the API URL points where
        // nothing listens and every request fails to connect; it is set before `startMain`.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(ApiClient.API_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }
        MainActivity activity = startMain();
        waitFor(() -> failedDialogs().size() == 1);
        // Retry repeats the failing request, so a second failure dialog appears and the first is
        // dismissed.
        failedDialogs().get(0).findViewById(R.id.api_allow).performClick();
        waitFor(() -> failedDialogs().size() == 2);
        assertTrue(!failedDialogs().get(0).isShowing() && failedDialogs().get(1).isShowing());

        // With another fragment pushed, declining must still return home: empty back stack and the
        // home title.
        activity.replaceWithSocialFragment();
        shadowOf(Looper.getMainLooper()).idle();
        failedDialogs().get(1).findViewById(R.id.api_deny).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Limo Car", title(activity));
    }

    @Test
    public void bareDriverSheetLeftSearchAndRouteMapAgainstHttpErrors() {
        // From here on the maps client sends its requests to the test server's /images/ path.
        System.setProperty(ApiClient.MAPS_URL_PROPERTY, baseUrl() + "/images/");
        int id = openRide("pending");
        MainActivity activity = startMain();
        // A driver sheet made without its status: the call button dials nothing.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.driver_sheet, new DriverOnLocation()).commitNow();
        activity.findViewById(R.id.btn_call).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Left while it counts, the search stops its countdown and forgets the stored limit.
        prefs().setLatLng(new com.google.maps.model.LatLng(25.7959, -80.287));
        // The pickup is stored first; the search, started for a ride now, then counts down a
        // stored limit.
        activity.replaceBookingStepsWith(SearchingDriverFragment.newInstance(true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(prefs().getLimitDuration() > 0);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs().getLimitDuration());

        // Directions answered with an HTTP error: the ride map shows its markers, no route.
        serverGet("/dispatch/" + id + "/inride");
        nextPoll();
        waitFor(() -> shown(activity) instanceof MapLocationFragment);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) shown(activity).getChildFragmentManager().findFragmentById(R.id.map_fragment))
                .getMapAsync(m -> map[0] = m);
        Dispatcher requests = ((OkHttpClient) ApiClient.getMapClient().callFactory()).dispatcher();
        // Both markers are drawn and no maps call is running; the idle then lets the failed
        // directions answer finish before the test checks there is no route.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 2 && requests.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, map[0].getPolylines().size());
        serverGet("/dispatch/" + id + "/completed");
    }

    private static List<Dialog> failedDialogs() {
        // Robolectric keeps dismissed dialogs in this list in the order shown, which is why the
        // first retry's dialog can be checked as no longer showing.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ApiCallFailedDialog).toList();
    }
}
