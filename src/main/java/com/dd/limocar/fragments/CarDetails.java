/*
 * Shows the car chosen for the booking in progress. When the view is created, it reads the current
 * car from the shared Booking and fills in the picture, name and seat count. On every resume it
 * sets the activity's title. It needs MainActivity as host and a current car already set before
 * the screen opens.
 */
package com.dd.limocar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.models.Car;
import com.dd.limocar.models.Booking;
import com.squareup.picasso.Picasso;

/**
 * The booking's current car: its picture, name and seats.
 */
public class CarDetails extends Fragment {
    private final String ACTION_BAR_TITLE = "Car Details";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Car car = Booking.getBooking().getCurrentCar();
        // Picasso loads the image asynchronously and puts it into the ImageView once it arrives.
        Picasso.with(getContext()).load(car.getVehicleTypeImage()).into((ImageView) view.findViewById(R.id.car_details_image));
        ((TextView) view.findViewById(R.id.car_details_name)).setText(car.getName());
        ((TextView) view.findViewById(R.id.car_details_seats)).setText(getString(R.string.car_details_seats, car.getNoOfSeats()));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }
}
