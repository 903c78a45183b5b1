/*
 * Shows the booking confirmation and decides what the continue button does next. If a shared
 * booking exists, the text gets its booking number and, for edits, an update message. onContinue
 * then either sets up the return leg of a round trip on that same booking and opens the fare
 * estimate, or clears the booking and refreshes MainActivity. The last-used location bit is
 * updated each time the view is created, whether or not a booking exists.
 */
package com.dd.limocar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.limocar.BaseActivity;
import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.models.Booking;
import com.dd.limocar.models.LocationM;
import com.dd.limocar.models.PlaceAutoCompleteModel;

public class ThankYou extends Fragment{

    Button continueMyRides;
    public static final String ACTION_BAR_TITLE = "Thank You";
    /**
     * 0000 is a placeholder that initializeViews replaces with the booking id; the bold tags are
     * rendered by Html.fromHtml.
     */
    String bookingConfirm = "Your booking number is <b>0000</b>. You will receive an email shortly with your booking details and next steps.";

    TextView bookingNumber, bookingSuccess;
    private int bookingNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateLastLocationBit();
        // Without a current booking the view stays as inflated, with no booking number and no
        // click handling on the button.
        if (Booking.getBooking() != null)
        {
            initializeViews();
        }
    }

    private void initializeViews() {
        bookingNo = Booking.getBooking().getBookingID();

        bookingNumber = (TextView)getActivity().findViewById(R.id.bookingnno);
        bookingSuccess = (TextView)getActivity().findViewById(R.id.bookingsuccess);
        // For booking id 1523 the text becomes "Your booking number is <b>1523</b>. ..."; the
        // field itself is overwritten, so a later call on this instance finds no placeholder to
        // replace.
        bookingConfirm = bookingConfirm.replace("0000", bookingNo+"");
        bookingNumber.setText(Html.fromHtml(bookingConfirm));

        if (Booking.getBooking().isEditBooking())
        {
            bookingSuccess.setText(R.string.bookingSuccessUpdate);
        }
        continueMyRides = (Button)getActivity().findViewById(R.id.continuemyrides);

        // On the first leg of a round trip the button is relabelled, since tapping it goes on to
        // book the way back.
        if (isRoundtrip())
            continueMyRides.setText(R.string.text_continue);

        continueMyRides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinue();
            }
        });

    }

    private void onContinue() {
        if (isRoundtrip()) {

            // Meet-and-greet and promo selections are cleared so the second leg starts without the
            // first leg's extras.
            Booking.getBooking().getOptionalItemModel().setMeetNGreet(false);
            Booking.getBooking().getOptionalItemModel().setPromoCode(false);
            Booking.getBooking().getOptionalItemModel().setPromoCodeUsed(null);
            // Setting trip 2 makes isRoundtrip false from here on, so coming back to this screen
            // after the second leg takes the clearing branch.
            Booking.getBooking().setTripNumber(2);
            getFragmentManager().popBackStack();
            // The return trip of this booking type is booked as a scheduled ride of type 3223
            if (Booking.getBooking().getBookingTypeLocal() == 3221) {
                Booking.getBooking().setBookingTypeLocal(3223);
                Booking.getBooking().setIsRideNow(false);
            }

            // The condition repeats isRoundtrip's round-back check with the trip now set to 2, so
            // for the return leg the pickup and drop-off locations are swapped.
            if (Booking.getBooking().getRoundBack() &&
                    Booking.getBooking().getTripNumber() == 2) {
                LocationM temp = Booking.getBooking().getToLocation();
                Booking.getBooking().setToLocation(Booking.getBooking().getFromLocation());
                Booking.getBooking().setFromLocation(temp);
            }
            ((BaseActivity)getActivity()).showEstimatedFareFragment();
        } else {
            // Clearing the booking and refreshing happen only for a MainActivity host; under any
            // other host the booking is left as it is.
            if (getActivity() instanceof MainActivity) {
                Booking.setBooking(null);
                ((MainActivity) getActivity()).refreshActivity();
            }

        }
    }

    //Last Used location.
    private void updateLastLocationBit() {

        // A fresh model instance is created just to call updateLastBit; no booking data is passed
        // to it.
        PlaceAutoCompleteModel placeAutoCompleteModel = new PlaceAutoCompleteModel();
        placeAutoCompleteModel.updateLastBit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_thank_you, container, false);
    }


    /**
     * True only for the first leg; it turns false once onContinue sets trip 2.
     */
    private boolean isRoundtrip(){
        return (Booking.getBooking().getRoundBack() &&
                Booking.getBooking().getTripNumber() == 1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
