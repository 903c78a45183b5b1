/*
 * Shows a pulsing search screen on a map centred at the stored pickup point while a two-minute
 * countdown runs, and sends the rider home when it expires or when the booking leaves the pending
 * state. initializeViews records the start time in preferences and starts the timer. Its finish,
 * or a later resume, goes through stopCountdown, which tears down the search UI and shows the
 * not-found dialog only when the timer exists, the fragment is not paused and no tick is in
 * progress. The isPause, isRunning and isFragmentCreated flags, set by the lifecycle and the
 * timer, decide which of those calls acts.
 */
package com.dd.limocar.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dd.limocar.BaseActivity;
import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.essentials.PreferenceManager;
import com.dd.limocar.helpers.Common;
import com.dd.limocar.helpers.UiHelpers;
import com.dd.limocar.listeners.IAfterStatus;
import com.dd.limocar.models.Booking;
import com.dd.limocar.models.BookingStatusModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.model.LatLng;
import com.wang.avi.AVLoadingIndicatorView;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class SearchingDriverFragment extends Fragment implements OnMapReadyCallback, IAfterStatus {
    private static final String ARG_IS_FRAGMENT_CREATED = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final String ACTION_BAR_TITLE = "Searching Driver";
    /**
     * 2 * 60000 ms = 120000 ms, so the search lasts two minutes; the same value is saved to
     * preferences and passed to the timer.
     */
    private final long limitDuration = 2 * 60000;
    SupportMapFragment mapFragment;
    LatLng mpickup;
    /**
     * Wall-clock start of the search in milliseconds, saved alongside the limit through
     * setDuration.
     */
    long time;
    private Booking mCurrentBooking;
    private boolean isFragmentCreated;
    private String availiblityMessage = "We couldn't connect you with a driver, try again later or call us, please";
    private GoogleMap mMap;
    private Marker mPickUpMarker;
    private PulsatorLayout mPulsator;
    /**
     * Each instance has its own timer, cancelled when its view is destroyed.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set true in onPause and false in onResume; while true, stopCountdown does nothing, so a
     * timeout reached in the background is held until the next resume.
     */
    private boolean isPause;
    /**
     * True from the first tick until onFinish, which keeps stopCountdown from ending a search that
     * is still counting.
     */
    private boolean isRunning;
    private AVLoadingIndicatorView avi;
    private FrameLayout mapsFrame;
    private PreferenceManager preferenceManager;

    public SearchingDriverFragment() {
        // Required empty public constructor
    }


    /**
     * Only this boolean travels in the arguments Bundle, which the framework keeps when it
     * re-creates the fragment; onCreate reads it back.
     */
    public static SearchingDriverFragment newInstance(boolean isFragmentCreated) {
        SearchingDriverFragment fragment = new SearchingDriverFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_FRAGMENT_CREATED, isFragmentCreated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFragmentCreated = getArguments().getBoolean(ARG_IS_FRAGMENT_CREATED);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_booking_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    private void initializeViews(View view) {
        mPulsator = view.findViewById(R.id.pulsator);
        mapsFrame = view.findViewById(R.id.map_frames);
        preferenceManager = new PreferenceManager(getActivity());


        avi = view.findViewById(R.id.loading);


        // The start time and limit are stored in preferences here and removed in stopCountdown
        // or when the view is destroyed.
        time = System.currentTimeMillis();
        preferenceManager.setDuration(time, limitDuration);

        // Timer, indicator and pulsator start before the map is requested, so the search animation
        // shows while the map is still loading.
        startTimer(limitDuration);
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.maps);
        // The map arrives later through this fragment's onMapReady.
        mapFragment.getMapAsync(this);

        mCurrentBooking = Booking.getPreviewBooking();

    }

    private void startTimer(long duration) {
        mPulsator.start();
        avi.show();
        // Ticks every 1000 ms; onTick ignores the remaining time and only records that ticking has
        // begun.
        countDownTimer = new CountDownTimer(duration, 1000) {

            @Override
            public void onTick(long l) {

                isRunning = true;


            }

            @Override
            public void onFinish() {
                // Cleared before calling stopCountdown, otherwise its isRunning guard would skip
                // the timeout handling; if the fragment is paused at this point, the guard still
                // fails and the dialog waits for onResume.
                isRunning = false;


                stopCountdown();

            }
        }.start();
    }


    private void showDriverNotFoundDialog(String bookingMsg) {
        UiHelpers.showGenricDialog(getContext(), "", bookingMsg,
                getString(R.string.ok), "",
                new DialogInterface.OnClickListener() {

                    // The OK button returns to the home screen and then closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ((BaseActivity) getActivity()).startHomeScreen();
                        dialog.dismiss();
                    }
                }, null);
    }

    private void stopCountdown() {
        // Worked case: the timer finishes while the app is in the background, so onFinish leaves
        // the timer set with isRunning false; the next onResume clears isPause and, because
        // onPause cleared isFragmentCreated, calls here and the dialog appears then.
        if (countDownTimer != null && !isPause && !isRunning) {
            countDownTimer.cancel();
            countDownTimer = null;
            avi.hide();
            // The stored start time and limit are dropped together with the timer.
            preferenceManager.removeDuration();

            mPulsator.setVisibility(View.GONE);
            showDriverNotFoundDialog(availiblityMessage);
        }

    }

    @Override
    public void onDestroyView() {
        // After a normal pause isPause is still true here, so this call does nothing; the block
        // below then cancels the timer and clears the preferences without showing a dialog.
        stopCountdown();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            preferenceManager.removeDuration();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;

        // isFragmentCreated is false after any pause, and also when newInstance was given false.
        if (!isFragmentCreated) {
            stopCountdown();
        }


        // Status polling and the title apply only under MainActivity; the status result comes back
        // through afterGetStatus.
        if (getActivity() instanceof MainActivity) {

            ((MainActivity) getActivity()).getStatus();
            ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("DriverStatus");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        }
    }


    @Override
    public void onPause() {
        isPause = true;
        // Makes every later resume check the countdown through stopCountdown.
        isFragmentCreated = false;
        super.onPause();
    }


    public void onButtonPressed(Uri uri) {

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // animatetoLatLng does not read its argument; it centres on the pickup stored in
        // preferences.
        animatetoLatLng(mpickup);

    }

    private void animatetoLatLng(LatLng latLng) {
        // The stored pickup exposes lat and lng fields and is converted to the Android maps LatLng
        // type for both the marker and the camera.
        LatLng pickUp = preferenceManager.getLatLng();
        // Adds the pickup marker once; a later call keeps the existing marker and only moves the
        // camera.
        if (mPickUpMarker == null)
            mPickUpMarker = mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pointer_icon))
                    .position(new com.google.android.gms.maps.model.LatLng(pickUp.lat, pickUp.lng))
                    .flat(true)
                    .anchor(0.5f, 0.5f));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new com.google.android.gms.maps.model.LatLng(pickUp.lat, pickUp.lng))      // Sets the center of the map to the pickup location
                .zoom(16)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    // status comes here
    @Override
    public void afterGetStatus(BookingStatusModel bookingStatusModel) {
        // Any status id other than Pending's value sends the rider home; while the booking is
        // pending, the search screen stays.
        if (bookingStatusModel.getBookingStatusId() != Common.BookingStateType.Pending.getValue()) {
            ((MainActivity) getActivity()).startHomeScreen(false);
        }
    }

    @Override
    public void afterGetStatusFailed(String errorMessage) {

    }
}
