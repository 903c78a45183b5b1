/*
 * Shows the assigned driver and vehicle for a booking in a sheet hosted by MainActivity.
 * getInstance stores a BookingStatusModel in the argument bundle, onCreate reads it back, and
 * onViewCreated calls initializeViews, which fills the names, photos and rating from it and wires
 * the call and close buttons. The model is optional: without it the views keep what the layout
 * gives them and the call button does nothing. Photos are loaded through Picasso, and only for
 * non-empty paths.
 */
package com.dd.limocar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.helpers.Helpers;
import com.dd.limocar.models.BookingStatusModel;
import com.squareup.picasso.Picasso;

/**
 * DriverOnLocation Fragment
 */
public class DriverOnLocation extends Fragment
{

    private final String title = "Driver On Location";
    TextView vehicleNameTv, liscencePlateTv, driverNameTv, phoneNumberTv;
    ImageView driverImage, vehicleImage;
    ImageButton btnCall, btnClose;
    Button ok;
    /**
     * Bundle key under which getInstance stores the booking status and onCreate reads it back, so
     * both sides must use this same key.
     */
    private static final String ARG_BOOKING_STATUS = "getBookingStatus";
    private RatingBar mRatingBar;
    private BookingStatusModel mBookingStatusModel;

    // Required empty public constructor
    public DriverOnLocation()
    {
    }


    /**
     * Use this factory instead of the constructor. Passing the model through setArguments lets the
     * framework hand it back when it recreates the fragment, because the argument bundle survives
     * recreation and plain fields do not. The model must therefore be Serializable.
     */
    public static DriverOnLocation getInstance(BookingStatusModel bookingStatusModel)
    {

        DriverOnLocation mDriverOnLocation = new DriverOnLocation();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_BOOKING_STATUS, bookingStatusModel);
        mDriverOnLocation.setArguments(bundle);

        return mDriverOnLocation;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // The cast holds as long as getInstance is the only writer of this key. A null model
            // from here is tolerated, because initializeViews and the call button both check for
            // it.
            mBookingStatusModel = (BookingStatusModel) getArguments().getSerializable(ARG_BOOKING_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_driver_on_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    private void initializeViews(View view)
    {
        driverNameTv = view.findViewById(R.id.drivername);
        phoneNumberTv = view.findViewById(R.id.phonenumber);
        vehicleNameTv = view.findViewById(R.id.vehiclename);
        liscencePlateTv = view.findViewById(R.id.lisenceplate);
        driverImage = view.findViewById(R.id.driverpicture);
        vehicleImage = view.findViewById(R.id.iv_Vehicle);
        btnCall = view.findViewById(R.id.btn_call);
        btnClose = view.findViewById(R.id.btn_close);
        mRatingBar = view.findViewById(R.id.rating);

        if(mBookingStatusModel!=null){
            driverNameTv.setText(mBookingStatusModel.getDriver());
            vehicleNameTv.setText(mBookingStatusModel.getVehicleType());
            liscencePlateTv.setText(mBookingStatusModel.getVehilceLicense());
            setImage(mBookingStatusModel.getDriverPhotoPath(), driverImage);
            setImage(mBookingStatusModel.getVehiclePhoto(), vehicleImage);

            // The rating is narrowed to float, the type RatingBar.setRating takes.
            mRatingBar.setRating((float) mBookingStatusModel.getRating());
        }

        btnCall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               // The listener is attached even when no model was passed, so the null check is
               // repeated at click time. Helpers.phoneIntent receives the number from
               // getCompleteNumber.
               if (mBookingStatusModel != null) Helpers.phoneIntent(getContext(), mBookingStatusModel.getCompleteNumber());
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing is handed to the host. Under any other activity the button does nothing.
                if(getActivity() instanceof MainActivity){
                    ((MainActivity)getActivity()).collapseDriverSheet();
                }
            }
        });

    }

    /**
     * Loads the given path into the view, with the driver placeholder shown until the image
     * arrives. It is used for both photos, so the vehicle image also shows the driver placeholder
     * while it loads.
     */
    private void setImage(String path, ImageView imageView) 
    {

        // TextUtils.isEmpty also returns true for null. An empty or null path leaves the view
        // untouched.
        if (path !=null && !TextUtils.isEmpty(path)) {
            Picasso.with(getContext())
                    .load(path)
                    .placeholder(R.drawable.driver_placeholder)
                    .into(imageView);
        }

    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

    }
}
