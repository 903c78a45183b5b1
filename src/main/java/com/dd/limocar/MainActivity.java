/*
 * Runs the main screen. It sets up the toolbar and drawer and builds the home form, where the
 * passenger picks places through the Places API, picks a car from a vehicle list loaded around the
 * pickup, and chooses ride now or later, transfer or hourly, and round trip. The form checks these
 * choices and writes them into the shared Booking singleton before the estimated fare screen
 * opens. Other screens are fragments put in the container over the home layout, which stays hidden
 * while the back stack has entries. For a signed-in passenger it polls the open ride's status on
 * the main looper and, when the booking or status changes, shows the driver sheet, the ride map or
 * the feedback screen.
 */
package com.dd.limocar;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.adapters.CarAdapter;
import com.dd.limocar.adapters.LocationAdapter;
import com.dd.limocar.design.ActionBarSetUp;
import com.dd.limocar.design.ApiCallFailedDialog;
import com.dd.limocar.design.CustomToast;
import com.dd.limocar.design.MarkerSetUp;
import com.dd.limocar.design.RideReminerDialog;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.essentials.Constants;
import com.dd.limocar.fragments.AdditionalContactFragment;
import com.dd.limocar.fragments.CarDetails;
import com.dd.limocar.fragments.DatePickerFragment;
import com.dd.limocar.fragments.DriverOnLocation;
import com.dd.limocar.fragments.FAQs;
import com.dd.limocar.fragments.Feedback;
import com.dd.limocar.fragments.GoldMemberShip;
import com.dd.limocar.fragments.MapLocationFragment;
import com.dd.limocar.fragments.MyProfile;
import com.dd.limocar.fragments.MyRides;
import com.dd.limocar.fragments.OptionalItems;
import com.dd.limocar.fragments.ReferFriend;
import com.dd.limocar.fragments.RideDetails;
import com.dd.limocar.fragments.Social;
import com.dd.limocar.fragments.TermsAndCondition;
import com.dd.limocar.helpers.Common;
import com.dd.limocar.helpers.DateHelper;
import com.dd.limocar.helpers.GetBookingHelper;
import com.dd.limocar.helpers.UiHelpers;
import com.dd.limocar.helpers.VehicleRepo;
import com.dd.limocar.listeners.IAfterStatus;
import com.dd.limocar.listeners.ICarClickListeners;
import com.dd.limocar.listeners.ICarSelectListeners;
import com.dd.limocar.listeners.IItemClickListener;
import com.dd.limocar.models.Booking;
import com.dd.limocar.models.BookingStatusModel;
import com.dd.limocar.models.Car;
import com.dd.limocar.models.InfoWindowData;
import com.dd.limocar.models.LocationM;
import com.dd.limocar.models.Passenger;
import com.dd.limocar.models.PlaceAutoCompleteModel;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: drawer, title and fragment container, the home screen where a ride is put
 * together (places, car, ride now or later, transfer or hourly, round trip), and the status of
 * the passenger's open ride.
 */
public class MainActivity extends BaseActivity implements IItemClickListener, ICarSelectListeners, ICarClickListeners {

    /**
     * Request code that onActivityResult matches to pick out the sign-in result from other
     * results.
     */
    public static final int REQUEST_SIGN_IN = 11;
    /**
     * Tells which place field the search list fills; setPlace maps 0 to pickup, 1 to drop-off and
     * any other value to the second stop.
     */
    private static final int FIELD_PICKUP = 0, FIELD_DROP_OFF = 1, FIELD_STOP2 = 2;

