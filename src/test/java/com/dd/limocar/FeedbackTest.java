/*
 * Robolectric tests of the feedback form the app opens for a completed ride, run against a test
 * server. openFeedback sets up the ride, starts the app and waits for the form. Each test then
 * works the form's views and checks the toasts, dialogs, shown screen and the server's later
 * answers. openFeedback sets the bookingId, activity and form fields that the helpers read, so
 * every test calls it first.
 */
package com.dd.limocar;

import static com.dd.limocar.RideStatusTest.openRide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dd.limocar.essentials.AppController;
import com.dd.limocar.fragments.Feedback;
import com.dd.limocar.models.Booking;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FeedbackTest extends AppTestBase {
    private int bookingId;
    private MainActivity activity;
    private View form;

    /** A completed ride: the app opens its feedback form once the booking is fetched. */
    private JSONObject openFeedback() {
        // openRide returns the booking id, which is kept for the assertions and for rateAgain.
        bookingId = openRide("completed");
        // The status is read before the app starts, so the test has the server's own driver name
        // to compare with the form.
        JSONObject status = serverGet("/api/GetBookingStatus?PassengerId=" + AppController.getPassenger().getPassengerId());
        activity = startMain();
        // Waiting for Feedback alone is not enough: the wait also needs mainview visible before
        // the field texts below are read from the form.
        waitFor(() -> shown(activity) instanceof Feedback && shown(activity).getView().findViewById(R.id.mainview).getVisibility() == View.VISIBLE);
        form = shown(activity).getView();
        return status;
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * Sends a second rating for the same booking with fixed driver and passenger ids. After a
     * submitted rating, the ErrorMessage in the answer shows that the feedback was closed.
     */
    private JSONObject rateAgain() {
        return serverGet("/api/RateDriver?BookingId=" + bookingId + "&DriverId=1&PassengerId=1&Rating=3&Comments=");
    }

    @Test
    public void ratingIsRequiredThenSentAndClosesTheRide() {
        JSONObject status = openFeedback();
        assertEquals("Feedback", title(activity));
        // The form's booking is the one held as the preview booking.
        assertEquals(bookingId, Booking.getPreviewBooking().getBookingID());
        assertEquals(status.optString("Driver"), text(R.id.drivername));
        assertEquals("2100 NW 42 AVE, MIAMI,FL,33126", text(R.id.from));
        assertEquals("1015 N America Way,Miami, FL, 33132", text(R.id.to));
        assertEquals("Dec 20, 2030", text(R.id.date));

        // A submit with no stars must leave the form open and show a toast. The rating and comment
        // are filled in only after that.
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please rate your driver first", lastToast());
        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(4);
        ((EditText) form.findViewById(R.id.comments)).setText("Smooth ride");
        form.findViewById(R.id.submit).performClick();
        // Four stars close the form directly, with no store dialog, and shown turns null once it
        // is gone.
        waitFor(() -> shown(activity) == null);
        // A CustomToast's later messages go through Toast.setText, which Robolectric keeps apart from the view.
        assertEquals("Thank you for your feedback", lastToast());
        assertEquals("The feedback of this ride is already closed", rateAgain().optString("ErrorMessage"));
    }

    @Test
    public void fiveStarsAsksForTheStoreRating() {
        openFeedback();
        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(5);
        form.findViewById(R.id.submit).performClick();
        // Five stars bring up a second dialog, recognised by its update_now button, while the
        // Feedback screen stays beneath it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_now) != null);
        assertTrue(shown(activity) instanceof Feedback);
        Dialog store = ShadowDialog.getLatestDialog();
        // Declining with no, then idling the looper, closes the dialog and the feedback screen
        // together.
        store.findViewById(R.id.no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!store.isShowing() && shown(activity) == null);
    }

    @Test
    public void cancelTellsTheServerAndCloses() {
        openFeedback();
        form.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shown(activity));
        String passenger = "/api/GetBookingStatus?PassengerId=" + AppController.getPassenger().getPassengerId();
        // The cancel reaches the server asynchronously, so the test polls until the passenger's
        // status lookup answers with an ErrorMessage.
        waitFor(() -> serverGet(passenger).has("ErrorMessage"));
    }
}
