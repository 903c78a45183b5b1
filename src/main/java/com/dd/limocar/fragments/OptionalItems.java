/*
 * Collects the optional extras for a booking and writes them back into the shared Booking: child
 * car seats, meet-and-greet, pickup sign, comments, airline and flight for airport pickups,
 * arrival gate and direction near a fixed airport point, passenger name and phone, and a promo
 * code. initializeViews binds the views, reads Booking.getBooking() to choose which sections to
 * show and to prefill values, then starts server calls for the airline list (airport pickups only)
 * and for the vehicle's extra-service prices. Choices build up in mOptionalItem while the user
 * edits. Pressing next runs setBookingData, which validates phone and name, stores name, number
 * and the model in Booking, and moves on to the credit card fragment.
 */
package com.dd.limocar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.dd.limocar.BaseActivity;
import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.design.CountrySpinnerDialog;
import com.dd.limocar.design.CustomToast;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.essentials.Constants;
import com.dd.limocar.helpers.Helpers;
import com.dd.limocar.helpers.LogHelper;
import com.dd.limocar.helpers.UiHelpers;
import com.dd.limocar.listeners.ICountryListener;
import com.dd.limocar.models.AirlineSuggestionModel;
import com.dd.limocar.models.Booking;
import com.dd.limocar.models.Country;
import com.dd.limocar.models.OptionalItemModel;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for cancel, next, the promo row and the country picker row, and check changes for
 * the two extra-charge checkboxes, which act as a pair.
 */