    private ActionBarSetUp actionBarSetUp;
    private TextView actionBarTitle;
    private View homeLayout, driverSheet;
    private EditText pickUpEt, dropOffEt, stop2Et;
    private TextView pickUpDateTv, returnDateTv;
    private RadioButton rideNowRb, hourlyRb;
    private CheckBox roundTripCb;
    private Spinner hoursSpinner;
    private RecyclerView locationsRv, carsRv;
    private LocationAdapter locationAdapter;
    private CarAdapter carAdapter;
    /**
     * loadCars fills this list in place and then notifies carAdapter, which was built with it; the
     * list object itself is never replaced.
     */
    private ArrayList<Car> cars = new ArrayList<>();
    private PlacesClient placesClient;
    private RectangularBounds bounds;
    /**
     * Holds the field whose text changed last; onClick copies it before the asynchronous place
     * fetch.
     */
    private int searchField = FIELD_PICKUP;
    /**
     * Raised around setText calls made by code, so the watchers in watchSearch skip them and do
     * not open the search list.
     */
    private boolean isSettingText;
    private GoogleMap homeMap;
    private Marker pickUpMarker;
    private IApiInterface apiInterface;
    private CustomToast customToast;
    /**
     * startSignInActivity(true) sets this and onActivityResult clears it, so only a sign-in
     * started from onNext goes on with the booking.
     */
    private boolean isBookingAfterSignIn;
    /**
     * Runs the polling runnable on the main looper, so each status poll starts on the UI thread.
     */
    private final Handler statusHandler = new Handler(Looper.getMainLooper());
    private final Runnable statusRunnable = this::getStatus;
    /**
     * Booking id and status id last shown by showStatus, -1 before any. A poll that returns the
     * same pair shows nothing new, and resetting shownStatusId to -1 makes the next poll show its
     * screen again.
     */
    private int shownStatusBookingId = -1, shownStatusId = -1;
    /** The container fragment being destroyed or detached, while it is; see popUpFragments. */
    private Fragment detachingFragment;

    /**
     * The order of steps matters. The Booking singleton must exist before initializeHome, whose
     * map and vehicle callbacks read it, and the status is only asked after initializeHome has
     * found the views that showStatus uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The title goes in the actionbarbtitle view instead, through setActionBarTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Registers this activity so that BaseActivity.refreshDrawerData, called from other
        // screens, can reach refreshDrawer.
        AppController.getApplication(getApplicationContext()).setCurrentActivity(this);
        apiInterface = ApiClient.getClient().create(IApiInterface.class);
        customToast = new CustomToast(this);
        actionBarTitle = findViewById(R.id.actionbarbtitle);
        actionBarSetUp = new ActionBarSetUp(this);
        actionBarSetUp.setUpActionBar();
        actionBarSetUp.setDefaultOptionSelected();
        setActionBarTitle(getString(R.string.app_name));
        watchFragments();
        // A booking that is already there is kept rather than replaced.
        if (Booking.getBooking() == null) {
            Booking.setBooking(new Booking());
        }
        initializeHome();
        // Guests are not polled; after a successful sign-in, onActivityResult starts the polling.
        if (AppController.getIsUserLogin(this)) {
            getStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getApplication(getApplicationContext()).setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending status poll so it does not run against a destroyed activity.
        statusHandler.removeCallbacks(statusRunnable);
        super.onDestroy();
    }

    /**
     * Hides the home screen while a fragment covers it and gives it back its title and drawer
     * row when it shows again, and notes which container fragment is going away so that a
     * popUpFragments from its onDetach closes nothing more.
     */
    private void watchFragments() {
        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(() -> {
            // An empty back stack means only the home layout is left. For example, popping the
            // last screen takes the count from 1 to 0, and the home form, app title and Book ride
            // drawer row come back.
            boolean isHome = fm.getBackStackEntryCount() == 0;
            homeLayout.setVisibility(isHome ? View.VISIBLE : View.GONE);
            if (isHome) {
                setActionBarTitle(getString(R.string.app_name));
                actionBarSetUp.setSelctedItem(R.string.bookride);
            }
        });
        // The false argument makes the callbacks non-recursive, so only fragments of this
        // activity's own manager are watched, not their child fragments.
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager manager, @NonNull Fragment f) {
                // onFragmentDestroyed comes before the fragment's onDetach and onFragmentDetached
                // after it, so the field is set during that onDetach, which is when popUpFragments
                // checks it.
                detachingFragment = f;
            }

