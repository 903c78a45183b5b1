/*
 * Shows a read-only summary of the booking returned by Booking.getPreviewBooking, together with
 * the stored passenger's email. After inflation, setView looks up every view, loads the booking
 * and passenger, and calls setRideData. That method fills the common fields, then hands off to
 * setAirportData, setSeats, setHourlyData and setDriverInfo, and each of these hides the rows and
 * dividers that do not apply. Some later calls overwrite values set earlier, so their order
 * decides what is shown. Tapping a location opens a map at its stored coordinates, and tapping a
 * phone row starts a call.
 */
package com.dd.limocar.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dd.limocar.R;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.helpers.Common;
import com.dd.limocar.helpers.Helpers;
import com.dd.limocar.helpers.UiHelpers;
import com.dd.limocar.models.Booking;
import com.dd.limocar.models.Passenger;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class RideDetails extends Fragment implements View.OnClickListener {

    private TextView tvType;


    /**
     * String resources picked by index: 0 labels a transfer and 1 an hourly booking; setRideData
     * writes index 0 and setHourlyData can switch it to 1.
     */
    private final int[] TYPE = {R.string.type_transfer, R.string.type_hourly};
    /**
     * Index 1 is used when meet-and-greet is chosen and index 0, curbside, otherwise.
     */
    private final int[] MEET_OPTIONS = {R.string.curbside_holder, R.string.meet_holder};

    /**
     * Loaded in setView and read by every fill method and by onClick, so setView must run before
     * any of them.
     */
    private Passenger mCurrentPassenger;
    private Booking mCurrentBooking;


    private TextView tvBookingId;
    private TextView tvPName;
    private TextView tvPNumber;
    private TextView tvPEmail;
    private TextView tvAirine;
    private TextView tvFlight;
    private TextView tvCMG;

    private TextView tvNoOfPassenger;
    private TextView tvVehicleType;
    private TextView tvComment;
    private TextView tvPickSign;
    private TextView tvPickUpLocation;
    private TextView tvDropOffLcoation;
    private TextView tvDate;
    private TextView tvPickTime;
    private TextView tvCarSeat;
    private TextView tvCarSeatType1;
    private TextView tvCarSeatType2;
    private TextView tvNoOfHours;
    private TextView tvStop2;
    private TextView tvDropOffTitle;
    private TextView tvGateNo;
    private TextView tvArrival;
    private LinearLayout llSeatType2;
    private LinearLayout llSeatType1;
    private View dividerCarSeat2;
    private LinearLayout llChildSeats;
    private View dividerChildSeats;
    private View dividerCarSeat1;
    private LinearLayout llFlight;
    private LinearLayout llAirline;
    private LinearLayout llCMG;
    private View dividerFlight;
    private View dividerAirline;
    private View dividerCMG;
    private LinearLayout llNoOfHours;
    private View dividerNoOfhours;
    private LinearLayout llStop2;
    private View dividerStop2;
    private LinearLayout llGateNo;
    private View dividerGateNo;
    private LinearLayout llArrival;
    private View dividerArrival;


    //Driver
    private TextView tvDriverName;
    private TextView tvDriverPhone;
    private TextView tvCarLicense;
    private LinearLayout llDriverMain;
    private LinearLayout llDriverNumber;
    private ImageView driverPhoto;
    private LinearLayout llPhoneNumber;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        return inflater.inflate(R.layout.fragment_ride_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setView(view);
    }

    /**
     * Every lookup here must finish before setRideData, which uses these fields with no null
     * checks.
     */
    public void setView(View view) {

        tvBookingId = view.findViewById(R.id.bookNo);
        tvPName = view.findViewById(R.id.p_name);
        tvPNumber = view.findViewById(R.id.p_number);
        tvPEmail = view.findViewById(R.id.p_email);
        tvPickUpLocation = view.findViewById(R.id.pickuploc);
        tvDropOffLcoation = view.findViewById(R.id.drop_off_location);
        tvDate = view.findViewById(R.id.date);
        tvPickTime = view.findViewById(R.id.time);
        tvNoOfPassenger = view.findViewById(R.id.noofpassengers);

        tvVehicleType = view.findViewById(R.id.type_of_vehicle);
        tvAirine = view.findViewById(R.id.airlinename);
        tvFlight = view.findViewById(R.id.flightname);
        tvComment = view.findViewById(R.id.comments);
        tvPickSign = view.findViewById(R.id.pickupsign);
        tvCMG = view.findViewById(R.id.curbside);
        tvCarSeat = view.findViewById(R.id.car_seats);
        tvCarSeatType1 = view.findViewById(R.id.seatType1);
        tvCarSeatType2 = view.findViewById(R.id.seat_type2);
        tvStop2 = view.findViewById(R.id.tv_stop2);
        tvType = view.findViewById(R.id.transfer_type);
        tvNoOfHours = view.findViewById(R.id.noOfHour);
        tvDropOffTitle = view.findViewById(R.id.drop_off_title);

        llFlight = view.findViewById(R.id.ll_flight);
        llAirline = view.findViewById(R.id.ll_airline);
        llCMG = view.findViewById(R.id.ll_curbmeet_fee);
        llChildSeats = view.findViewById(R.id.ll_child_seats);
        llSeatType1 = view.findViewById(R.id.ll_seat_type1);
        llSeatType2 = view.findViewById(R.id.ll_seat_type2);
        llNoOfHours = view.findViewById(R.id.ll_noOfHours);
        llGateNo = view.findViewById(R.id.ll_gate_no);
        llArrival = view.findViewById(R.id.ll_isArrival);
        llStop2 = view.findViewById(R.id.ll_Stop2);

        dividerAirline = view.findViewById(R.id.divider_airline);
        dividerFlight = view.findViewById(R.id.divider_flight);
        dividerCMG = view.findViewById(R.id.divider_curbmeet_fee);
        dividerChildSeats = view.findViewById(R.id.divider_child);
        dividerCarSeat1 = view.findViewById(R.id.divider_seat_type1);
        dividerCarSeat2 = view.findViewById(R.id.divider_seat_type2);
        dividerNoOfhours = view.findViewById(R.id.divider_noOfHour);
        dividerStop2 = view.findViewById(R.id.divider_stop2);
        dividerArrival = view.findViewById(R.id.divider_arrival);
        dividerGateNo = view.findViewById(R.id.divider_gate_no);

        //Driver
        llPhoneNumber = view.findViewById(R.id.ll_phoneNumber);
        tvDriverName = view.findViewById(R.id.et_drivername);
        tvDriverPhone = view.findViewById(R.id.etDriverNumber);
        tvGateNo = view.findViewById(R.id.gate_no);
        tvArrival = view.findViewById(R.id.arrival_departure);
        tvCarLicense = view.findViewById(R.id.lisenceplate);
        driverPhoto = view.findViewById(R.id.driverpicture);
        llDriverMain = view.findViewById(R.id.driver_main);
        llDriverNumber = view.findViewById(R.id.ll_driver_number);

        // The booking and passenger are read each time the view is built, so the screen reflects
        // whatever preview booking is current at that moment.
        mCurrentBooking = Booking.getPreviewBooking();
        mCurrentPassenger = AppController.getPassenger();
        setRideData();
    }

    public void setRideData() {
        tvBookingId.setText(String.format(Locale.getDefault(), "%d ", mCurrentBooking.getBookingID()));
        tvPName.setText(mCurrentBooking.getPassengerName());
        tvPNumber.setText(mCurrentBooking.getPassengerNumber());

        // The email comes from the stored passenger rather than the booking, so this line needs
        // AppController.getPassenger() to be non-null.
        tvPEmail.setText(mCurrentPassenger.getEmail());
        tvPickUpLocation.setText(mCurrentBooking.getFromLocation().getCompleteAddress());
        tvDropOffLcoation.setText(mCurrentBooking.getToLocation().getCompleteAddress());
        // The pick-up value must hold a date and a time separated by a space: token 0 goes to the
        // date formatter and token 1 to convertTo24, and a value without a space makes index 1
        // throw ArrayIndexOutOfBoundsException.
        tvDate.setText(Common.getDateForDisplay(mCurrentBooking.getPickUpDate().split(" ")[0]));
        tvPickTime.setText(UiHelpers.convertTo24(mCurrentBooking.getPickUpDate().split(" ")[1]));
        tvNoOfPassenger.setText(String.format(Locale.getDefault(), "%d", mCurrentBooking.getNoOfPassengers()));

        tvVehicleType.setText(mCurrentBooking.getCurrentCar().getName());
        tvComment.setText(mCurrentBooking.getOptionalItemModel().getComments());
        tvPickSign.setText(mCurrentBooking.getOptionalItemModel().getPickUpSign());

        // Default label for a transfer; setHourlyData replaces it when the booking has more than
        // zero hours.
        tvType.setText(TYPE[0]);

        tvNoOfHours.setText(String.format(Locale.getDefault(), "%d", mCurrentBooking.getNoOfHours()));

        //set Listeners
        llPhoneNumber.setOnClickListener(this);
        tvPickUpLocation.setOnClickListener(this);
        tvDropOffLcoation.setOnClickListener(this);
        llDriverNumber.setOnClickListener(this);


        // Order matters: setHourlyData runs after the common fields, so its label, hours and
        // drop-off text replace the values set above.
        setAirportData();
        setSeats();
        setHourlyData();
        setDriverInfo();

    }

    /**
     * With no driver nothing changes here, so the driver section keeps the visibility it has from
     * the layout. A non-empty photo path is resolved through Common.getDisplayPath and loaded by
     * Picasso, which shows the placeholder until the image arrives; an empty path leaves the image
     * view untouched. The isEmpty call needs photoPath to be non-null.
     */
    public void setDriverInfo() {
        if (mCurrentBooking.getCurrentDriver() != null) {
            llDriverMain.setVisibility(View.VISIBLE);
            tvDriverName.setText(mCurrentBooking.getCurrentDriver().firstName);
            tvDriverPhone.setText(mCurrentBooking.getCurrentDriver().phoneNumber);
            tvCarLicense.setText(mCurrentBooking.getCurrentDriver().vehicleLicense);
            if (!mCurrentBooking.getCurrentDriver().photoPath.isEmpty()) {
                Picasso.with(getContext())
                        .load(Common.getDisplayPath(mCurrentBooking.getCurrentDriver().photoPath))
                        .placeholder(R.drawable.driver_placeholder)
                        .into(driverPhoto);
            }

        }
    }

    public void setAirportData() {
        // For non-airport bookings the airline, flight and curbside rows are hidden together with
        // their dividers, and their text is never set.
        if (mCurrentBooking.getOptionalItemModel().isAirport()) {
            tvAirine.setText(mCurrentBooking.getOptionalItemModel().getAirlineName());
            tvFlight.setText(mCurrentBooking.getOptionalItemModel().getFlight());
            tvCMG.setText(mCurrentBooking.getOptionalItemModel().isMeetNGreet() ? MEET_OPTIONS[1] : MEET_OPTIONS[0]);

        } else {
            llFlight.setVisibility(View.GONE);
            llCMG.setVisibility(View.GONE);
            llAirline.setVisibility(View.GONE);
            dividerFlight.setVisibility(View.GONE);
            dividerAirline.setVisibility(View.GONE);
            dividerCMG.setVisibility(View.GONE);

        }
        // Gate and arrival rows start hidden and are shown again below only when the model has a
        // value for them.
        llGateNo.setVisibility(View.GONE);
        llArrival.setVisibility(View.GONE);
        dividerArrival.setVisibility(View.GONE);
        dividerGateNo.setVisibility(View.GONE);
        // TextUtils.isEmpty already returns true for null, so the condition holds exactly when the
        // gate number has at least one character.
        if (!TextUtils.isEmpty(mCurrentBooking.getOptionalItemModel().getGateNo()) && mCurrentBooking.getOptionalItemModel().getGateNo() != null) {
            llGateNo.setVisibility(View.VISIBLE);
            dividerGateNo.setVisibility(View.VISIBLE);
            tvGateNo.setText(mCurrentBooking.getOptionalItemModel().getGateNo());

        } else {
            llGateNo.setVisibility(View.GONE);
            dividerGateNo.setVisibility(View.GONE);
        }

        // isArrival yields a nullable Boolean: null hides the row, true shows "Arrival" and false
        // shows "Departure".
        if (mCurrentBooking.getOptionalItemModel().isArrival() != null) {
            llArrival.setVisibility(View.VISIBLE);
            dividerArrival.setVisibility(View.VISIBLE);
            tvArrival.setText(mCurrentBooking.getOptionalItemModel().isArrival() ? "Arrival" : "Departure");

        } else {
            llArrival.setVisibility(View.GONE);
            dividerArrival.setVisibility(View.GONE);

        }

    }

    public void setSeats() {
        tvCarSeat.setText(String.format(Locale.getDefault(), "%d", mCurrentBooking.getOptionalItemModel().getCarSeat()));
        // A car-seat count of 0 hides the child-seat row and both type rows; 1 hides only the
        // second type row and fills the first; 2 fills both types. Any other count only sets the
        // number above and leaves the type rows as laid out, with no type text.
        switch (mCurrentBooking.getOptionalItemModel().getCarSeat()) {

            case 0:
                llChildSeats.setVisibility(View.GONE);
                llSeatType1.setVisibility(View.GONE);
                llSeatType2.setVisibility(View.GONE);
                dividerChildSeats.setVisibility(View.GONE);
                dividerCarSeat1.setVisibility(View.GONE);
                dividerCarSeat2.setVisibility(View.GONE);
                break;
            case 1:
                llSeatType2.setVisibility(View.GONE);
                dividerCarSeat2.setVisibility(View.GONE);
                tvCarSeatType1.setText(mCurrentBooking.getOptionalItemModel().getCarSeatType1());
                break;
            case 2:
                tvCarSeatType1.setText(mCurrentBooking.getOptionalItemModel().getCarSeatType1());
                tvCarSeatType2.setText(mCurrentBooking.getOptionalItemModel().getCarSeatType2());
                break;
            default:
                break;

        }
    }

    /**
     * A booking counts as hourly when it has more than zero hours; a transfer keeps the transfer
     * label and hides the hours row and its divider instead.
     */
    public void setHourlyData() {
        if (mCurrentBooking.getNoOfHours() > 0) {
            tvType.setText(TYPE[1]);

            // A latitude of zero is treated as no destination and shown as "-".
            if (mCurrentBooking.getToLocation().getLatitude() != 0)
                tvDropOffTitle.setText(mCurrentBooking.getToLocation().getCompleteAddress());
            else
                tvDropOffLcoation.setText("-");
            // Repeats the hours text that setRideData already wrote, using the same format.
            tvNoOfHours.setText(String.format(Locale.getDefault(), "%d", mCurrentBooking.getNoOfHours()));
            // This runs after the latitude check, so the title always ends up as the first-stop
            // hint on hourly bookings.
            tvDropOffTitle.setText(R.string.first_stop_hint);

            // Without a second stop, the stop-2 row and divider keep the visibility they have from
            // the layout.
            if (mCurrentBooking.getStop2Location() != null) {
                llStop2.setVisibility(View.VISIBLE);
                dividerStop2.setVisibility(View.VISIBLE);

                tvStop2.setText(mCurrentBooking.getStop2Location().getCompleteAddress());
            }
        } else {
            llNoOfHours.setVisibility(View.GONE);
            dividerNoOfhours.setVisibility(View.GONE);

        }

    }

    /**
     * Map taps pass latitude, longitude, the context and a title string to Helpers.googleIntent,
     * and phone taps pass a number to Helpers.phoneIntent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pickuploc:
                Helpers.googleIntent(mCurrentBooking.getFromLocation().getLatitude(),
                        mCurrentBooking.getFromLocation().getLongitude(),
                        getContext(),getString(R.string.maps_title_pick));
                break;
            case R.id.drop_off_location:
                Helpers.googleIntent(mCurrentBooking.getToLocation().getLatitude(),
                        mCurrentBooking.getToLocation().getLongitude(),
                        getContext(),getString(R.string.map_title_drop));
                break;
            case R.id.ll_phoneNumber:
                Helpers.phoneIntent(getContext(), mCurrentBooking.getPassengerNumber());
                break;
            case R.id.ll_driver_number:
                // The driver is read from the booking at tap time; setDriverInfo makes the driver
                // section visible only when the booking has one.
                Helpers.phoneIntent(getContext(), mCurrentBooking.getCurrentDriver().phoneNumber);
                break;
            default:
                break;
        }
    }
}
