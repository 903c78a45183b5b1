/*
 * Shows a fare estimate for the booking held in the shared Booking singleton and lets the user
 * choose a passenger count before moving on. initializeViews binds the views, makes sure a current
 * car is set, shows its image and name, and calls getFareEstimations, which sends the car, hours,
 * booking type, date and both locations to the server. A successful reply is stored on Booking as
 * a FareModel. If the fragment is still visible, setViews then fills in the distance, time, fare
 * and stops. The passenger spinner is built by setSpinnerNop, and Book Now will not continue until
 * that spinner is showing.
 */
package com.dd.limocar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.dd.limocar.BaseActivity;
import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.design.CustomToast;
import com.dd.limocar.essentials.PreferenceManager;
import com.dd.limocar.helpers.LogHelper;
import com.dd.limocar.helpers.VehicleRepo;
import com.dd.limocar.models.Booking;
import com.dd.limocar.models.FareModel;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.Contract;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

    /**
     * Serves as its own click listener for the car details text, the max size text and the two
     * buttons, and onClick dispatches on the view id.
     */
    public class EstimatedFare extends Fragment implements View.OnClickListener
    {

        TextView distance, maxSize, estimatedTime, fare, toHeader, stop2LocationName, stop2LocationAddress;
        TextView fromLocationAddress, toLocationAddress;
        TextView tvCarName, carDetails;
        ImageView ivCarImage;
        Spinner spinnerNoOfPassengers;
        LinearLayout llStop2;
        TextView tvToLocationName, tvFromLocationName;
        RelativeLayout rlStop2Header;
        Button cancel, bookNow;
        ScrollView svMain;
        ProgressBar pbWait;

        private final String ACTION_BAR_TITLE = "Information";

        private InputMethodManager imm;

        CustomToast ctoast;

        private PreferenceManager preferenceManager;
        /**
         * Set when the spinner is shown and cleared once the user picks an item. While it is still
         * set, an onNothingSelected callback swaps the spinner back for the max size label.
         */
        boolean istoHideSpinner;
        // Required empty public constructor
        public EstimatedFare()
        {
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Hides any keyboard still open, using the container's window token. This needs an
            // attached activity and a non-null container, because both are dereferenced here.
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(container.getWindowToken(), 0);

            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_estimated_fare, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            initializeViews(view);
        }

        private void initializeViews(View view)
        {
            carDetails = (TextView) view.findViewById(R.id.cardetail);
            carDetails.setOnClickListener(this);
            estimatedTime = (TextView) view.findViewById(R.id.estimatedtime);
            maxSize = (TextView) view.findViewById(R.id.maxsize);
            fare = (TextView) view.findViewById(R.id.fare);
            fromLocationAddress = (TextView) view.findViewById(R.id.fromlocationaddress);
            toLocationAddress = (TextView) view.findViewById(R.id.tolocationaddress);
            distance = (TextView) view.findViewById(R.id.distance);
            toHeader = (TextView) view.findViewById(R.id.to);
            stop2LocationName = (TextView) view.findViewById(R.id.stop2locationname);
            stop2LocationAddress = (TextView) view.findViewById(R.id.stop2locationaddress);
            rlStop2Header = (RelativeLayout) view.findViewById(R.id.rl_stop2_header);
            llStop2 = (LinearLayout) view.findViewById(R.id.ll_stop2);
            spinnerNoOfPassengers = (Spinner) view.findViewById(R.id.spinner_nop);
            cancel = (Button) view.findViewById(R.id.cancel);
            bookNow = (Button) view.findViewById(R.id.book_now);
            ivCarImage = (ImageView) view.findViewById(R.id.carimagelargell);
            tvCarName = (TextView) view.findViewById(R.id.carname);
            tvToLocationName = (TextView) view.findViewById(R.id.tolocationname);
            tvFromLocationName = (TextView) view.findViewById(R.id.fromlocationname);
            svMain = (ScrollView) view.findViewById(R.id.sv_main);
            pbWait = (ProgressBar) view.findViewById(R.id.pb_Wait);

            cancel.setOnClickListener(this);
            bookNow.setOnClickListener(this);
            maxSize.setOnClickListener(this);

            ctoast = new CustomToast(getActivity());

            preferenceManager = new PreferenceManager(getActivity());

            // With no car chosen yet, the first vehicle in VehicleRepo becomes the current car, so
            // that list must not be empty. Either way the car image and name are loaded and a fare
            // is asked for.
            if (Booking.getBooking().getCurrentCar() == null)
            {
                Booking.getBooking().setCurrentCar(VehicleRepo.getInstance().getVehicleList().get(0));
            }

            // The event name includes the current car's name, so each car is logged under its own
            // custom event name.
            Answers.getInstance().logCustom(new CustomEvent("Current Car present - (Estimate Fare)" +
                    Booking.getBooking().getCurrentCar().getName()));

            // Picasso loads the image asynchronously, and no placeholder is set, so the view stays
            // empty until the image arrives.
            Picasso.with(getContext())
                    .load(Booking.getBooking()
                            .getCurrentCar()
                            .getVehicleTypeImage())
                    .into(ivCarImage);

            tvCarName.setText(Booking.getBooking().getCurrentCar().getName());

            // setViews is what hides the progress bar and shows the scroll view. Until this
            // request succeeds while the fragment is visible, both keep the visibility the layout
            // gives them.
            getFareEstimations();
        }

        private void getAdditionalService(){

            IApiInterface apiService = ApiClient.getClient().create(IApiInterface.class);

            apiService.getAdditionalServiceByVehicle("GetAdditionalServiceByVehicleTypeId",
                    Booking.getBooking().getCurrentCar().getVehicleTypeId())
                    .enqueue(new Callback<ResponseBody>()
                    {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                        {
                            if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                            try
                            {
                                String resSt = response.body().string();

                                LogHelper.informationLog(resSt);

                                JSONObject jsonObject = new JSONObject(resSt);

                                if (!jsonObject.has("Status"))
                                {

                                    double fareRate = jsonObject.getDouble("Fare");
                                    double distance = jsonObject.getDouble("Distance");
                                    double time = jsonObject.getDouble("Time");
                                    int bookingID = jsonObject.getInt("BookingIdToBeInserted");

                                    if (Booking.getBooking() != null && !Booking.getBooking().isEditBooking())
                                    {
                                        Booking.getBooking().setBookingID(bookingID);
                                    }

                                    FareModel fareModel = new FareModel(fareRate, distance, time);
                                    Booking.getBooking().setEstimatedFare(fareModel);

                                    if (getActivity() != null && isVisible())
                                    {
                                        setViews();
                                    }

                                }

                            } catch (JSONException | IOException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t)
                        {
                            if (!isAdded()) return;
                            ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
                        }
                    });
        }

        @Override
        public void onResume()
        {
            super.onResume();

            // Only MainActivity offers setActionBarTitle, so the title is set only under that
            // host.
            if (getActivity() instanceof MainActivity)
            {
                ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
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

        @Override
        public void onClick(View v)
        {

            // Each case matches one of the four views registered in initializeViews. Any other id
            // is ignored.
            switch (v.getId())
            {
                case R.id.cardetail:
                    openCarDetailsScreen();
                    break;
                case R.id.maxsize:
                    // Tapping the max size label swaps it for the passenger spinner: the label is
                    // hidden here, and setSpinnerNop makes the spinner visible.
                    v.setVisibility(View.GONE);
                    setSpinnerNop();
                    break;
                case R.id.cancel:
                    onCancel();
                    break;
                case R.id.book_now:
                    onBookNow();
                    break;
            }
        }

        private void onCancel()
        {
            if (getActivity() instanceof MainActivity)
            {
                ((MainActivity) getActivity()).popUpFragments();
            }
        }

        private void onBookNow()
        {
            // A GONE spinner means no passenger count was ever offered, so the user is asked to
            // pick one. Once the spinner is shown, its selection is already stored on Booking by
            // the item listener.
            if (spinnerNoOfPassengers.getVisibility() == View.GONE)
            {
                ctoast.showToast(getString(R.string.message_no_NOP));
            }
            else
            {
                if (getActivity() instanceof MainActivity)
                {
                    // The stored preference decides whether the additional contact screen or the
                    // optional items screen is opened next.
                    if (preferenceManager.getAdditionalContact())
                    {
                        ((MainActivity) getActivity()).replaceWithAdditionalContactFragment();
                    }
                    else
                    {
                        ((MainActivity) getActivity()).replaceWithOptioanlItemsFragment();
                    }
                }
            }
        }

        private void openCarDetailsScreen()
        {
            if (getActivity() instanceof MainActivity)
            {
                ((MainActivity) getActivity()).replaceWithCarDetailsFragment();
            }
        }

        /**
         * Runs after a fare callback has stored a FareModel on Booking, and the three
         * getEstimatedFare reads below depend on that.
         */
        private void setViews()
        {

            pbWait.setVisibility(View.GONE);
            svMain.setVisibility(View.VISIBLE);

            Booking booking = Booking.getBooking();

            if (booking.getToLocation() != null && booking.getFromLocation() != null)
            {
                tvToLocationName.setText(booking.getToLocation().getName());
                toLocationAddress.setText(booking.getToLocation().getAddress());
                tvFromLocationName.setText(booking.getFromLocation().getName());
                fromLocationAddress.setText(booking.getFromLocation().getAddress());

                // When the booking already has a passenger count, a programmatic click on maxSize
                // goes through onClick. That hides the label and rebuilds the spinner with the
                // stored count selected.
                if (Booking.getBooking().getNoOfPassengers() != null)
                {
                    maxSize.performClick();
                }
            }

            // String.format without a Locale uses the device's default locale for the decimal
            // separator. With an English locale, 3.456 is shown as 3.46 MILES.
            distance.setText(String.format("%.2f MILES", Booking.getBooking().getEstimatedFare().getDistance()));

            // %s prints the double the way Java renders it, so 15.0 appears as "15.0 min" rather
            // than "15 min".
            estimatedTime.setText(String.format("%s min", booking.getEstimatedFare().getTime()));

            // A fare of 42.5 is shown as "ESTIMATED FARE: $ 42.50".
            fare.setText(String.format("ESTIMATED FARE: $ %.2f", booking.getEstimatedFare().getFare()));

            setStops();
        }

        /**
         * Fills the spinner with the counts from 1 up to the current car's seat count. It then
         * selects the booking's stored count, capped at that maximum, or 1 when no count is
         * stored. For a four-seat car the items are 1, 2, 3 and 4, and a stored count of 6 selects
         * 4, which is position 3.
         */
        public void setSpinnerNop()
        {
            istoHideSpinner = true;
            spinnerNoOfPassengers.setVisibility(View.VISIBLE);
            int sizeSeats = Booking.getBooking().getCurrentCar().getNoOfSeats();
            ArrayList<String> nop = new ArrayList<>();
            for (int i = 0; i < sizeSeats; i++)
            {
                // Passing Locale.getDefault makes the digits follow the device locale.
                nop.add(String.format(Locale.getDefault(), "%d", i + 1));
            }

            final ArrayAdapter<String> noOfPassengersAdapter = new ArrayAdapter<>(getActivity(), R.layout.car_seat_dropdown, R.id.text1, nop);
            noOfPassengersAdapter.setDropDownViewResource(R.layout.car_seat_dropdown_item);

            spinnerNoOfPassengers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Positions start at zero, so position 0 stores one passenger.
                    Booking.getBooking().setNoOfPassengers(position + 1);
                    istoHideSpinner = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                    if (istoHideSpinner)
                    {
                        spinnerNoOfPassengers.setVisibility(View.GONE);
                        maxSize.setVisibility(View.VISIBLE);
                    }
                }
            });

            // When no count is stored yet, a click is sent to the spinner to prompt the user to
            // choose.
            if (Booking.getBooking().getNoOfPassengers() == null)
            {
                spinnerNoOfPassengers.performClick();
            }

            // A null count gives 1, a count above the seat number is cut down to the seat number,
            // and any other count is used as it is.
            int valueToSetSpinner = Booking.getBooking().getNoOfPassengers() == null ? 1 : Booking.getBooking().getNoOfPassengers() > Booking.getBooking().getCurrentCar()
                    .getNoOfSeats() ? Booking.getBooking().getCurrentCar().getNoOfSeats() : Booking.getBooking().getNoOfPassengers();

            spinnerNoOfPassengers.setAdapter(noOfPassengersAdapter);
            // setSelection takes a zero-based index, hence the minus one.
            spinnerNoOfPassengers.setSelection(valueToSetSpinner - 1);
        }

        /**
         * For the two booking types with local ids 3224 and 3222, the destination header reads
         * First Stop. If a second stop exists, its header and row are shown with its name, and its
         * address line shows a dash. Other booking types leave the layout as it is.
         */
        private void setStops()
        {
            if (Booking.getBooking().getBookingTypeLocal() == 3224 || Booking.getBooking().getBookingTypeLocal() == 3222)
            {
                toHeader.setText("First Stop");

                if (Booking.getBooking().getStop2Location() != null)
                {
                    rlStop2Header.setVisibility(View.VISIBLE);
                    llStop2.setVisibility(View.VISIBLE);

                    stop2LocationName.setText(Booking.getBooking().getStop2Location().getName());
                    stop2LocationAddress.setText("-");
                }
            }
        }

        @Contract(pure = true)
        private double getDistanceInMiles(int distance)
        {
            return distance / 1609.344;
        }


        /**
         * Sends the fare request for the current Booking. The current car and both locations must
         * be set, because all of them are dereferenced while the call is built.
         */
        public void getFareEstimations()
        {

            Booking booking = Booking.getBooking();
            IApiInterface apiService = ApiClient.getClient().create(IApiInterface.class);
            // The second leg of a round trip is priced on the return date. For example,
            // getRoundBack true with getTripNumber 2 uses getReturnDate, while trip 1 or a one-way
            // booking uses getPickUpDate.
            String dateToUse = booking.getRoundBack() && booking.getTripNumber() == 2 ? booking.getReturnDate() : booking.getPickUpDate();

            Call<ResponseBody> call = apiService.getFareEstimations("GetEstimateFare",
                    booking.getCurrentCar().getVehicleTypeId(),
                    booking.getNoOfHours(),
                    booking.getBookingTypeId(),
                    dateToUse,
                    booking.getFromLocation().getName(),
                    booking.getFromLocation().getAddress(),
                    booking.getFromLocation().getLatitude(),
                    booking.getFromLocation().getLongitude(),
                    booking.getToLocation().getName(),
                    booking.getToLocation().getAddress(),
                    booking.getToLocation().getLatitude(),
                    booking.getToLocation().getLongitude());

            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    // Retrofit gives a null body for a non-success HTTP status. That case is
                    // passed to onFailure with an IOException carrying the status code, so it also
                    // ends in the no-connectivity dialog.
                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                    try
                    {
                        String resSt = response.body().string();
                        LogHelper.informationLog(resSt);

                        JSONObject jsonObject = new JSONObject(resSt);

                        // A reply that contains a Status key is not read as a fare. Nothing on
                        // screen changes, and the progress bar stays in place.
                        if (!jsonObject.has("Status"))
                        {

                            double fareRate = jsonObject.getDouble("Fare");
                            double distance = jsonObject.getDouble("Distance");
                            double time = jsonObject.getDouble("Time");
                            int bookingID = jsonObject.getInt("BookingIdToBeInserted");

                            // When an existing booking is being edited, its id is kept. Only a new
                            // booking takes the id the server reserves for insertion.
                            if (Booking.getBooking() != null && !Booking.getBooking().isEditBooking())
                            {
                                Booking.getBooking().setBookingID(bookingID);
                            }

                            FareModel fareModel = new FareModel(fareRate, distance, time);
                            Booking.getBooking().setEstimatedFare(fareModel);

                            // The reply may arrive after the user has left this screen. The fare
                            // is stored on Booking either way, but the views are updated only
                            // while the fragment is attached and visible.
                            if (getActivity() != null && isVisible())
                            {
                                setViews();
                            }

                        }

                    } catch (JSONException | IOException e)
                    {
                        // Malformed JSON or an unreadable body produces a generic failure toast
                        // and hides the progress bar without showing the content.
                        e.printStackTrace();
                        ctoast.showToast(R.string.executionfail);
                        pbWait.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    // Once the fragment is detached, getActivity would be null, so the dialog is
                    // skipped. Otherwise the host is cast to BaseActivity, so it must extend that
                    // class.
                    if (!isAdded()) return;
                    ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
                }
            });
        }
    }