public class OptionalItems extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final String ACTION_BAR_TITLE = "Optional Items";
    Button cancel, next;
    CheckBox noAdditionalCharges, meetNgreet;
    Spinner carSeat, carSeatType1, carSeatType2, arrivalGate, arrivalSpinner;
    LinearLayout llPickUpSign, llComment, llCarSeatType1, llCarSeatType2, llPromoCode, llCountrySpinner;
    AutoCompleteTextView airline;
    TextView flightName, mTvChildSeatPrice;
    EditText pickUpSign, comments, etFlight, etPassengerName, etPassengerPhone;
    IApiInterface mApiInterface;
    CustomToast customToast;
    ProgressBar pbWait;
    ArrayList<String> seatType;
    LinearLayout llMain;
    ScrollView svMain;
    View dividerSeats, dividerSeatType1, dividerSeatType2, dividerPicUp, dividerComment, dividerPromo;
    LinearLayout llCarSeats, llArivalGate;
    /**
     * Latitude and longitude pair that isMiamiAirport measures the pickup location against.
     */
    private Pair<Double, Double> miamiAirportCoordinates = new Pair<>(25.795800, -80.287000);
    /**
     * Keyed by airline name and filled by the airline-list response. The same map backs the
     * autocomplete list and the prefix lookups, and a repeated name overwrites the earlier entry.
     */
    private HashMap<String, AirlineSuggestionModel> mAirportSuggestions;
    TextView tvPromoCode;
    /**
     * Starts as a fresh model but is replaced by the booking's existing model when one exists, so
     * an edit continues from earlier choices. It is written into Booking only when setBookingData
     * passes validation.
     */
    private OptionalItemModel mOptionalItem;
    private CountrySpinnerDialog spinnerDialog;
    ImageView flag;
    TextView countryCode;
    private ICountryListener flagListener;
    private InputMethodManager imm;
    private ArrayList<Country> list;
    /**
     * Digit limit returned by Helpers.setPhoneLimitAndFormat for the current dialing code;
     * setBookingData checks the phone number against it.
     */
    private int phoneLength;

    public OptionalItems() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides any keyboard left open by the previous screen, using the container's window token.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
        return inflater.inflate(R.layout.fragment_optional_items, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeViews(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private void initializeViews(View view) {
        carSeat = view.findViewById(R.id.carseatspinner);
        carSeatType1 = view.findViewById(R.id.seattype1);
        carSeatType2 = view.findViewById(R.id.seattype2);
        arrivalGate = view.findViewById(R.id.gate_no_spinner);
        arrivalSpinner = view.findViewById(R.id.arrival_spinner);
        airline = view.findViewById(R.id.airlinename);
        flightName = view.findViewById(R.id.flightname);
        noAdditionalCharges = view.findViewById(R.id.addtionalcharge);
        tvPromoCode = view.findViewById(R.id.tvPromoCode);
        flag = view.findViewById(R.id.flag);
        // The picker dialog and setFlag both index this list, so a position chosen in the dialog
        // maps to the same country here.
        list = Helpers.helpGetCountryList(getContext());
        countryCode = view.findViewById(R.id.countrycode);
        llPickUpSign = view.findViewById(R.id.ll_pickup_sign);
        llComment = view.findViewById(R.id.ll_comment);
        meetNgreet = view.findViewById(R.id.meetngreet);
        pickUpSign = view.findViewById(R.id.pickup);
        comments = view.findViewById(R.id.comments);
        etFlight = view.findViewById(R.id.et_flight);
        cancel = view.findViewById(R.id.cancel);
        next = view.findViewById(R.id.next);
        dividerSeats = view.findViewById(R.id.divider_car_seats);
        llCarSeatType1 = view.findViewById(R.id.ll_seat_type1);
        llCarSeatType2 = view.findViewById(R.id.ll_seat_type2);
        llPromoCode = view.findViewById(R.id.ll_promo_code);
        llCountrySpinner = view.findViewById(R.id.spinner);
        llArivalGate = view.findViewById(R.id.ll_arrival_gate);
        llCountrySpinner.setOnClickListener(this);
        dividerSeatType1 = view.findViewById(R.id.divider_seat_type1);
        dividerSeatType2 = view.findViewById(R.id.divider_seat_type2);
        dividerPicUp = view.findViewById(R.id.divider_pickup);
        dividerComment = view.findViewById(R.id.divider_comment);
        dividerPromo = view.findViewById(R.id.divider_promocode);
        llMain = view.findViewById(R.id.ll_airport);
        svMain = view.findViewById(R.id.sv_main);
        pbWait = view.findViewById(R.id.pb_Wait);
        llCarSeats = view.findViewById(R.id.ll_carseats);
        etPassengerName = view.findViewById(R.id.etName);
        etPassengerPhone = view.findViewById(R.id.etPhone);
        mTvChildSeatPrice = view.findViewById(R.id.tvAdditionalSeatPrice);
        mApiInterface = ApiClient.getClient().create(IApiInterface.class);
        customToast = new CustomToast(getActivity());
        cancel.setOnClickListener(this);
        next.setOnClickListener(this);
        llPromoCode.setOnClickListener(this);
        // Runs once before the booking check so the promo row has its visibility even when there
        // is no pickup location.
        checkRideNowForPromo();
        mOptionalItem = new OptionalItemModel();
        if (Booking.getBooking().getFromLocation() != null) {
            mOptionalItem = Booking.getBooking().getOptionalItemModel();
            if (mOptionalItem == null) {
                mOptionalItem = new OptionalItemModel();
            }
            // A pickup counts as an airport when its name contains "airport" in any case; for
            // example "Miami International Airport" gives true.
            boolean isAirport = Booking.getBooking().getFromLocation().getName().toLowerCase().contains("airport");
            mOptionalItem.setAirport(isAirport);
            setPromoCode();
            setViewAirport();
            // Runs again because the non-airport branch of setViewAirport forces the promo row and
            // divider visible; this brings back the rule that MainActivity decides.
            checkRideNowForPromo();
            setCarSeats();
            setPassengerDetails();
            // For airport pickups the edit values are restored later, once the airline list has
            // arrived.
            if (!isAirport) setValueForEditCase();
        }
        noAdditionalCharges.setOnCheckedChangeListener(this);
        meetNgreet.setOnCheckedChangeListener(this);
        // Runs after both listeners are attached, so it goes through onCheckedChanged, and a
        // checked meet-and-greet box would be unchecked by it.
        noAdditionalCharges.setChecked(true);
        // Created after getAirLineSuggestions queued its request; Retrofit delivers the response
        // later on the main thread, so the map exists by the time it is filled.
        mAirportSuggestions = new HashMap<>();
        airline.addTextChangedListener(flightTextWatcher);
        // Applied after setPassengerDetails, so the phone limit starts from the booking passenger's
        // country code, the one shown.
        setPhoneNumberFormat(Booking.getBooking().getPassengerCountryCode());
        // Price labels are loaded for every booking, airport or not, and filled in when the
        // response arrives.
        getAdditionalService();
    }

    private void checkRideNowForPromo() {
        // The host is cast to MainActivity, which decides whether a promo code may be entered.
        if (((MainActivity)getActivity()).checkRideNowForPromo()) {
            llPromoCode.setVisibility(View.VISIBLE);
            dividerComment.setVisibility(View.VISIBLE);
        } else {
            llPromoCode.setVisibility(View.GONE);
            dividerComment.setVisibility(View.GONE);
        }
    }

    private void setChildPrice() {
        // Builds each label from the dollar_sign string, the price, a space and a suffix string; a
        // child seat price of 10 gives the dollar sign string, then "10 ", then the dollarextra
        // text.
        mTvChildSeatPrice.setText(getString(R.string.dollar_sign) + mOptionalItem.getChildSeatPrice() + " " + getResources().getString(R.string.dollarextra));
        meetNgreet.setText(getString(R.string.dollar_sign) + mOptionalItem.getMeetNGreetPrice() + " " + getResources().getString(R.string.extra12));

    }


    private void setPhoneNumberFormat(String dialingCode) {
        // Also called from setFlag, so the limit always follows the dialing code currently shown.
        phoneLength = Helpers.setPhoneLimitAndFormat(etPassengerPhone, dialingCode, getContext());
    }

    private void setPassengerDetails() {
        etPassengerName.setText(Booking.getBooking().getPassengerName());
        // Shows the stored number without its country code, formatted with the default pattern.
        etPassengerPhone.setText(Helpers.getFormatedNumber(Constants.PHONE_FORMAT_DEFAULT, Booking.getBooking().getPassengerNumberWithoutCOuntryCode()));
        Country country = Helpers.helpGetCountryByCode(getContext(), Booking.getBooking().getPassengerCountryCode());
        String image = country.getImage();
        // Turns the country's image name into a drawable id from this app's package.
        int drawableId = this.getResources().getIdentifier(image, "drawable", this.getActivity().getPackageName());
        flag.setImageResource(drawableId);
        countryCode.setText(appendPlus(Booking.getBooking().getPassengerCountryCode()));
        // flagListener is set only here, which runs only when the booking has a pickup location.
        // The picker dialog receives whatever value it holds when the dialog is first created.
        flagListener = new ICountryListener() {
            @Override
            public void onCountrySelected(View which, int position) {
                setFlag(which, position);
            }
        };
    }

    private String getCompleteNumber() {
        // Joins the shown code, a dash and the digits with separators removed; "+1" and "305 555
        // 0100" give "+1-3055550100". appendPlus then leaves it unchanged because the code already
        // carries "+".
        String number = countryCode.getText().toString() + "-" + PhoneNumberUtils.stripSeparators(etPassengerPhone.getText().toString());
        number = appendPlus(number);
        return number;
    }

    private void setFlag(View which, int position) {
        // position indexes the same list that was given to CountrySpinnerDialog.
        int drawableId = OptionalItems.this.getResources().getIdentifier(list.get(position).getImage(), "drawable", getActivity().getPackageName());
        flag.setImageResource(drawableId);
        countryCode.setText(appendPlus(list.get(position).getDialingCode()));
        // Resets the digit limit to the new country, so the next validation uses that country's
        // length.
        setPhoneNumberFormat(list.get(position).getDialingCode());
        spinnerDialog.dismiss();
    }

    private String appendPlus(String phoneNumber) {
        // Adds "+" only when there is none anywhere in the string; "1" becomes "+1" and "+44" is
        // left as it is.
        if (!phoneNumber.contains("+")) return "+" + phoneNumber;
        else return phoneNumber;
    }

    private void setViewAirport() {
        if (mOptionalItem.isAirport()) {
            getAirLineSuggestions(); //if true this method called async task which set view visibility
        } else {
            // A non-airport pickup has no airline list to wait for, so the form is shown at once
            // and the progress bar hidden.
            UiHelpers.hideAllChilds(llMain, View.VISIBLE, 2);
            svMain.setVisibility(View.VISIBLE);
            pbWait.setVisibility(View.GONE);
            llPickUpSign.setVisibility(View.VISIBLE);
            llComment.setVisibility(View.VISIBLE);
            dividerComment.setVisibility(View.VISIBLE);
            dividerPicUp.setVisibility(View.VISIBLE);
            llPromoCode.setVisibility(View.VISIBLE);
            dividerPromo.setVisibility(View.VISIBLE);
        }
        // The gate row is decided only for ride-now bookings; otherwise it keeps its layout
        // visibility.
        if (Booking.getBooking().getIsRideNow()) {
            llArivalGate.setVisibility(isMiamiAirport() ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isMiamiAirport() {
        // Location.distanceBetween writes the distance in meters into result[0], so a pickup
        // closer than 2000 m to the stored point counts as this airport.
        float[] result = new float[2];
        Location.distanceBetween(miamiAirportCoordinates.first, miamiAirportCoordinates.second,
                Booking.getBooking().getFromLocation().getLatitude(), Booking.getBooking().getFromLocation().getLongitude(), result);
        return result[0] < 2000.0f;
    }

    private void setCarSeats() {
        // The car seat section shows only for these two local booking type codes. Other types hide
        // it and leave the model's seat count as it was.
        if (Booking.getBooking().getBookingTypeLocal() == 3224 || Booking.getBooking().getBookingTypeLocal() == 3223) {
            setUpCarSeatSpinner();
            setCarSeatAdapters();
            llCarSeats.setVisibility(View.VISIBLE);
            dividerSeats.setVisibility(View.VISIBLE);
        } else {
            llCarSeats.setVisibility(View.GONE);
            dividerSeats.setVisibility(View.GONE);
        }
    }

    private void setUpCarSeatSpinner() {
        // Positions 0, 1 and 2 match the seat counts 0, 1 and 2, which setValueForEditCase relies
        // on when it selects by count.
        final String[] seatNo = {"NO", "1", "2"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.car_seat_dropdown, R.id.text1, seatNo);
        adapter.setDropDownViewResource(R.layout.car_seat_dropdown_item);
        carSeat.setAdapter(adapter);
        carSeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each choice sets both how many seat-type rows are visible and the seat count
                // stored in the model.
                switch (seatNo[position]) {
                    case "NO":
                        llCarSeatType1.setVisibility(View.GONE);
                        llCarSeatType2.setVisibility(View.GONE);
                        dividerSeatType1.setVisibility(View.GONE);
                        dividerSeatType2.setVisibility(View.GONE);
                        mOptionalItem.setCarSeat(0);
                        break;
                    case "1":
                        llCarSeatType1.setVisibility(View.VISIBLE);
                        llCarSeatType2.setVisibility(View.GONE);
                        dividerSeatType1.setVisibility(View.VISIBLE);
                        dividerSeatType2.setVisibility(View.GONE);
                        mOptionalItem.setCarSeat(1);
                        break;
                    case "2":
                        llCarSeatType1.setVisibility(View.VISIBLE);
                        llCarSeatType2.setVisibility(View.VISIBLE);
                        dividerSeatType1.setVisibility(View.VISIBLE);
                        dividerSeatType2.setVisibility(View.VISIBLE);
                        mOptionalItem.setCarSeat(2);
                        break;
                }
                LogHelper.informationLog("some what");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private ArrayAdapter<String> getCarSeatAdapter() {
        // Rebuilt on each call; both type spinners call this, so seatType ends up as the second
        // list. Both lists hold the same items in the same order, so positions in either spinner
        // index it correctly.
        seatType = new ArrayList<>();
        seatType.add("Toddler");
        seatType.add("Infant");
        seatType.add("Booster");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.car_seat_dropdown, R.id.text1, seatType);
        adapter.setDropDownViewResource(R.layout.car_seat_dropdown_item);
        return adapter;
    }

    /**
     * Returns the index of an exact name match; a name not in the list, or null, gives 0, the
     * first item.
     */
    private int getSeatPosFromName(String carSeatType) {
        for (int i = 0; i < seatType.size(); i++) {
            if (seatType.get(i).equals(carSeatType))
                return i;
        }
        return 0;
    }

    private void setPromoCode() {
        // Restores the promo label and locks the row when the booking already carries an accepted
        // promo code.
        if (Booking.getBooking().getOptionalItemModel() != null && Booking.getBooking().getOptionalItemModel().isPromoCode()) {
            afterSuccesfullyGetPromo();
        }
    }

    public void setCarSeatAdapters() {
        carSeatType1.setAdapter(getCarSeatAdapter());
        carSeatType2.setAdapter(getCarSeatAdapter());
        carSeatType1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The model stores the type's name, not its position; getSeatPosFromName turns it
                // back into a position when editing.
                mOptionalItem.setCarSeatType1(seatType.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        carSeatType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mOptionalItem.setCarSeatType2(seatType.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                ((MainActivity) getActivity()).popUpFragments();
                break;
            case R.id.next:
                // Stops here when validation fails; setBookingData has already shown the message.
                if (!setBookingData()) return;
                ((MainActivity) getActivity()).replaceWithUseCardFragment(new UseCreditCard());
                break;
            case R.id.ll_promo_code:
                showPromoDialog();
                break;
            case R.id.spinner:
                // The dialog is created once and reused, keeping the listener it got on first
                // open.
                if (spinnerDialog == null) {
                    spinnerDialog = new CountrySpinnerDialog(getActivity(), list, flagListener);
                }
                spinnerDialog.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkboxes act as an exclusive pair: checking one unchecks the other, and setChecked
        // with the current value does not call the listener again. Checking meet-and-greet while
        // no-charges is checked sets the model flag true and unchecks no-charges; that nested call
        // finds meet-and-greet checked and changes nothing more. Unchecking meet-and-greet alone
        // leaves both boxes unchecked.
        switch (buttonView.getId()) {
            case R.id.addtionalcharge:
                if(!meetNgreet.isChecked())
                    noAdditionalCharges.setChecked(isChecked);
                else {
                    noAdditionalCharges.setChecked(isChecked);
                    meetNgreet.setChecked(!isChecked);
                }
                break;

            case R.id.meetngreet:
                // The only place the meet-and-greet flag is written, so the model follows the box,
                // including when the other box clears it.
                mOptionalItem.setMeetNGreet(isChecked);
                if(!noAdditionalCharges.isChecked())
                    meetNgreet.setChecked(isChecked);
                else {
                    meetNgreet.setChecked(isChecked);
                    noAdditionalCharges.setChecked(!isChecked);
                }
                break;
        }
    }

    private void getAirLineSuggestions() {
        // Fills the name map, then shows the form and the airline suggestions.
        mApiInterface.getAirlineSuggestions("GetAirlineList").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A response without a body is passed to onFailure with its HTTP status code as
                // the message.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                try {
                    JSONArray jsonAirlines = new JSONArray(response.body().string());
                    for (int i = 0; i < jsonAirlines.length(); i++) {
                        // Each element is parsed separately with Gson and stored under its name.
                        AirlineSuggestionModel model = new Gson().fromJson(jsonAirlines.getJSONObject(i).toString(), AirlineSuggestionModel.class);
                        mAirportSuggestions.put(model.name, model);
                    }
                    // The map is filled even when detached, but the views are touched only while
                    // the fragment is attached and visible.
                    if (getActivity() != null && isVisible()){
                        svMain.setVisibility(View.VISIBLE);
                        pbWait.setVisibility(View.GONE);
                        setAutoCompleteAdapters();
                        // Sets the prefix for any airline text already in the field.
                        setFligthPrefix();
                        // Restoring edit values waits until here so that the prefix lookup and the
                        // adapter already exist.
                        setValueForEditCase();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    customToast.showToast(R.string.executionfail);
                    // On a parse error only the progress bar is hidden; the scroll view keeps its
                    // earlier visibility.
                    pbWait.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                    customToast.showToast(R.string.executionfail);
                    pbWait.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Skips the dialog once the fragment is detached, because getActivity() would then
                // be null.
                if (!isAdded()) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });

    }

    private void setAutoCompleteAdapters() {
        ArrayList<String> mNameList = new ArrayList<>();
        for (String key : mAirportSuggestions.keySet()) {
            mNameList.add(key);
        }
        // Sorted in String natural order, which is case-sensitive.
        Collections.sort(mNameList);
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mNameList);
        airline.setAdapter(listAdapter);
        airline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen item comes from the map's own keys, so the lookups below find an
                // entry.
                String selection = (String) parent.getItemAtPosition(position);
                flightName.setText(mAirportSuggestions.get(selection).shortName);
                mOptionalItem.setAirlineId(mAirportSuggestions.get(selection).id);
                // Moves the cursor to the flight number once the airline is chosen.
                etFlight.requestFocus();
            }
        });
    }

    public boolean setBookingData() {
        String pickUpSign = this.pickUpSign.getText().toString();
        String comments = this.comments.getText().toString();
        String flight = etFlight.getText().toString();
        String phoneNumber=PhoneNumberUtils.stripSeparators(etPassengerPhone.getText().toString());

        // Both arrays are read by spinner position; position 0 of either spinner is treated below
        // as "nothing chosen" and stored as null.
        String gateItem = getContext().getResources().getStringArray(R.array.miami_airports)[arrivalGate.getSelectedItemPosition()];
        boolean isArrival = getContext().getResources().getStringArray(R.array.arrival_departure)
                [arrivalSpinner.getSelectedItemPosition()].equals("Arrival");
        mOptionalItem.setPickUpSign(pickUpSign);
        mOptionalItem.setComments(comments);
        mOptionalItem.setFlight(flight);
        mOptionalItem.setAirlineName(airline.getText().toString());
        // Gate and direction change only for ride-now bookings and are cleared when the pickup is
        // not near the stored airport point.
        if (Booking.getBooking().getIsRideNow()) {
            if (isMiamiAirport()) {
                mOptionalItem.setGateNo(arrivalGate.getSelectedItemPosition() == 0 ? null : gateItem);
                mOptionalItem.setArrival(arrivalSpinner.getSelectedItemPosition() == 0 ? null : isArrival);
            } else {
                mOptionalItem.setGateNo(null);
                mOptionalItem.setArrival(null);
            }
        }
        // The phone number is checked first and the name only when the phone passes, so at most
        // one message shows. Any result other than "validated" is shown as the toast text.
        String validation = Helpers.validatePhoneNumber(phoneNumber,phoneLength);
        if (validation.equals("validated")){
            validation=Helpers.validateNameField(etPassengerName.getText().toString());
        }
        if (!validation.equals("validated")){
            customToast.showToast(validation);
            return false;

        }

        // Booking is changed only after both checks pass; a failed check leaves it untouched.
        Booking.getBooking().setPassengerName(etPassengerName.getText().toString());
        Booking.getBooking().setPassengerNumber(getCompleteNumber());
        Booking.getBooking().setOptionalItemModel(mOptionalItem);
        return true;
    }

    /**
     * Looks up the exact text typed in the airline field; partial text such as "Amer" finds
     * nothing and clears the prefix label.
     */
    public void setFligthPrefix() {
        String fligthPrefix = "";
        AirlineSuggestionModel model;
        if (mAirportSuggestions != null) {
            if ((model = mAirportSuggestions.get(airline.getText().toString())) != null) {
                fligthPrefix = model.shortName;
            }
        }
        flightName.setText(fligthPrefix);
    }

    /**
     * Every edit of the airline text refreshes the prefix, so typing after a selection clears it
     * until the text again exactly matches a name.
     */
    TextWatcher flightTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            setFligthPrefix();
        }
    };

    public void showPromoDialog() {
        // The dialog has no title bar; its views are found in dialog_promo_code.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promo_code);
        final EditText promoCode = dialog.findViewById(R.id.et_promo_code);
        TextView done = dialog.findViewById(R.id.save);
        TextView cancel = dialog.findViewById(R.id.cancel);
        final ProgressBar pbDialog = dialog.findViewById(R.id.pb_wait_dialog);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String promoCodeText = promoCode.getText().toString();
                // The dialog and its views are passed along so the response can dismiss the dialog
                // or shake the input.
                checkPromoEligibilty(promoCodeText, dialog, promoCode, pbDialog);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the logged-in passenger's id with the code and shows the dialog's own progress bar
     * until the reply arrives.
     */
    public void checkPromoEligibilty(final String promoCode, final Dialog dialog, final EditText etPromoCode, final ProgressBar pbWait) {
        pbWait.setVisibility(View.VISIBLE);
        mApiInterface.checkPromoCodeEligibilty("IsEligibleForDiscount", AppController.getPassenger().getPassengerId(), promoCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                try {
                    // Hidden before parsing so it also goes away when parsing fails.
                    pbWait.setVisibility(View.GONE);
                    String res = response.body().string();
                    JSONObject resObj = new JSONObject(res);
                    // A reply without "Status" is ignored: no message is shown and the dialog
                    // stays open.
                    if (resObj.has("Status")) {
                        if (resObj.getString("Status").toLowerCase().equals("success")) {
                            int discountPercentage = 0;
                            // The first-ride percentage wins over the referral percentage; if
                            // neither is present the discount is 0.
                            if (resObj.has("DiscountFirstPercentage")) {
                                discountPercentage = resObj.getInt("DiscountFirstPercentage");
                            } else if (resObj.has("DiscountReferPercentage")) {
                                discountPercentage = resObj.getInt("DiscountReferPercentage");
                            }
                            mOptionalItem.setPromoCode(true);
                            mOptionalItem.setPromoCodeUsed(promoCode);
                            mOptionalItem.setDiscountPercentange(discountPercentage);
                            // With a discount of 15 the message ends in "Of 15%", since %% prints
                            // a single percent sign.
                            String message = "You Have Successfully Avail Discount Of %d%%";
                            customToast.showToast(String.format(Locale.getDefault(), message, discountPercentage));
                            afterSuccesfullyGetPromo();
                            dialog.dismiss();
                        } else {
                            // On rejection the server's message is shown, the input shakes and the
                            // dialog stays open for another try.
                            String errorMessage = resObj.getString("ErrorMessage");
                            customToast.showToast(errorMessage);
                            Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_anim);
                            etPromoCode.startAnimation(shakeAnimation);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    customToast.showToast(R.string.executionfail);
                } catch (JSONException e) {
                    e.printStackTrace();
                    customToast.showToast(R.string.executionfail);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) return;
                // Hides the dialog's progress bar, not the fragment's.
                pbWait.setVisibility(View.GONE);
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }

    private void afterSuccesfullyGetPromo() {
        // Code "SAVE" with 15 gives "SAVE (15% off)"; disabling the row stops a second code from
        // being entered.
        String text = "%s (%s%% off)";
        tvPromoCode.setText(String.format(text, mOptionalItem.getPromoCodeUsed(), mOptionalItem.getDiscountPercentange()));
        llPromoCode.setEnabled(false);
    }

    /**
     * Does anything only when editing a booking, and reads every value from the booking's stored
     * model.
     */
    private void setValueForEditCase() {
        Booking booking = Booking.getBooking();
        if (booking.isEditBooking()) {
            if (booking.getOptionalItemModel().isAirport()) {
                airline.setText(booking.getOptionalItemModel().getAirlineName());
                // The flight is stored as "prefix number" split on single spaces; "AA 100" gives
                // "AA" and "100", while a value with no space, such as "100", sets both fields
                // empty.
                String[] parts = booking.getOptionalItemModel().getFlight().split(" ");
                String airlineName = (parts.length > 1) ? parts[0] : "";
                String flight = (parts.length > 1) ? parts[1] : "";
                flightName.setText(airlineName);
                etFlight.setText(flight);
                if (booking.getOptionalItemModel().isMeetNGreet()){
                    meetNgreet.setChecked(true);
                }

            }
            pickUpSign.setText(booking.getOptionalItemModel().getPickUpSign());
            comments.setText(booking.getOptionalItemModel().getComments());
            // The stored count is used directly as the spinner position, since positions 0 to 2
            // match counts 0 to 2.
            carSeat.setSelection(booking.getOptionalItemModel().getCarSeat());
            switch (booking.getOptionalItemModel().getCarSeat()) {
                case 1:
                    carSeatType1.setSelection(getSeatPosFromName(booking.getOptionalItemModel().getCarSeatType1()));
                    break;
                case 2:
                    carSeatType1.setSelection(getSeatPosFromName(booking.getOptionalItemModel().getCarSeatType1()));
                    carSeatType2.setSelection(getSeatPosFromName(booking.getOptionalItemModel().getCarSeatType2()));
                    break;
            }
        }
    }

    private void getAdditionalService() {
        // Needs the booking's current car, whose vehicle type id picks which prices come back.
        ApiClient.getClient().create(IApiInterface.class).getAdditionalServiceByVehicle("GetAdditionalServiceByVehicleTypeId",
                Booking.getBooking().getCurrentCar().getVehicleTypeId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only status 200 is parsed; any other status is dropped with no message.
                if (response.code() == 200) {
                    try {
                        if (getActivity() != null) {
                            String responseString = response.body().string();
                            LogHelper.informationLog(responseString);
                            JSONObject jsonObject = new JSONObject(responseString);
                            double meetAndGreetPrice = jsonObject.getDouble("MeetNGreetPrice");
                            // The child seat price is read as a whole number and the
                            // meet-and-greet price as a double.
                            int additionalCarseatPrice = jsonObject.getInt("ChildSeatPrice");
                            // The setters chain, so both prices land on the same model before the
                            // labels are rebuilt.
                            mOptionalItem.setChildSeatPrice(additionalCarseatPrice).setMeetNGreetPrice(meetAndGreetPrice);
                            setChildPrice();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }
}