            @Override
            public void onFragmentDetached(@NonNull FragmentManager manager, @NonNull Fragment f) {
                // Cleared once the detach is over, so later popUpFragments calls can pop again.
                detachingFragment = null;
            }
        }, false);
    }

    public void setActionBarTitle(String title) {
        actionBarTitle.setText(title);
    }

    public void refreshDrawer() {
        actionBarSetUp.refreshDrawer();
        actionBarSetUp.setDefaultOptionSelected();
    }

    /**
     * Closes the top screen. A call made while a screen is already going away (several fragments
     * call this from onDetach) closes nothing more.
     */
    public void popUpFragments() {
        FragmentManager fm = getSupportFragmentManager();
        // Also returns once state is saved, because popBackStack would throw after
        // onSaveInstanceState, and returns when there is nothing to pop.
        if (detachingFragment != null || fm.isStateSaved() || fm.getBackStackEntryCount() == 0) {
            return;
        }
        fm.popBackStack();
    }

    @Override
    public void startHomeScreen() {
        startHomeScreen(true);
    }

    /**
     * Closes every screen over the home screen. With false the shown status is forgotten and
     * asked again, so that the screen of the open ride as it stands now comes back (the driver
     * sheet on location, the ride map in the ride), which is how "See my driver" shows it.
     */
    public void startHomeScreen(boolean isToCollapseDriverSheet) {
        FragmentManager fm = getSupportFragmentManager();
        // Once state is saved the stack is left alone, but the title and drawer row below are
        // still reset.
        if (!fm.isStateSaved()) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; for example, a stack of
            // three screens goes down to the home layout.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        setActionBarTitle(getString(R.string.app_name));
        actionBarSetUp.setSelctedItem(R.string.bookride);
        if (isToCollapseDriverSheet) {
            collapseDriverSheet();
        } else {
            // With only the status id cleared, showStatus sees any reply as changed, even for the
            // same booking id.
            shownStatusId = -1;
            getStatus();
        }
    }

    public void collapseDriverSheet() {
        driverSheet.setVisibility(View.GONE);
    }

    /**
     * Starts over with a new booking after one was made.
     */
    public void refreshActivity() {
        // The new singleton drops the old places, car and dates, and the views below are cleared
        // to match it.
        Booking.setBooking(new Booking());
        // Set so that clearing the place fields does not open the recent-places list through the
        // watchers.
        isSettingText = true;
        pickUpEt.setText("");
        dropOffEt.setText("");
        stop2Et.setText("");
        isSettingText = false;
        pickUpDateTv.setText("");
        returnDateTv.setText("");
        // Checking these buttons fires updateHomeOptions, which hides the date and hours controls
        // again.
        rideNowRb.setChecked(true);
        ((RadioButton) findViewById(R.id.home_transfer)).setChecked(true);
        roundTripCb.setChecked(false);
        // The marker is removed so that showPickUpMarker adds a new one for the next pickup.
        if (pickUpMarker != null) {
            pickUpMarker.remove();
            pickUpMarker = null;
        }
        startHomeScreen();
    }

    public void startSignInActivity(boolean isFromBooking) {
        isBookingAfterSignIn = isFromBooking;
        startActivityForResult(new Intent(this, SignIn.class), REQUEST_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful sign-in refreshes the drawer and starts the status polling.
        if (requestCode == REQUEST_SIGN_IN && resultCode == RESULT_OK) {
            refreshDrawer();
            getStatus();
            // Runs the same checks again, now that the passenger is signed in, so the booking goes
            // on where it stopped.
            if (isBookingAfterSignIn) {
                isBookingAfterSignIn = false;
                onNext();
            }
        }
    }

    public void replaceWithMyRidesFragment() {
        replaceFragment(new MyRides());
    }

    public void replaceWithMyRidesDetails() {
        replaceFragment(new RideDetails());
    }

    public void replaceWithNewCreditCardFragment(Fragment fragment) {
        replaceFragment(fragment);
    }

    public void replaceWithMyProfileFragment() {
        replaceFragment(new MyProfile());
    }

    public void replaceWithTermsAndConditionsFragment() {
        replaceFragment(new TermsAndCondition());
    }

    public void replaceWithFAQSFragment() {
        replaceFragment(new FAQs());
    }

    public void replaceWithGoldMembershipFragment() {
        replaceFragment(new GoldMemberShip());
    }

    public void replaceWithSocialFragment() {
        replaceFragment(new Social());
    }

    public void replaceWithReferToFriendFragment() {
        replaceFragment(new ReferFriend());
    }

    public void replaceWithCarDetailsFragment() {
        replaceFragment(new CarDetails());
    }

    public void replaceWithAdditionalContactFragment() {
        replaceFragment(new AdditionalContactFragment());
    }

    public void replaceWithOptioanlItemsFragment() {
        replaceFragment(new OptionalItems());
    }

    public void replaceWithUseCardFragment(Fragment fragment) {
        replaceFragment(fragment);
    }

    /**
     * Shows a screen that ends the booking steps: back no longer returns to them.
     */
    public void replaceBookingStepsWith(Fragment fragment) {
        // The whole stack is cleared first, so the new screen's only back entry leads to the home
        // layout.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceFragment(fragment);
    }

    /**
     * Promo codes are offered for rides booked to start now.
     */
    public boolean checkRideNowForPromo() {
        // Reads the flag that proceedFurther stored rather than the radio button, so the answer
        // matches the booking being priced.
        return Booking.getBooking().getIsRideNow();
    }

    // ---- Home screen -------------------------------------------------------------------------

    private void initializeHome() {
        homeLayout = findViewById(R.id.home_layout);
        driverSheet = findViewById(R.id.driver_sheet);
        pickUpEt = findViewById(R.id.home_pickup);
        dropOffEt = findViewById(R.id.home_dropoff);
        stop2Et = findViewById(R.id.home_stop2);
        pickUpDateTv = findViewById(R.id.home_pickup_date);
        returnDateTv = findViewById(R.id.home_return_date);
        rideNowRb = findViewById(R.id.home_ride_now);
        hourlyRb = findViewById(R.id.home_hourly);
        roundTripCb = findViewById(R.id.home_round_trip);
        hoursSpinner = findViewById(R.id.home_hours);
        locationsRv = findViewById(R.id.home_locations);
        carsRv = findViewById(R.id.home_cars);

        // Places may already be initialized from an earlier instance, and then initialize is
        // skipped.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_maps_key_beta));
        }
        placesClient = Places.createClient(this);
        // The search bias box reaches one degree each way from the fixed centre; for example, a
        // centre at 40, -75 gives corners at 39, -76 and 41, -74.
        bounds = RectangularBounds.newInstance(new LatLng(Constants.USA_CENTER_LOCATION.latitude - 1, Constants.USA_CENTER_LOCATION.longitude - 1),
                new LatLng(Constants.USA_CENTER_LOCATION.latitude + 1, Constants.USA_CENTER_LOCATION.longitude + 1));
        locationsRv.setLayoutManager(new LinearLayoutManager(this));
        watchSearch(pickUpEt, FIELD_PICKUP);
        watchSearch(dropOffEt, FIELD_DROP_OFF);
        watchSearch(stop2Et, FIELD_STOP2);

        carsRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        carAdapter = new CarAdapter(this, cars, this, this);
        // Set to ride-now mode here; updateHomeOptions flips it whenever the ride-now choice
        // differs.
        carAdapter.isRideLater = false;
        carsRv.setAdapter(carAdapter);

        ArrayList<String> hours = new ArrayList<>();
        // The hour choices run from 2 to 12 inclusive, eleven items; proceedFurther parses the
        // picked string back to an int.
        for (int i = 2; i <= 12; i++) {
            hours.add(String.valueOf(i));
        }
        ArrayAdapter<String> hoursAdapter = new ArrayAdapter<>(this, R.layout.car_seat_dropdown, R.id.text1, hours);
        hoursAdapter.setDropDownViewResource(R.layout.car_seat_dropdown_item);
        hoursSpinner.setAdapter(hoursAdapter);

        // All three toggles share one handler that works out every dependent view again, so the
        // order in which they change does not matter.
        rideNowRb.setOnCheckedChangeListener((button, isChecked) -> updateHomeOptions());
        hourlyRb.setOnCheckedChangeListener((button, isChecked) -> updateHomeOptions());
        roundTripCb.setOnCheckedChangeListener((button, isChecked) -> updateHomeOptions());
        pickUpDateTv.setOnClickListener(v -> pickDateTime(pickUpDateTv));
        returnDateTv.setOnClickListener(v -> pickDateTime(returnDateTv));
        findViewById(R.id.home_next).setOnClickListener(v -> onNext());
        // Called once so that the date, return, hours and stop controls match the starting checks
        // before any toggle is used.
        updateHomeOptions();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.home_map);
        // The map arrives asynchronously. Until then homeMap is null and showPickUpMarker does
        // nothing, so this call places the marker for a pickup chosen before the map was ready.
        mapFragment.getMapAsync(googleMap -> {
            homeMap = googleMap;
            homeMap.setInfoWindowAdapter(new MarkerSetUp(this, new ArrayList<>()));
            homeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.USA_CENTER_LOCATION, 10));
            showPickUpMarker();
        });
        // The first car list is loaded around the fixed centre; choosing a pickup loads it again
        // around that place.
        loadCars(Constants.USA_CENTER_LOCATION.latitude, Constants.USA_CENTER_LOCATION.longitude);
    }

    private void updateHomeOptions() {
        boolean isRideNow = rideNowRb.isChecked();
        boolean isHourly = hourlyRb.isChecked();
        // A ride for later shows the pickup date. The return date depends only on the round-trip
        // box, whatever the ride-now choice.
        pickUpDateTv.setVisibility(isRideNow ? View.GONE : View.VISIBLE);
        returnDateTv.setVisibility(roundTripCb.isChecked() ? View.VISIBLE : View.GONE);
        hoursSpinner.setVisibility(isHourly ? View.VISIBLE : View.GONE);
        // Hourly rides add a second stop and relabel the drop-off field as the first stop.
        stop2Et.setVisibility(isHourly ? View.VISIBLE : View.GONE);
        dropOffEt.setHint(isHourly ? R.string.first_stop_hint : R.string.hint_drop_off);
        // When isRideLater equals isRideNow, the adapter is out of step. For example, with ride
        // later chosen, isRideNow is false while isRideLater is still false, so it becomes true
        // and the list redraws. If nothing changed, the redraw is skipped.
        if (carAdapter.isRideLater == isRideNow) {
            carAdapter.isRideLater = !isRideNow;
            carAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each place field searches as it is typed; an empty field offers the places used before.
     */
    private void watchSearch(final EditText field, final int which) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set by code, from setPlace or refreshActivity, must not reopen the list.
                if (isSettingText) {
                    return;
                }
                // Remembered so that onClick knows which field to fill.
                searchField = which;
                // An emptied field gets a new adapter over the saved recent places; any other text
                // gets a new adapter filtered through the Places client within bounds.
                if (s.length() == 0) {
                    locationAdapter = new LocationAdapter(PlaceAutoCompleteModel.getRecentPlaces(), MainActivity.this, MainActivity.this);
                } else {
                    // Each keystroke builds a new adapter and attaches it in place of the last
                    // one, so an older query's adapter is no longer shown.
                    locationAdapter = new LocationAdapter(MainActivity.this, bounds, null);
                    locationAdapter.setPlacesClient(placesClient);
                    locationAdapter.setmListener(MainActivity.this);
                    locationAdapter.getFilter().filter(s.toString());
                }
                locationsRv.setAdapter(locationAdapter);
                locationsRv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A place picked from the search list is resolved to coordinates and kept as a recent place.
     */
    @Override
    public void onClick(View view, int position) {
        // The item is read from whichever adapter is attached now, the recent one or the searched
        // one.
        final PlaceAutoCompleteModel picked = locationAdapter.getItem(position);
        // Copied before the asynchronous fetch, because typing in another field meanwhile changes
        // searchField.
        final int which = searchField;
        locationsRv.setVisibility(View.GONE);
        UiHelpers.hideKeyboard(getCurrentFocus(), this);
        // Only the coordinates of the fetched place are used below; the name and secondary text
        // come from the picked row.
        placesClient.fetchPlace(FetchPlaceRequest.newInstance(picked.placeId,
                Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)))
                .addOnSuccessListener(response -> {
                    Place place = response.getPlace();
                    LocationM location = new LocationM(picked.primaryLocation, place.getLatLng().latitude,
                            place.getLatLng().longitude, picked.secondaryLocation);
                    // The place is saved as recent only after it resolves, so a failed lookup does
                    // not reach the recent list this way.
                    new PlaceAutoCompleteModel(picked.placeId, picked.primaryLocation, picked.secondaryLocation).save();
                    setPlace(which, location);
                })
                .addOnFailureListener(e -> customToast.showToast(R.string.error_place_not_found));
    }

    private void setPlace(int which, LocationM location) {
        // Any value other than pickup or drop-off goes to the second stop.
        EditText field = which == FIELD_PICKUP ? pickUpEt : which == FIELD_DROP_OFF ? dropOffEt : stop2Et;
        // Set so the watcher does not reopen the list for the chosen name.
        isSettingText = true;
        field.setText(location.getName());
        isSettingText = false;
        // Only a new pickup moves the marker and reloads the cars, because the car list and the
        // driver ETA depend on the pickup position.
        if (which == FIELD_PICKUP) {
            Booking.getBooking().setFromLocation(location);
            showPickUpMarker();
            loadCars(location.getLatitude(), location.getLongitude());
        } else if (which == FIELD_DROP_OFF) {
            Booking.getBooking().setToLocation(location);
        } else {
            Booking.getBooking().setStop2Location(location);
        }
    }

    private void loadCars(double latitude, double longitude) {
        VehicleRepo.getInstance().loadVehicleList(apiInterface, latitude, longitude, new VehicleRepo.IVehicleListener() {
            @Override
            public void afterVehicleList(ArrayList<Car> list) {
                // The list is refilled in place, so carAdapter, which was built with it, sees the
                // new cars.
                cars.clear();
                cars.addAll(list);
                // Keeps the booking's car type if the new list still has it, or else takes index
                // 0. For example, current type id 7 found at index 2 selects index 2; if several
                // cars match, the last one wins.
                int selected = 0;
                Car current = Booking.getBooking().getCurrentCar();
                for (int i = 0; i < cars.size(); i++) {
                    if (current != null && cars.get(i).getVehicleTypeId() == current.getVehicleTypeId()) {
                        selected = i;
                    }
                }
                // An empty list selects nothing, and the booking keeps its previous car.
                if (!cars.isEmpty()) {
                    selectCar(selected);
                }
                carAdapter.notifyDataSetChanged();
                // Redrawn so the marker's ETA uses the newly selected car.
                showPickUpMarker();
            }

            @Override
            public void afterVehicleListFailed(String message) {
                // A failed vehicle load shows BaseActivity's no-connectivity dialog, which appears
                // only once however many loads fail.
                showNoConnectivityDialog(message);
            }
        });
    }

    private void selectCar(int position) {
        // Exactly one car is flagged as selected, and the adapter's indexes and the booking's car
        // are set to the same position. The position must be within cars, or get throws.
        for (int i = 0; i < cars.size(); i++) {
            cars.get(i).setSelected(i == position);
        }
        carAdapter.row_index = position;
        carAdapter.setCurrentCarIndex(position);
        Booking.getBooking().setCurrentCar(cars.get(position));
    }

    @Override
    public void onCarItemClick(View view, int position) {
        // The ETA in the pickup marker depends on the selected car, so the marker is redrawn after
        // selecting.
        selectCar(position);
        carAdapter.notifyDataSetChanged();
        showPickUpMarker();
    }

    @Override
    public void onCarClick(View view, int position) {
        // Opens the car details screen without changing the selected car.
        replaceWithCarDetailsFragment();
    }

    /**
     * The pickup marker's info window tells how far the nearest driver of the chosen car is.
     */
    private void showPickUpMarker() {
        LocationM from = Booking.getBooking().getFromLocation();
        // Called from the map callback, setPlace and car changes; it returns quietly while either
        // the map or the pickup is still missing.
        if (homeMap == null || from == null) {
            return;
        }
        LatLng position = new LatLng(from.getLatitude(), from.getLongitude());
        // One marker is reused and moved rather than added again on each call.
        if (pickUpMarker == null) {
            pickUpMarker = homeMap.addMarker(new MarkerOptions().position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pointer_icon)));
        }
        pickUpMarker.setPosition(position);
        Car car = Booking.getBooking().getCurrentCar();
        InfoWindowData infoWindowData = new InfoWindowData();
        // A negative nearest-driver time shows not in range. Other times show at least one minute;
        // for example, 0 shows 1 and 5 shows 5.
        infoWindowData.setEta(car == null || car.getNearestDriverTime() < 0 ? getString(R.string.not_in_range)
                : getString(R.string.eta_minutes, Math.max(1, car.getNearestDriverTime())));
        pickUpMarker.setTag(infoWindowData);
        pickUpMarker.showInfoWindow();
        // Zooms in to level 14 on the pickup, closer than the level 10 starting view.
        homeMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
    }

    private void pickDateTime(final TextView target) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setTolimit(true);
        datePickerFragment.setToMinimum(true);
        datePickerFragment.set_iDatePickerListener((year, month, day) -> {
            // Once a date is chosen, the time dialog opens at the current hour and minute in
            // 12-hour mode, set by the false argument.
            Calendar now = Calendar.getInstance();
            new TimePickerDialog(this, (picker, hourOfDay, minute) -> {
                Calendar chosen = Calendar.getInstance();
                chosen.set(year, month, day, hourOfDay, minute, 0);
                // This text is the only place the chosen time is kept; onNext parses it and
                // proceedFurther copies it into the booking.
                target.setText(DateHelper.getInstance().getBookingDateString(chosen.getTime()));
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show();
        });
        // Shown through the platform fragment manager, not the support one used for the container.
        datePickerFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Checks the home screen's choices; a guest signs in first. Rides for later get the reminder
     * before they go on.
     */
    private void onNext() {
        Booking booking = Booking.getBooking();
        Date pickUp = DateHelper.getInstance().getBookingDate(pickUpDateTv.getText().toString());
        Date back = DateHelper.getInstance().getBookingDate(returnDateTv.getText().toString());
        // The checks run in order and only the first failure is shown; for example, with no pickup
        // and no car, only the missing pickup is reported.
        int error = 0;
        if (booking.getFromLocation() == null) {
            error = R.string.error_no_pickup;
        } else if (booking.getToLocation() == null) {
            error = R.string.error_no_drop_off;
        } else if (booking.getCurrentCar() == null) {
            error = R.string.error_no_car;
        } else if (!rideNowRb.isChecked() && (pickUp == null || pickUp.before(new Date()))) {
            error = R.string.error_no_pickup_date;
        } else if (roundTripCb.isChecked() && (back == null || !back.after(pickUp == null ? new Date() : pickUp))) {
            error = R.string.error_no_return_date;
        }
        if (error != 0) {
            customToast.showToast(error);
        } else if (!AppController.getIsUserLogin(this)) {
            customToast.showToast(R.string.error_sign_in_to_book);
            startSignInActivity(true);
        } else if (rideNowRb.isChecked()) {
            proceedFurther();
        } else {
            new RideReminerDialog(this).show();
        }
    }

    /**
     * Puts the home screen's choices into the booking and shows its estimated fare.
     */
    public void proceedFurther() {
        Booking booking = Booking.getBooking();
        boolean isRideNow = rideNowRb.isChecked();
        boolean isHourly = hourlyRb.isChecked();
        booking.setIsRideNow(isRideNow);
        // The two choices give one of four booking type codes; for example, ride now with hourly
        // gives 3222, and later with transfer gives 3223.
        booking.setBookingTypeLocal(isRideNow ? (isHourly ? 3222 : 3221) : (isHourly ? 3224 : 3223));
        booking.setRoundBack(roundTripCb.isChecked());
        booking.setTripNumber(1);
        // A ride now takes the current time, formatted the same way as the picker's text.
        booking.setPickUpDate(isRideNow ? DateHelper.getInstance().getBookingDateString(new Date())
                : pickUpDateTv.getText().toString());
        booking.setReturnDate(roundTripCb.isChecked() ? returnDateTv.getText().toString() : "");
        // The spinner's strings are the numbers 2 to 12, parsed back here; transfer rides store 0
        // hours.
        booking.setNoOfHours(isHourly ? Integer.parseInt((String) hoursSpinner.getSelectedItem()) : 0);
        // A second stop entered while hourly was chosen is dropped for a transfer.
        if (!isHourly) {
            booking.setStop2Location(null);
        }
        // onNext reaches this only for a signed-in user, whose passenger data AppController
        // supplies.
        Passenger passenger = AppController.getPassenger();
        booking.setPassengerName(passenger.getName());
        booking.setPassengerNumber(passenger.getCompletePhoneNumber());
        showEstimatedFareFragment();
    }

    // ---- Status of the open ride ---------------------------------------------------------------

    /**
     * Asks the status of the passenger's open ride, hands it to the screen shown when that one
     * waits for it, and shows the ride's next screen. It asks again every
     * DRIVER_UPDATE_DURATION seconds until the ride is done.
     */
    public void getStatus() {
        // The queued poll is removed first, so a direct call replaces it rather than adding a
        // second timer.
        statusHandler.removeCallbacks(statusRunnable);
        // For guests, and for a signed-in user with no passenger data, nothing is asked and no
        // poll is queued.
        Passenger passenger = AppController.getIsUserLogin(this) ? AppController.getPassenger() : null;
        if (passenger == null) {
            return;
        }
        apiInterface.getBookingStatus("GetBookingStatus", passenger.getPassengerId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply that arrives after the activity is closing is dropped, so no fragment
                // change or dialog runs for it and no further poll is posted.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // A reply without a body, such as an HTTP error code, goes to onFailure and shows
                // the failure dialog; polling then stops until getStatus is called again.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // If the container's fragment implements IAfterStatus, it gets every result,
                    // changed or not.
                    Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
                    // A reply with a Status key is handled as a failure: the See my driver row is
                    // disabled, the shown fragment is told, and no further poll is posted.
                    if (jsonObject.has("Status")) {
                        actionBarSetUp.enableDisbleOptions(R.string.see_my_driver, false);
                        if (shown instanceof IAfterStatus) {
                            ((IAfterStatus) shown).afterGetStatusFailed(jsonObject.optString("ErrorMessage"));
                        }
                        return;
                    }
                    BookingStatusModel status = BookingStatusModel.fromJson(jsonObject);
                    if (shown instanceof IAfterStatus) {
                        ((IAfterStatus) shown).afterGetStatus(status);
                    }
                    showStatus(status);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isFinishing() && !isDestroyed()) {
                    new ApiCallFailedDialog(MainActivity.this).show();
                }
            }
        });
    }

    private void showStatus(final BookingStatusModel status) {
        // state is null for a status id the enum does not know; such a status still keeps the
        // polling going but shows nothing.
        Common.BookingStateType state = Common.BookingStateType.fromValue(status.getBookingStatusId());
        // A change in either the booking id or the status id counts; for example, booking 40 going
        // from status 2 to status 3.
        boolean isChanged = status.getBookingId() != shownStatusBookingId || status.getBookingStatusId() != shownStatusId;
        // See my driver is offered only while the driver is on location or the ride is under way.
        actionBarSetUp.enableDisbleOptions(R.string.see_my_driver,
                state == Common.BookingStateType.DriverOnLocation || state == Common.BookingStateType.InRide);
        // While the screen is stopped nothing can be shown: the status is kept unshown and asked again.
        if (state != Common.BookingStateType.Completed || getSupportFragmentManager().isStateSaved()) {
            // The delay is the duration in seconds turned to milliseconds; for example, 10 posts
            // the next poll after 10000 ms, and 2.5 after 2500 ms.
            statusHandler.postDelayed(statusRunnable, (long) (AppController.DRIVER_UPDATE_DURATION * 1000));
        }
        // An unchanged pair, a stopped screen or an unknown state shows nothing. The shown ids
        // stay as they were, so a status missed while stopped is shown by a later poll.
        if (!isChanged || getSupportFragmentManager().isStateSaved() || state == null) {
            return;
        }
        // Recorded before the screens change, so a repeat poll with the same pair does nothing.
        shownStatusBookingId = status.getBookingId();
        shownStatusId = status.getBookingStatusId();
        switch (state) {
            case DriverOnLocation:
                // commitNow puts the sheet's fragment in place at once, before startHomeScreen
                // clears the stack.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.driver_sheet, DriverOnLocation.getInstance(status)).commitNow();
                // This clears the screens above home but also hides the sheet, which is why it is
                // made visible again on the next line.
                startHomeScreen();
                driverSheet.setVisibility(View.VISIBLE);
                break;
            case InRide:
                collapseDriverSheet();
                // The full booking is fetched first; the ride map replaces the booking steps only
                // when GetBookingHelper calls back.
                new GetBookingHelper(apiInterface, status.getBookingId(),
                        booking -> replaceBookingStepsWith(MapLocationFragment.getInstance(status))).getBookingDetails();
                break;
            case Completed:
                collapseDriverSheet();
                // A completed ride moves to feedback, and by the check above no further poll is
                // posted.
                replaceBookingStepsWith(Feedback.getInstance(status));
                break;
            default:
                break;
        }
    }
}
