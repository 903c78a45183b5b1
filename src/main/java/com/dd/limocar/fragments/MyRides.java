/*
 * Loads the passenger's bookings once the view exists and lists them. getRides asks the API for
 * the logged-in passenger's bookings, rebuilds the rides list from the JSON array and tells the
 * inner RidesAdapter to redraw. The adapter reads that same list for its count and its rows. The
 * progress bar is hidden and the empty text toggled only when an answer with a body arrives.
 * Tapping a row stores that booking as Booking's preview booking and asks MainActivity to show the
 * ride details.
 */
package com.dd.limocar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.BaseActivity;
import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.helpers.Common;
import com.dd.limocar.models.Booking;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The passenger's bookings, newest first; choosing one shows it in RideDetails.
 */
public class MyRides extends Fragment {

    /**
     * Shared by the fetch and the adapter. It is cleared before each refill so a repeated fetch
     * doesn't duplicate rows.
     */
    private final ArrayList<Booking> rides = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProgressBar pbWait;
    private TextView emptyTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_rides, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        pbWait = view.findViewById(R.id.pb_wait);
        emptyTv = view.findViewById(R.id.no_rides);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no rows and shows them once getRides fills rides and calls
        // notifyDataSetChanged.
        recyclerView.setAdapter(new RidesAdapter());
        getRides();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.myrides));
    }

    private void getRides() {
        IApiInterface apiInterface = ApiClient.getClient().create(IApiInterface.class);
        apiInterface.getPassengerBookings("GetPassengerBookings", AppController.getPassenger().getPassengerId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The answer can arrive after the fragment has left its activity. Without
                        // this check, the views and getActivity would be used with no host.
                        if (!isAdded()) return;
                        // A response without a body, such as an HTTP error, takes the failure
                        // path. The dialog then shows the code, e.g. "java.io.IOException: HTTP
                        // 500".
                        if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                        pbWait.setVisibility(View.GONE);
                        try {
                            JSONArray jsonArray = new JSONArray(response.body().string());
                            rides.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                rides.add(Booking.fromJson(jsonArray.getJSONObject(i)));
                            }
                            // An empty array shows the no-rides text instead of a blank list.
                            emptyTv.setVisibility(rides.isEmpty() ? View.VISIBLE : View.GONE);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } catch (JSONException | IOException e) {
                            // A body that is not a JSON array, or an entry that fails to parse, is
                            // only printed. In that case the adapter is not notified.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (!isAdded()) return;
                        ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
                    }
                });
    }

    private class RidesAdapter extends RecyclerView.Adapter<RidesAdapter.RideHolder> {

        @NonNull
        @Override
        public RideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RideHolder(LayoutInflater.from(getContext()).inflate(R.layout.row_my_ride, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RideHolder holder, int position) {
            Booking booking = rides.get(position);
            holder.number.setText(getString(R.string.ride_number, booking.getBookingID()));
            // The pickup text is cut at its first space, so a "MM/dd/yyyy HH:mm" value passes only
            // its date part to getDateForDisplay. That method returns a text it cannot parse
            // unchanged.
            holder.date.setText(Common.getDateForDisplay(booking.getPickUpDate().split(" ")[0]));
            // The From and To location names are passed as the two format arguments of ride_route.
            holder.route.setText(getString(R.string.ride_route, booking.getFromLocation().getName(),
                    booking.getToLocation().getName()));
        }

        @Override
        public int getItemCount() {
            return rides.size();
        }

        class RideHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView number, date, route;

            RideHolder(View itemView) {
                super(itemView);
                number = itemView.findViewById(R.id.ride_number);
                date = itemView.findViewById(R.id.ride_date);
                route = itemView.findViewById(R.id.ride_route);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The row's current adapter position indexes rides, the same list onBindViewHolder
                // reads from.
                Booking.setPreviewBooking(rides.get(getAdapterPosition()));
                ((MainActivity) getActivity()).replaceWithMyRidesDetails();
            }
        }
    }
}
