/*
 * Draws a booking's route on a Google map: pick-up and drop-off markers, a camera fitted to both
 * points, and a polyline from a directions request. onViewCreated requests the map asynchronously
 * and sizes the camera area from the screen. onMapReady then feeds updateMap with the preview
 * booking, or with coordinates from the BookingStatusModel passed through getInstance when there
 * is no preview. updateMap places the markers and calls checkForAirport, which picks addresses or
 * coordinates for the request; the response is parsed by DirectionJsonParser and handed to
 * drawPath.
 */
package com.dd.limocar.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.helpers.DirectionJsonParser;
import com.dd.limocar.helpers.LogHelper;
import com.dd.limocar.helpers.UiHelpers;
import com.dd.limocar.models.Booking;
import com.dd.limocar.models.BookingStatusModel;
import com.dd.limocar.models.LocationM;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapLocationFragment extends Fragment implements OnMapReadyCallback {
    private RelativeLayout rlMain;
    public static final String ACTION_BAR_TITLE = "Enjoy your Ride";
    private static final String ARG_BOOKING_STATUS = "getBookingStatus";
    /**
     * Pixels kept between the route's end points and each edge of the camera area.
     */
    private static final int MAP_PADDING = 60;  //Padding from each edges in px
    private Booking mCurrentBooking;
    private IApiInterface mApiClient;
    private GoogleMap mMap;
    private BookingStatusModel mBookingStatusModel;
    /**
     * Static, so all instances share these values. onViewCreated overwrites them with the current
     * screen size, and the default of 900 applies only until then.
     */
    private static int MAP_HEIGTH = 900;
    private static int MAP_WIDTH = 900;

    public MapLocationFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mBookingStatusModel = (BookingStatusModel) getArguments().getSerializable(ARG_BOOKING_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map_location, container, false);
    }

    public static MapLocationFragment getInstance(BookingStatusModel model) {
        MapLocationFragment mapLocationFragment = new MapLocationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BOOKING_STATUS, model);
        mapLocationFragment.setArguments(args);
        return mapLocationFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map lives in a child fragment of this layout, so it is found through the child
        // fragment manager; onMapReady runs once the map is ready.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(this);

        // When a preview booking exists, it takes priority over the status model in onMapReady.
        mCurrentBooking = Booking.getPreviewBooking();
        rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        MAP_WIDTH = metrics.widthPixels;
        // The camera height is the screen height minus 150 dp converted by UiHelpers.dpToPx. For
        // example, a 1920 px screen with 450 px removed gives 1470.
        MAP_HEIGTH = heightPixels - UiHelpers.dpToPx(150,getContext());

        // Uses ApiClient.getMapClient rather than getClient, so direction requests go through the
        // map client.
        mApiClient = ApiClient.getMapClient().create(IApiInterface.class);

    }

    public void updateMap(LocationM fromLocation, LocationM toLocation) {
        final LatLng fromLatLng = new LatLng(fromLocation.getLatitude(), fromLocation.getLongitude());
        final LatLng toLatLng = new LatLng(toLocation.getLatitude(), toLocation.getLongitude());
        // Built from just the two points, so the bounds are the smallest box holding both.
        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .include(fromLatLng)
                .include(toLatLng).build();
        // The overload with explicit width and height does not need the map view to be laid out
        // yet. It fits both points into MAP_WIDTH by MAP_HEIGTH with 60 px of padding.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, MAP_WIDTH, MAP_HEIGTH, MAP_PADDING));
        // Keeps the camera's centre inside that box, so panning cannot move the view away from the
        // route.
        mMap.setLatLngBoundsForCameraTarget(latLngBounds);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes marker taps, so the map's default centering and info
                // window do not appear.
                return true;
            }
        });

        addMarker(fromLatLng, R.drawable.map_pointer_icon);
        addMarker(toLatLng, R.drawable.dropoff_icon);
        checkForAirport(fromLocation, toLocation);
    }

    /**
     * A location whose name contains "airport" in any letter case is sent by its address; any
     * other is sent as "lat,lng" text. Both go to the String overload of getDirectionPoints.
     */
    private void checkForAirport(LocationM fromLocation, LocationM toLocation) {
        String srcLatLong = getStringFromLatLng(new LatLng(fromLocation.getLatitude(), fromLocation.getLongitude()));
        String destLatLong = getStringFromLatLng(new LatLng(toLocation.getLatitude(), toLocation.getLongitude()));

        String src = fromLocation.getName().toLowerCase().contains("airport") ? fromLocation.getAddress() : srcLatLong;
        String dest = toLocation.getName().toLowerCase().contains("airport") ? toLocation.getAddress() : destLatLong;
        getDirectionPoints(src, dest);
    }

    @Override
    public void onMapReady(GoogleMap mMap) {
        this.mMap = mMap;
        if (mCurrentBooking != null) {
            updateMap(mCurrentBooking.getFromLocation(), mCurrentBooking.getToLocation());
        } else {
            // The status model provides only coordinates, so both LocationM objects get empty
            // strings for their two text arguments.
            updateMap(new LocationM("", mBookingStatusModel.getFromLatitude(), mBookingStatusModel.getFromLongitude(), ""),
                    new LocationM("", mBookingStatusModel.getToLatitude(), mBookingStatusModel.getToLongitude(), ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    private String getStringFromLatLng(LatLng latLng) {
        // Joins the two doubles with a comma; for example, 25.2 and 55.3 give "25.2,55.3", with
        // digits set by Java's double-to-string conversion.
        return latLng.latitude + "," + latLng.longitude;
    }

    //Use Lat-Long in calling
    private void getDirectionPoints(LatLng fromLatLng, LatLng toLatLng) {
        String src = getStringFromLatLng(fromLatLng);
        String dest = getStringFromLatLng(toLatLng);
        // Sends the coordinates with all three flags true. A missing body goes to the empty
        // onFailure, and read or JSON errors are only printed, so in those cases no line is drawn.
        mApiClient.getMapsPoints(src, dest, true, true, true).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                try {
                    JSONObject jObject = new JSONObject(response.body().string());
                    LogHelper.informationLog(jObject.toString());
                    DirectionJsonParser parser = new DirectionJsonParser();
                    List<List<HashMap<String, String>>> list = parser.parse(jObject);
                    drawPath(list);

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    //Use Address in calling
    private void getDirectionPoints(String src, String dest) {

        // Same parsing as the LatLng overload but with the first two flags false. On any failure
        // the map keeps its markers and shows no route.
        mApiClient.getMapsPoints(src, dest, false, false, true).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                try {
                    JSONObject jObject = new JSONObject(response.body().string());
                    LogHelper.informationLog(jObject.toString());
                    DirectionJsonParser parser = new DirectionJsonParser();
                    List<List<HashMap<String, String>>> list = parser.parse(jObject);
                    drawPath(list);

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Parses each point's "lat" and "lng" strings into LatLng objects, building a new
     * PolylineOptions for every route. Since lineOptions is reassigned on each pass, two routes
     * end with the second one's options. An empty result leaves lineOptions null, so nothing is
     * added.
     */
    public void drawPath(List<List<HashMap<String, String>>> result) {

        ArrayList<LatLng> points = null;
        PolylineOptions lineOptions = null;

        // Traversing through all the routes
        for (int routes = 0; routes < result.size(); routes++) {
            points = new ArrayList<>();
            lineOptions = new PolylineOptions();

            // Fetching i-th route
            List<HashMap<String, String>> path = result.get(routes);

            // Fetching all the points in i-th route
            for (int points_i = 0; points_i < path.size(); points_i++) {
                HashMap<String, String> point = path.get(points_i);

                double latitude = Double.parseDouble(point.get("lat"));
                double longitude = Double.parseDouble(point.get("lng"));

                LatLng position = new LatLng(latitude, longitude);
                points.add(position);
            }
            // Add all the points in the route to LineOptions
            lineOptions.addAll(points);
            lineOptions.width(10);
            lineOptions.color(Color.BLUE);
        }

        // Drawing polyline in the Google Map for the last route
        if (lineOptions != null) {
            mMap.addPolyline(lineOptions);
        }
    }

    /**
     * A flat marker lies on the map surface and turns with the map instead of facing the screen;
     * its icon comes from the given drawable resource id.
     */
    private void addMarker(LatLng latLng, int resourceId) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(resourceId));
        markerOptions.position(latLng);
        markerOptions.flat(true);
        mMap.addMarker(markerOptions);
    }
}
